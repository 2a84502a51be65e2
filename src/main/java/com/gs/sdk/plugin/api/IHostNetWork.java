/*
 * Network requests that return nothing: each comes as a GET or POST pair, with and without
 * hostHeader, and results arrive only as messages to requestHandle.
 */
package com.gs.sdk.plugin.api;

import android.os.Handler;

import com.gs.sdk.IPlugin;

import java.util.Map;

/**
 * Network plugin. Each request answers through the handler: what 0 with the response body, what 1
 * with an error text. The forms with a leading hostHeader map take the host settings used to
 * replace the URL's host.
 */
public interface IHostNetWork extends IPlugin {

    /**
     * The params and headers maps are Object-valued; the matching hostHeader form below behaves
     * the same apart from the host replacement.
     */
    void postRequest(String url, Map<String, Object> params, Map<String, Object> headers,
                     Handler requestHandle);

    void getRequest(String url, Map<String, Object> params, Map<String, Object> headers,
                    Handler requestHandle);

    void postContentRequest(String url, Map<String, Object> params, Map<String, Object> headers,
                            Handler requestHandle);

    void getContentRequest(String url, Map<String, Object> params, Map<String, Object> headers,
                           Handler requestHandle);

    /**
     * The body is a ready JSON string rather than a params map, and headers still travel in their
     * own map.
     */
    void postContentJsonRequest(String url, String json, Map<String, Object> headers,
                                Handler requestHandle);

    /**
     * The handler contract of the shorter form holds unchanged here; only the host part of url is
     * affected by hostHeader.
     */
    void postRequest(Map<String, String> hostHeader, String url, Map<String, Object> params,
                     Map<String, Object> headers, Handler requestHandle);

    void getRequest(Map<String, String> hostHeader, String url, Map<String, Object> params,
                    Map<String, Object> headers, Handler requestHandle);

    void postContentRequest(Map<String, String> hostHeader, String url, Map<String, Object> params,
                            Map<String, Object> headers, Handler requestHandle);

    void getContentRequest(Map<String, String> hostHeader, String url, Map<String, Object> params,
                           Map<String, Object> headers, Handler requestHandle);

    void postContentJsonRequest(Map<String, String> hostHeader, String url, String json,
                                Map<String, Object> headers, Handler requestHandle);

    void checkRequest(String url);
}
