/*
 * Receives HttpHelper.post's result: reply data, or an error code and message.
 */
package com.fenletix.statistical.net;

/**
 * @ClassName: com.fenletix.statistical.net.NetCallBack
 */
public interface NetCallBack {
    void onSuccess(String data);
    void onFail(int code, String msg);
}
