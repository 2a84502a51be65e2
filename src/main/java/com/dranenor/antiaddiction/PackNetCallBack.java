package com.dranenor.antiaddiction;

/**
 * Answer of one anti-addiction server request made through HttpHelper, delivered on OkHttp's
 * thread: the parsed body of an HTTP 200, or a client code (901 network or server error, 902
 * body not JSON) with its message. Same shape as the login SDK's callback.
 */
public interface PackNetCallBack extends com.fenletix.supremesdk.listener.PackNetCallBack {
}
