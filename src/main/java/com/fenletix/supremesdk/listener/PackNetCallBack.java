package com.fenletix.supremesdk.listener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer of one request made through HttpHelperV2, delivered on the UI thread: the parsed body of
 * an HTTP 200, or a client code (901 network, 902 body not JSON) with its message.
 */
public interface PackNetCallBack {
    void success(JSONObject jsonObject) throws JSONException;

    void failed(int code, String msg);
}
