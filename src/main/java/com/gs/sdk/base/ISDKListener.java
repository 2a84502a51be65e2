package com.gs.sdk.base;

/**
 * Internal result listener. Plugins and requests report through FENLETIX.onSuccessListenerResult
 * and onFailListenerResult, which call every registered listener on the main thread.
 */
public interface ISDKListener {

    /**
     * @param code   plugin result code, for example 0 for method_login or 2 for method_pay
     * @param method result name, such as "method_login"
     * @param result payload; its type depends on the method
     */
    void onSuccess(int code, String method, Object result);

    /**
     * @param code   plugin failure code
     * @param method result name, such as "method_pay"
     * @param msg    failure text or response body
     */
    void onFaile(int code, String method, String msg);
}
