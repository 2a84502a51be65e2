package com.fenletix.plugin.sa.net;

/**
 * Separates an error response for a given URL from a request that failed outright.
 */
public interface OnNetResponseListener {

    /**
     * @param result 响应内容
     */
    void onPushSuccess(String result);

    /**
     * @param url 请求地址
     * @param e 响应内容异常信息
     */
    void onPushEorr(String url, String e);

    /**
     * @param e 请求失败异常信息
     */
    void onPushFailed(String e);
}
