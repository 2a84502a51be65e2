/*
 * Wraps a single OkHttpClient built once in the private constructor, with a bounded connection
 * pool, fixed timeouts, a logging network interceptor and a PersistenceCookieJar, so every request
 * through the singleton shares connections and cookies. get and post block and return the body
 * text or null. postWithForm, both postWithJson overloads and httpGet enqueue the call and report
 * to an OKCallBack on OkHttp's dispatcher threads. Headers come from commonGetRequest,
 * commonPostBuilder or SetHeaders, and payloads from setRequestBody, setRequestBody2Json or
 * getParams. Each path closes the Response once it has handled it.
 */
package com.fenletix.core.util.net;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.CertificatePinner;
import okhttp3.ConnectionPool;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenletix.core.util.log.GSLogger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Http 操作
 */

public class HttpService {

  public static HttpService getInstance() {
    return InstanceHolder.instance;
  }

  /**
   * Values are in milliseconds: up to 30 idle connections kept 60000 ms (60 s), and 10000 ms (10
   * s) for connecting and for each read and write.
   */
  private static final int MAX_IDLE_CONNECTIONS = 30;
  private static final long KEEP_ALLIVE_TIME = 60 * 1000;
  private static final int CONNECTION_TIME_OUT = 10 * 1000;
  private static final int SOCKET_TIME_OUT = 10 * 1000;

  private final OkHttpClient client;

  private HttpService() {
    ConnectionPool connectionPool = new ConnectionPool(MAX_IDLE_CONNECTIONS, KEEP_ALLIVE_TIME, TimeUnit.MILLISECONDS);
    CertificatePinner certificatePinner = new CertificatePinner.Builder().build();
    // As a network interceptor, LogInterceptor sees each request actually sent, including redirect
    // follow-ups, not once per call.
    client = new OkHttpClient()
            .newBuilder()
            .readTimeout(SOCKET_TIME_OUT, TimeUnit.MILLISECONDS)
            .writeTimeout(SOCKET_TIME_OUT, TimeUnit.MILLISECONDS)
            .connectionPool(connectionPool)
            .retryOnConnectionFailure(false)     //连接失败后不自动重试
            .connectTimeout(CONNECTION_TIME_OUT, TimeUnit.MILLISECONDS)
            .addNetworkInterceptor(new LogInterceptor())
            .cookieJar(new PersistenceCookieJar())
            .certificatePinner(certificatePinner)
            .build();
  }


  /**
   * Headers are attached only when head has entries; null or empty gives a plain GET.
   */
  private Request commonGetRequest(String url, Map<String, String> head) {
    Request request;
    Request.Builder builder = new Request.Builder();
    if (head != null && !head.keySet().isEmpty()) {
      Headers headers = Headers.of(head);
      request = builder.get().url(url).headers(headers).build();
    } else {
      request = builder.get().url(url).build();
    }
    return request;
  }

  /**
   * Returns a builder so callers add the body; null values are skipped and the rest become strings
   * via toString, e.g. {"X-Id": 7} gives X-Id: 7.
   */
  private Request.Builder commonPostBuilder(String url, Map<String, Object> head) {
    Request.Builder builder;
    if (head != null && !head.keySet().isEmpty()) {
      Map<String, String> headMap = new HashMap<>();
      for (String s : head.keySet()) {
        Object obj = head.get(s);
        if (obj != null) {
          headMap.put(s, obj.toString());
        }
      }
      Headers headers = Headers.of(headMap);
      builder = new Request.Builder().url(url).headers(headers);
    } else {
      builder = new Request.Builder().url(url);
    }
    return builder;
  }


  /**
   * Any exception while sending or reading is logged with a masked URL and gives null, as does a
   * missing body; the status code is not checked, so a non-2xx body is returned too.
   */
  public String get(String url, Map<String, String> head) {
    Request request = commonGetRequest(url, head);
    Response res = null;
    String returnStr = null;
    try {
      res = client.newCall(request).execute();
      if (res.body() != null) {
        returnStr = res.body().string();
      }
    } catch (Exception e) {
      GSLogger.coreE("get request failed, url=%s, error=%s", GSLogger.mask(url), e.getMessage());
    } finally {
      if (res != null) {
        // Closing returns the connection to the pool and runs even if reading the body threw.
        res.close();
      }
    }
    return returnStr;
  }

  public String post(String url) {
    // OkHttp's post needs a non-null RequestBody, hence the empty form.
    Request request = new Request.Builder()
            .url(url)
            .post(new FormBody.Builder().build())
            .build();
    Response res = null;
    String returnStr = null;
    try {
      res = client.newCall(request).execute();
      if (res.body() != null) {
        returnStr = res.body().string();
      }
    } catch (IOException e) {
      GSLogger.coreE(GSLogger.safeFormat("post request failed, url=%s", GSLogger.mask(url)), e);
    } finally {
      if (res != null) {
        res.close();
      }
    }
    return returnStr;
  }

  /**
   * Returns at once; a null paramMap gives an empty form body and null headers add none.
   */
  public void postWithForm(String url, Map<String, Object> headers, Map<String, Object> paramMap, OKCallBack okCallBack) {
    Request request = commonPostBuilder(url, headers)
            .post(setRequestBody(paramMap))
            .url(url)
            .build();

    client.newCall(request).enqueue(new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        GSLogger.coreE("request failed, url=%s, error=%s", GSLogger.mask(url), e);
        // Some IOExceptions have a null message, so toString supplies a non-null description.
        okCallBack.onFailure(url, e.getMessage() != null ? e.getMessage(): e.toString());
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        try {
          // When body() is null neither callback method runs for this call.
          if (response.body() != null) {
            okCallBack.onResponse(url, response.body().string());
          }
        } finally {
          response.close();
        }
      }
    });
  }

  public void postWithJson(String url, JSONObject obj, OKCallBack okCallBack) {
    Map<String, Object> headers = new HashMap<>();
    // Set as an explicit header as well as through the body's media type.
    headers.put("Content-Type", "application/json");
    // A fastjson JSONObject is a Map<String, Object>, so this resolves to the Map overload of
    // setRequestBody2Json.
    Request request = commonPostBuilder(url, headers)
            .post(setRequestBody2Json(obj))
            .url(url)
            .build();

    client.newCall(request).enqueue(new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        GSLogger.coreD("request failed, url=%s, error=%s", GSLogger.mask(url), e);
        okCallBack.onFailure(url, e.getMessage() != null ? e.getMessage(): e.toString());
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        try {
          if (response.body() != null) {
            // A body can be read only once, so it is kept in rcvStr for whichever branch runs.
            String rcvStr = response.body().string();
            // Only 200 counts as success; e.g. a 201 or 500 reply passes its body to onFailure.
            if (200 == response.code()) {
              okCallBack.onResponse(url, rcvStr);
            } else {
              GSLogger.coreD("request failed, url=%s, response=%s", GSLogger.mask(url), GSLogger.mask(rcvStr));
              okCallBack.onFailure(url, rcvStr);
            }
          }
        } finally {
          response.close();
        }
      }
    });
  }

  public void postWithJson(String url, JSONArray obj, OKCallBack okCallBack) {
    Map<String, Object> headers = new HashMap<>();
    headers.put("Content-Type", "application/json");
    Request request = commonPostBuilder(url, headers)
            .post(setRequestBody2Json(obj))
            .url(url)
            .build();

    client.newCall(request).enqueue(new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        GSLogger.coreE("request failed, url=%s, error=%s", GSLogger.mask(url), e);
        okCallBack.onFailure(url, e.getMessage() != null ? e.getMessage(): e.toString());
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        try {
          // Unlike the JSONObject overload, any status code goes to onResponse.
          if (response.body() != null) {
            okCallBack.onResponse(url, response.body().string());
          }
        } finally {
          response.close();
        }
      }
    });
  }

  /**
   * Pairs with null values are dropped; a null or empty map gives an empty form body.
   */
  private RequestBody setRequestBody(Map<String, Object> map) {
    FormBody.Builder builder = new FormBody.Builder();
    if (map != null && map.keySet() != null && map.keySet().size() > 0) {
      for (Object strkey : map.keySet()) {
        String key = strkey.toString();
        Object value = map.get(key);
        if (value != null) {
          builder.add(key, value.toString());
        }
      }
    }
    return builder.build();
  }

  private RequestBody setRequestBody2Json(Map<String, Object> map) {
    JSONObject json = new JSONObject(map);
    final MediaType JSON
            = MediaType.parse("application/json; charset=utf-8");
    return RequestBody.create(JSON, json.toJSONString());
  }

  private RequestBody setRequestBody2Json(JSONArray params) {
    JSONArray json = new JSONArray(params);
    final MediaType JSON
            = MediaType.parse("application/json; charset=utf-8");
    return RequestBody.create(JSON, json.toJSONString());
  }

  /**
   * params is the base URL; the full URL with query, mURL, is what both callback methods receive,
   * and failures are not logged.
   */
  public void httpGet(String params, Map<String, Object> paramss,
                      final Map<String, Object> headers, final OKCallBack callBack) {
    final String mURL = params + getParams(paramss);
    Headers header = SetHeaders(headers);
    Request request = new Request.Builder()
            .url(mURL)
            .headers(header)
            .build();
    client.newCall(request).enqueue(new Callback() {

      @Override
      public void onFailure(Call call, IOException e) {
        callBack.onFailure(mURL, e.getMessage() != null ? e.getMessage(): e.toString());
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        try {
          if (response.body() != null) {
            String str = response.body().string();
            callBack.onResponse(mURL, str);
          }
        } finally {
          response.close();
        }
      }

    });
  }

  /**
   * 将参数拼接为URL查询串
   */
  public String getParams(Map<String, Object> map) {
    // A null map, like an empty one, adds nothing to the URL.
    if (map == null) {
      return "";
    }
    StringBuffer sb = new StringBuffer("?");
    if (map.size() > 0) {
      for (Map.Entry<String, Object> e : map.entrySet()) {
        Object value = e.getValue();
        // Null or empty-text values are skipped and each kept pair gets a leading &, so {"q": "a
        // b", "n": null} gives ?&q=a+b, and a map with only skipped values gives just ?.
        if (value != null && !value.toString().isEmpty()) {
          sb.append("&");
          sb.append(e.getKey());
          sb.append("=");
          try {
            sb.append(URLEncoder.encode(value.toString(), "UTF-8"));
          } catch (UnsupportedEncodingException e1) {
            sb.append(value);
          }
        }
      }
    } else {
      return "";
    }

    return sb.toString();
  }

  /**
   * A null or empty map gives an empty header set, which httpGet still passes to its builder.
   */
  public Headers SetHeaders(Map<String, Object> map) {
    Headers.Builder builder = new Headers.Builder();
    if (map != null && map.size() > 0) {
      for (Object strkey : map.keySet()) {
        String key = strkey.toString();
        Object value = map.get(key);
        if (value != null) {
          builder.add(key, value.toString());
        }
      }
    }
    return builder.build();
  }

  /**
   * The JVM runs this static initialiser once, on the first getInstance call, giving lazy creation
   * without locks.
   */
  private static final class InstanceHolder {
    private static final HttpService instance = new HttpService();
  }
}
