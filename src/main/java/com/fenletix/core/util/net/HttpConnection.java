/*
 * Routes HTTP calls through one shared instance. When an IHttpHelper has been set, each call goes
 * to it together with the head map. Otherwise the call goes to the HttpService singleton, and head
 * is not passed on. The helper can be replaced or set back to null at any time, and later calls
 * use whatever is current. get and post return the body text; the other methods report through an
 * OKCallBack.
 */
package com.fenletix.core.util.net;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class HttpConnection {

    public static final String CORE_HOST = "coreHost";
    public static final String CORE_SECOND_HOST = "coreSecondHost";

    /**
     * Returns the one instance built by InstanceHolder; the JVM initialises that holder class only
     * once, on the first call, so concurrent first callers get the same object.
     */
    public static HttpConnection getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Null means every call falls back to HttpService; volatile so a helper set on one thread is
     * seen by calls on other threads without locking the reads.
     */
    private volatile IHttpHelper httpHelper;

    /*
     * 提供一个扩展Http的接口
     * */
    public synchronized void setHttpService(IHttpHelper httpHelper) {
        this.httpHelper = httpHelper;
    }

    /**
     * The fallback copies params into a HashMap<String, Object> because getParams takes that type
     * and a Map<String, String> is not assignable to it; null params stay null and add no query
     * string.
     */
    public String get(Map<String, String> head, String url, Map<String, String> params) {
        if (this.httpHelper != null) {
            return this.httpHelper.get(head, url, params);
        }
        // HttpService.get takes headers second, so the params go into the URL's query.
        return HttpService.getInstance().get(url + HttpService.getInstance().getParams(
                params == null ? null : new HashMap<String, Object>(params)), null);
    }

    /**
     * Without a helper this sends an empty-bodied POST to url and returns null if HttpService.post
     * fails or gets no body.
     */
    public String post(Map<String, String> head, String url) {
        if (this.httpHelper != null) {
            return this.httpHelper.post(head, url);
        }
        return HttpService.getInstance().post(url);
    }

    /**
     * headers and formParams reach both paths, head only the helper; the result arrives through
     * okCallBack, not a return value.
     */
    public void postWithForm(Map<String, String> head, String url, Map<String, Object> headers,
                             Map<String, Object> formParams, OKCallBack okCallBack) {
        if (this.httpHelper != null) {
            this.httpHelper.postWithForm(head, url, headers, formParams, okCallBack);
        } else {
            HttpService.getInstance().postWithForm(url, headers, formParams, okCallBack);
        }
    }

    public void postWithJson(Map<String, String> head, String url, JSONObject formJson, OKCallBack okCallBack) {
        if (this.httpHelper != null) {
            this.httpHelper.postWithJson(head, url, formJson, okCallBack);
        } else {
            HttpService.getInstance().postWithJson(url, formJson, okCallBack);
        }
    }

    /**
     * HttpService treats non-200 replies as failures only in its JSONObject overload, so the two
     * overloads can report the same reply differently.
     */
    public void postWithJson(Map<String, String> head, String url, JSONArray formJson, OKCallBack okCallBack) {
        if (this.httpHelper != null) {
            this.httpHelper.postWithJson(head, url, formJson, okCallBack);
        } else {
            HttpService.getInstance().postWithJson(url, formJson, okCallBack);
        }
    }

    /**
     * name is the base URL; the fallback appends paramss to it as a query string.
     */
    public void httpGet(Map<String, String> head, String name, Map<String, Object> paramss,
                        Map<String, Object> headers, OKCallBack okCallBack) {
        if (this.httpHelper != null) {
            this.httpHelper.httpGet(head, name, paramss, headers, okCallBack);
        } else {
            HttpService.getInstance().httpGet(name, paramss, headers, okCallBack);
        }
    }

    private static final class InstanceHolder {
        private static final HttpConnection INSTANCE = new HttpConnection();
    }
}
