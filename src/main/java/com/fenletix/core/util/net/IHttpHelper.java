package com.fenletix.core.util.net;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * A transport that HttpConnection hands its calls to instead of HttpService. The head map carries
 * the hosts (HttpConnection.CORE_HOST and CORE_SECOND_HOST) the request was built from.
 */
public interface IHttpHelper {
    String get(Map<String, String> head, String url, Map<String, String> params);

    String post(Map<String, String> head, String url);

    void postWithForm(Map<String, String> head, String url, Map<String, Object> headers,
                      Map<String, Object> formParams, OKCallBack okCallBack);

    void postWithJson(Map<String, String> head, String url, JSONObject formJson, OKCallBack okCallBack);

    void postWithJson(Map<String, String> head, String url, JSONArray formJson, OKCallBack okCallBack);

    void httpGet(Map<String, String> head, String url, Map<String, Object> params,
                 Map<String, Object> headers, OKCallBack okCallBack);
}
