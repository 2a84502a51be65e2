/*
 * Sends anti-addiction requests as JSON POSTs through one OkHttp client and reports each outcome
 * to a PackNetCallBack supplied by the caller. The singleton reads the primary and backup domains
 * from host parameters, builds the client with a retry interceptor over both, and fixes a set of
 * device headers once. requestPost stores the callback in a shared field and enqueues the call.
 * The async wrapper sets that field again under a lock and then hands off to the shared mCallback,
 * which reports timeouts, network errors, bad JSON and non-200 codes through failed(code, message)
 * and a parsed JSON body through success.
 */
package com.dranenor.antiaddiction;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import com.fenletix.core.util.env.pool.EnvPool;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 网络请求帮助类
 */
public class HttpHelper {

    //主站域名、备用域名
    private String mAntiAddictionDomain;
    private String mAntiAddictionDomainParked;
    /**
     * In milliseconds, used alike for the connect, write and read timeouts.
     */
    private static final int TIME_OUT = 5000;
    private OkHttpClient client;
    private Headers mHeaders;
    /**
     * Read by mCallback; each request's wrapper sets it to that request's own callback under
     * HttpHelper's lock just before mCallback runs.
     */
    private PackNetCallBack mPackNetCallBack;//网络请求回调，拓展功能

    private HttpHelper() {
        com.alibaba.fastjson.JSONObject antiAddictionParams = HostUtil.getInstance().getHostParams("antiAddictionSdk");
        mAntiAddictionDomain = antiAddictionParams.getString("antiAddictionDomain");
        mAntiAddictionDomainParked = antiAddictionParams.getString("antiAddictionDomainParked");
        client = new OkHttpClient.Builder()
                .connectTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
                .writeTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
                .readTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
                .addInterceptor(new RetryInterceptor(mAntiAddictionDomain, mAntiAddictionDomainParked))
                .build();
        // A missing environment value falls back to the empty-string default.
        String device_id = EnvPool.getInstance().getStringEnv("device_id", "");
        String manufacture = EnvPool.getInstance().getStringEnv("manufacturer", "");
        String deviceModel = EnvPool.getInstance().getStringEnv("device_model", "");
        String soneId = EnvPool.getInstance().getStringEnv("soneid", "");
        mHeaders = new Headers.Builder()
                .add("X-Device-Id", device_id)
                .add("X-P-Type", manufacture + "-" + deviceModel)
                .add("X-S-OneId", soneId)
                .add("X-System-Type", "Android")
                .add("X-SDK-Version", "2.17.2")
                .build();
    }

    /**
     * Error codes are 901 for timeouts, network failures and non-200 statuses, and 902 for a 200
     * body that is not valid JSON; the messages come from string resources of the activity held by
     * AntiManager.
     */
    private Callback mCallback = new Callback() {
        public void onFailure(Call call, IOException e) {
            if (e instanceof SocketTimeoutException) {
                Logger.showLogI("request failed,net time out");
                mPackNetCallBack.failed(901, ResUtils.getString(AntiManager.getInstance().mActivity, "anti_net_time_out"));
            } else {
                Logger.showLogI("request failed,net error");
                mPackNetCallBack.failed(901, ResUtils.getString(AntiManager.getInstance().mActivity, "anti_net_error"));
            }
        }

        public void onResponse(Call call, Response response) throws IOException {
            int code = response.code();
            if (code == 200) {
                // string() reads the whole body and closes it, so this path needs no separate
                // close.
                String responseBody = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(responseBody);
                    mPackNetCallBack.success(jsonObject);
                } catch (JSONException e) {
                    Logger.showLogI("request failed,parse json error");
                    mPackNetCallBack.failed(902, ResUtils.getString(AntiManager.getInstance().mActivity, "anti_parse_json_error"));
                }
            } else {
                Logger.showLogI("request failed,net code=" + code);
                response.close();
                // The status is appended to the message, so a 500 gives the server-error text
                // followed by (500).
                mPackNetCallBack.failed(901, ResUtils.getString(AntiManager.getInstance().mActivity, "anti_server_error") + "(" + code + ")");
            }
        }
    };

    public static HttpHelper getInstance() {
        return HttpHelperHolder.INSTANCE;
    }

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and class initialization
     * makes that construction happen once across threads.
     */
    private static class HttpHelperHolder {
        private static final HttpHelper INSTANCE = new HttpHelper();
    }

    /**
     * @param url
     * @param params   请求参数
     * @param netBack  网络请求结果回调
     */
    private void requestPost(String url, Map<String, String> params, final PackNetCallBack netBack) {
        mPackNetCallBack = netBack;
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        RequestBody requestBodyJson = RequestBody.create(mediaType, mapToJson(params));
        Request request = new Request.Builder()
                .url(url)
                .post(requestBodyJson)//传递请求体
                .headers(mHeaders)//把header参数传递过去
                .build();
        // Several requests can be in flight, so the field may already hold a later request's
        // callback; each wrapper puts back its own netBack inside the lock so the shared mCallback
        // reports to the right caller.
        client.newCall(request).enqueue(new Callback() {
            public void onFailure(Call call, IOException e) {
                synchronized (HttpHelper.this) {
                    mPackNetCallBack = netBack;
                    mCallback.onFailure(call, e);
                }
            }

            public void onResponse(Call call, Response response) throws IOException {
                synchronized (HttpHelper.this) {
                    mPackNetCallBack = netBack;
                    mCallback.onResponse(call, response);
                }
            }
        });
    }

    /**
     * @param params 请求参数
     * @param back   网络请求结果回调
     */
    public void postHeart(String url, Map<String, String> params, PackNetCallBack back) {
        // url is appended to the primary domain as it is, with no separator added.
        requestPost(mAntiAddictionDomain + url, params, back);
    }

    public String covertMapToString(Map<String, String> map) {
        StringBuffer stringBuffer = new StringBuffer();
        Set<String> keySet = map.keySet();
        Iterator<String> iterator = keySet.iterator();
        for (; iterator.hasNext(); ) {
            String key = iterator.next();
            String value = map.get(key);
            // Entries follow the map's iteration order and each ends with an ampersand, and the
            // last one is then removed, so {a=1, b=2} in that order gives a=1&b=2; with an empty
            // map there is nothing to remove, and deleteCharAt(-1) throws.
            stringBuffer.append(key).append("=").append(value).append("&");
        }
        stringBuffer.deleteCharAt(stringBuffer.length() - 1);
        return stringBuffer.toString();
    }

    /**
     * map转json
     *
     * @param map
     */
    public String mapToJson(Map<String, String> map) {
        JSONObject jsonObject = new JSONObject();
        Set<String> keySet = map.keySet();
        Iterator<String> iterator = keySet.iterator();
        for (; iterator.hasNext(); ) {
            String key = iterator.next();
            try {
                // Values are stored as strings; a JSONException on one key is ignored and that key
                // is skipped.
                jsonObject.put(key, map.get(key));
            } catch (JSONException e) {

            }
        }
        return jsonObject.toString();
    }

    //拦截器
    private static class LogInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            Logger.showLogI("sdk request: " + request.url());
            Response response = chain.proceed(request);
            ResponseBody body = response.body();
            // string() consumes the body, so a new body with the same content type and text is
            // attached for later readers.
            String responseString = body.string();
            Logger.showLogI("response=" + responseString);
            return response.newBuilder()
                    .body(ResponseBody.create(body.contentType(), responseString))
                    .build();
        }
    }
}
