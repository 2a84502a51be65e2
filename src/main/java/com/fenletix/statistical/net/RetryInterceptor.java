/*
 * OkHttp interceptor that sends each request at most twice: first to its own URL, then, if a
 * backup domain is set, to that URL with the main domain swapped for the backup. A 2xx reply is
 * returned with its body re-wrapped after logging. A non-2xx status or I/O error on the first try
 * triggers the swap, and on the last try surfaces as an IOException.
 */
package com.fenletix.statistical.net;

import android.text.TextUtils;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import com.alibaba.fastjson.JSONObject;
import com.fenletix.core.util.log.GSLogger;

import java.io.IOException;

/**
 * @ClassName: com.fenletix.statistical.net.RetryInterceptor
 * @Description: 请求拦截器，如果主域名没有相应给备份域名发送
 */
public class RetryInterceptor implements Interceptor {

    // 主域名
    private String hostUrl = "";
    // 备份域名
    private String backHostUrl = "";

    public RetryInterceptor(String mainUrl ,String backUrl){
        hostUrl = mainUrl;
        backHostUrl = backUrl;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request requestShallowCopy = request;

        Response response;
        for (int i = 0; i < 2; i++) {
            try {
                response = chain.proceed(request);
                requestLog(request);
                if (response.isSuccessful()) {
                    // 服务器返回 json数据 body
                    ResponseBody responseBody = response.body();
                    // string() consumes the body, so a new body holding the same text is built for
                    // the caller to read.
                    String contentBody = responseBody.string();
                    GSLogger.d("StatisticalAnalyticsContral", "HttpResponseBody   :  " + contentBody);
                    return response.newBuilder().body(ResponseBody.create(responseBody.contentType(), contentBody)).build();
                }
                // The failed body is closed before retrying so that its connection is released.
                response.body().close();

                if(i < 1 && !TextUtils.isEmpty(backHostUrl)){
                    // replace swaps every occurrence of the main domain text: with main domain A
                    // and backup B, A/v1/ad/get_data becomes B/v1/ad/get_data.
                    String url = String.valueOf(requestShallowCopy.url()).replace(hostUrl,backHostUrl);
                    requestShallowCopy = requestShallowCopy.newBuilder().url(url).build();
                    request = requestShallowCopy;
                    GSLogger.d("StatisticalAnalyticsContral","Http request failed, code : " + response.code());
                    continue;
                }

                GSLogger.d("StatisticalAnalyticsContral","Http request failed, code : " + response.code());
                // The catch below catches this throw; its condition is false here too, so the
                // exception is logged and rethrown.
                throw new IOException("Http request failed, code : " + response.code());

            } catch (IOException e) {
                // Only the first attempt can fall back; with no backup domain, the error is
                // rethrown at once.
                if(i < 1 && !TextUtils.isEmpty(backHostUrl)){
                    requestLog(request);
                    String url = String.valueOf(requestShallowCopy.url()).replace(hostUrl,backHostUrl);
                    GSLogger.d("StatisticalAnalyticsContral", "Http first request is fail, "+e.getMessage());
                    GSLogger.d("StatisticalAnalyticsContral", "Http retry again.");

                    requestShallowCopy = requestShallowCopy.newBuilder().url(url).build();
                    request = requestShallowCopy;
                    continue;
                }
                GSLogger.d("StatisticalAnalyticsContral", "Http second request is fail , "+e.getMessage());
                throw e;
            }
        }
       return null;
    }

    /**
     * Copies the body into an okio buffer to log it as UTF-8 text; a request without a body logs
     * only its URL.
     */
    private void requestLog(Request request) throws IOException {
        GSLogger.d("StatisticalAnalyticsContral", "HttpRequestUrl     :  " + request.url());
        if (request.body() != null) {
            Buffer buffer = new Buffer();
            request.body().writeTo(buffer);
            GSLogger.d("StatisticalAnalyticsContral", "HttpRequestParmas  :  "+buffer.readUtf8());
        }
    }

    private String headerToJSON(Headers header) {
        try {
            JSONObject headerJSON = new JSONObject();
            for (int index = 0; index < header.size(); index++) {
                headerJSON.put(header.name(index), header.value(index));
            }
            return headerJSON.toJSONString();
        } catch (Exception e) {
            return header.toString();
        }
    }

}
