/*
 * Sends the SDK's login, register, third-party login and pay calls as signed JSON POST requests
 * through one shared OkHttp client, and delivers each result to a PackNetCallBack on the UI
 * thread. Each public request method first gives the shared RetryInterceptor the matching domain
 * and its parked alternative. The login-side methods also pass the call to VerifyAuthManager, and
 * every method then goes through request(). That method builds device and environment headers
 * signed with HMAC-SHA256 keyed by the app key, adds a body "sign" entry to the parameters and
 * enqueues the call asynchronously. The interceptor is a single field of this singleton, so it
 * holds one domain pair at a time, set just before each request.
 */
package com.fenletix.supremesdk.common;

import android.text.TextUtils;
import android.util.Base64;

import com.gs.sdk.FENLETIX;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import com.fenletix.core.util.env.pool.EnvPool;
import com.fenletix.core.util.env.utils.EnvUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenletix.core.util.net.interceptor.NetworkInterceptor;
import com.fenletix.core.util.pack.PackUtils;
import com.fenletix.supremesdk.listener.PackNetCallBack;
import com.fenletix.supremesdk.manager.SdkManager;
import com.fenletix.supremesdk.manager.VerifyAuthManager;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * @Description http请求锚类
 */


public class HttpHelperV2 {

    private static final int REQUEST_GET = 0x01;
    private static final int REQUEST_POST = 0x02;

    /**
     * Shared by the connect, write and read timeouts, in milliseconds, so each is 5000 ms.
     */
    private static final int TIME_OUT = 5 * 1000;
    private OkHttpClient client;

    private String mLoginDomain;
    private String mLoginDomainParked = "";
    private String mPayDomain = "";
    private String mPayDomainParked = "";
    private String mForgetPwdDomain = "";
    private RetryInterceptor mRetryInterceptor;
    /**
     * Built once from the UTF-8 bytes of the app key and reused by every getHeaderSign call.
     */
    private javax.crypto.spec.SecretKeySpec secretKey;

    /**
     * Holder idiom: the JVM initializes this nested class on the first getInstance call, so the
     * constructor runs once, lazily, without explicit locking.
     */
    private static class HttpHelperHolder {
        private static final HttpHelperV2 instance = new HttpHelperV2();
    }

    public String getForgetPwdDomain() {
        return mForgetPwdDomain;
    }

    public static HttpHelperV2 getInstance() {
        return HttpHelperV2.HttpHelperHolder.instance;
    }

    private HttpHelperV2() {
        // Domains come from the "ykSdk" host block; a key absent from it leaves the matching field
        // null, since fastjson's getString returns null for missing keys.
        JSONObject hostParams = HostUtil.getInstance().getHostParams("ykSdk");
        Logger.showLogD("supreme host map is :" + hostParams.toJSONString());
        mRetryInterceptor = new RetryInterceptor();
        mLoginDomain = hostParams.getString("loginDomain");
        mLoginDomainParked = hostParams.getString("loginDomainParked");
        mPayDomain = hostParams.getString("payDomain");
        mPayDomainParked = hostParams.getString("payDomainParked");
        mForgetPwdDomain = hostParams.getString("forgetPwdDomain");
        // Application interceptors run in the order they are added, so the network-data collector
        // is the outer one and the retry interceptor runs inside it.
        client = new OkHttpClient.Builder()
                .connectTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
                .writeTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
                .readTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
                //拦截网络请求，统计网络请求时间
                .addInterceptor(new NetworkInterceptor(NetworkDataCollectorTools.getInstance()))
                .addInterceptor(mRetryInterceptor)
                .build();
        //表示生成hmacSHA256格式的密钥
        secretKey = new SecretKeySpec(PackUtils.getInstance().getAppKey().getBytes(StandardCharsets.UTF_8), "HmacSHA256");
    }

    /**
     * 登录请求 post
     *
     * @param postParams      请求参数
     * @param packNetCallBack 回调接口
     */
    public void postLoginRequest(final String urlAction, final Map<String, String> postParams, final PackNetCallBack packNetCallBack) {
        // The retry interceptor is shared, so the domain pair has to be set before request()
        // enqueues the call.
        mRetryInterceptor.setUrl(mLoginDomain, mLoginDomainParked);
        VerifyAuthManager.getInstance().setRequestInfo(urlAction, postParams, packNetCallBack);
        request(mLoginDomain + urlAction, postParams, packNetCallBack);
    }

    public void postThirdLoginRequest(final String urlAction, final Map<String, String> postParams, final PackNetCallBack packNetCallBack) {
        mRetryInterceptor.setUrl(mLoginDomain, mLoginDomainParked);
        VerifyAuthManager.getInstance().setRequestInfo(urlAction, postParams, packNetCallBack);
        request(mLoginDomain + urlAction, postParams, packNetCallBack);
    }

    public void postRegisterRequest(final String urlAction, final Map<String, String> postParams, final PackNetCallBack packNetCallBack) {
        mRetryInterceptor.setUrl(mLoginDomain, mLoginDomainParked);
        VerifyAuthManager.getInstance().setRequestInfo(urlAction, postParams, packNetCallBack);
        request(mLoginDomain + urlAction, postParams, packNetCallBack);
    }

    /**
     * 支付请求 post
     *
     * @param postParams
     * @param packNetCallBack
     */
    public void postPayRequest(final String urlAction, final Map<String, String> postParams, final PackNetCallBack packNetCallBack) {
        // Pay calls use the pay domain pair and, unlike the login-side methods, register nothing
        // with VerifyAuthManager.
        mRetryInterceptor.setUrl(mPayDomain, mPayDomainParked);
        request(mPayDomain + urlAction, postParams, packNetCallBack);
    }

    public void getLoginRequest(final String urlAction, final Map<String, String> postParams, final PackNetCallBack packNetCallBack) {
        mRetryInterceptor.setUrl(mLoginDomain, mLoginDomainParked);
        VerifyAuthManager.getInstance().setRequestInfo(urlAction, postParams, packNetCallBack);
        request(mLoginDomain + urlAction, postParams, packNetCallBack);
    }

    public void getPayRequest(final String urlAction, final Map<String, String> postParams, final PackNetCallBack packNetCallBack) {
        mRetryInterceptor.setUrl(mPayDomain, mPayDomainParked);
        request(mPayDomain + urlAction, postParams, packNetCallBack);
    }

    /**
     * @desc post签名数据
     */
    private Map<String, String> getHeaderMap() {
        // A new map is built on every call, so each request carries its own random X-Request-Id
        // from UUID.randomUUID.
        Map<String, String> headMaps = new HashMap<>();

        //H增加通用参数

        String device_id = EnvPool.getInstance().getStringEnv("device_id", "");
        String deviceModel = EnvPool.getInstance().getStringEnv("device_model", "");
        String s_oneId = EnvPool.getInstance().getStringEnv("soneid", "");

        String netType = EnvPool.getInstance().getStringEnv("net_type", "");
        String packageName = EnvPool.getInstance().getStringEnv("app_package_name", "");
        String request_Id = "" + UUID.randomUUID();
        String device_brand = EnvPool.getInstance().getStringEnv("build_brand", "");
        String system_version = EnvPool.getInstance().getStringEnv("system_version", "");

        headMaps.put("Accept-Language", "zh-Hans");
        headMaps.put("X-App-Id", SdkManager.getInstance().getConfig().getAppId());
        headMaps.put("X-Device-Id", device_id);
        headMaps.put("X-Client-Device-Id", device_id);
        headMaps.put("X-Device-Model", deviceModel);
        headMaps.put("X-Net-Type", netType);
        headMaps.put("X-Package-Name", packageName);
        headMaps.put("X-Request-Id", request_Id);
        headMaps.put("X-S-OneId", s_oneId);
        String sdkV2Version = PackUtils.getInstance().getSDKParams().getString("gs_supreme_version", "");
        // Falls back to the fixed "2.30.0" only when gs_supreme_version is absent or empty in the
        // SDK params.
        headMaps.put("X-SDK-Version", TextUtils.isEmpty(sdkV2Version) ? "2.30.0" : sdkV2Version);
        headMaps.put("X-System-Type", "Android");

        headMaps.put("X-Device-Brand", device_brand);
        headMaps.put("X-System-Version", system_version);
        headMaps.put("X-Channel-Id", SdkManager.getInstance().getConfig().getChannelId());
        headMaps.put("X-Channel-PackId", PackUtils.getInstance().getSDKParams().getString("GS_Channel_Pack_ID", ""));
        headMaps.put("X-Link-Id", EnvUtils.getInstance().getStringFromEnv("sdk_linkid", ""));
        headMaps.put("X-Is-Jailbreak", EnvUtils.getInstance().getStringFromEnv("root", ""));
        headMaps.put("X-Is-Vpn", EnvPool.getInstance().getStringEnv("vpn", ""));
        headMaps.put("X-Is-Emulator", EnvUtils.getInstance().getStringFromEnv("is_emulator", ""));

        // The reflective signer in EncryptUtilsV2 is tried first, and a null or "" result switches
        // to the local HMAC in getHeaderSign. The signature covers every header put so far;
        // X-Signature itself is excluded because it is added afterwards.
        String sign = EncryptUtilsV2.reflectGHeaderSign(headMaps, PackUtils.getInstance().getAppKey());
        if (TextUtils.isEmpty(sign)) {
            sign = getHeaderSign(headMaps);
        }
        Logger.showLogD("sign=" + sign);
        headMaps.put("X-Signature", sign);
        return headMaps;
    }

    /**
     * 生成header sign 哈希加密签名
     *
     * @param unifyParams
     * @return
     */
    public String getHeaderSign(Map<String, String> unifyParams) {
        // Builds the canonical string from entries sorted by key with String.compareTo, which is
        // case-sensitive, so uppercase letters sort before lowercase. Each entry is written as
        // trimmed key=value plus a newline, and a null value becomes the text "null". Example:
        // {X-B: "2", X-A: " 1"} gives "X-A=1\nX-B=2\n".
        List<Map.Entry<String, String>> infoIds = new ArrayList<>(unifyParams.entrySet());
        Collections.sort(infoIds, (o1, o2) -> (o1.getKey()).compareTo(o2.getKey()));
        StringBuilder stringBuilder = new StringBuilder();
        for (Map.Entry<String, String> item : infoIds) {
            String key = item.getKey().trim();
            String val = String.valueOf(item.getValue()).trim();
            stringBuilder.append(key).append("=").append(val).append("\n");
        }
        String data = stringBuilder.toString();
        try {
            // A fresh Mac is taken per call because Mac instances keep state and are not
            // thread-safe; any failure is logged and "" is returned.
            javax.crypto.Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(secretKey);
            byte[] rawHmac = mac.doFinal(data.getBytes(StandardCharsets.UTF_8)); // 32 bytes
            // HmacSHA256 yields 32 bytes, which Base64 encodes as 44 characters; Base64.DEFAULT
            // adds a trailing newline, which is stripped on return.
            String base64Str = Base64.encodeToString(rawHmac, Base64.DEFAULT);
            Logger.showLogD("last key is:" + base64Str);
            return base64Str.replace("\n", "");
        } catch (Exception exception) {
            Logger.showLogD("header sign exception:" + exception.getMessage());
        }

        return "";
    }

    private Headers getHeaders() {
        Headers.Builder builderHead = new Headers.Builder();
        // Header order follows HashMap iteration and is not fixed; this does not change the local
        // signature, because getHeaderSign sorts keys.
        Map<String, String> headMap = getHeaderMap();
        for (String key : headMap.keySet()) {
            builderHead.add(key, headMap.get(key));
        }
        return builderHead.build();
    }

    /**
     * @param unifyParams
     * @return
     * @desc body md5加签
     */
    public String createBodySign(final Map<String, String> unifyParams) {
        // Keys are taken in natural String order and appended as key=value with no separator
        // between pairs. The app key is then appended, and the whole string is hashed through
        // EncryptUtils with "md5" and lower-cased. Example: {b: "2", a: "1"} hashes "a=1b=2"
        // followed by the app key.
        List<String> infoIds = new ArrayList<>(unifyParams.keySet());
        //按参数名排序
        Collections.sort(infoIds);
        StringBuilder stringBuilder = new StringBuilder();
        for (String key : infoIds) {
            stringBuilder.append(key).append("=").append(unifyParams.get(key));
        }
        // This is logged before the app key is appended, so the key itself is not written to the
        // log.
        Logger.showLogD("body sign=" + stringBuilder);
        stringBuilder.append(PackUtils.getInstance().getAppKey());
        return EncryptUtils.encrypt(String.valueOf(stringBuilder), "md5").toLowerCase();
    }

    /**
     * 请求网络
     */
    private void request(String url, Map<String, String> unifyParams, PackNetCallBack packNetCallBack) {
        Logger.showLogD("HttpRequestParmas  :  " + JSON.toJSONString(unifyParams));
        // Headers, including their signature and request ID, are built when request() is called,
        // before the body is signed.
        final Headers headers = getHeaders();
        final Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // Runs on an OkHttp worker thread and hands the result to the UI thread; timeouts
                // and other I/O errors both end as code 901 with the same message.
                SdkManager.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (e instanceof SocketTimeoutException) {//判断超时异常
                            Logger.showLogI("request failed,net time out");
                            packNetCallBack.failed(901, "网络异常，请稍后重试。");
                        } else {
                            Logger.showLogI("request failed,net error");
                            packNetCallBack.failed(901, "网络异常，请稍后重试。");
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read here on the worker thread because string() does blocking I/O,
                // and only for status 200. The finally block closes the response, so it is
                // released even when reading fails.
                final int code = response.code();
                String bodyStr = null;
                try {
                    if (code == 200) {
                        bodyStr = response.body().string();
                    }
                } catch (IOException e) {
                    Logger.showLogI("HttpHelperV2 request failed,read body error---" + e.getMessage());
                } finally {
                    response.close();
                }
                final String jsonStr = bodyStr;
                SdkManager.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A 200 whose body could not be read (jsonStr null) or is not a JSON
                        // object ends as 902, and any other status ends as 901. Exceptions thrown
                        // by the success callback itself are caught here too and reported as 902.
                        if (code == 200) {
                            try {
                                if (jsonStr == null) {
                                    throw new IOException("empty body");
                                }
                                org.json.JSONObject json = new org.json.JSONObject(jsonStr);
                                packNetCallBack.success(json);
                            } catch (Exception e) {
                                Logger.showLogI("HttpHelperV2 request failed,parse json error---" + e.getMessage());
                                packNetCallBack.failed(902, "服务器数据解析错误，请稍后重试。");
                            }
                            return;
                        } else {
                            Logger.showLogI("request failed,net code=" + code);
                            packNetCallBack.failed(901, "网络异常，请稍后重试。");
                        }
                    }
                });
            }
        };
        // The parameters are copied into an Object-valued map to match reflectGUnify's parameter
        // type. The copy is taken before "sign" is added, so the signature never covers itself.
        Map<String, Object> lastParams = new HashMap<>();
        lastParams.putAll(unifyParams);
        String sign = EncryptUtilsV2.reflectGUnify(FENLETIX.getInstance().getContext(), lastParams, PackUtils.getInstance().getAppKey());
        // Local MD5 signing in createBodySign is the fallback whenever the reflective signer
        // returns null or "".
        if (TextUtils.isEmpty(sign)) {
            sign = createBodySign(unifyParams);
        }
        Logger.showLogD("body sign=" + sign);
        // This writes into the caller's map, so it holds a "sign" entry after the call.
        unifyParams.put("sign", sign);

        // The parameters, sign included, are serialized with fastjson and posted as
        // application/json. enqueue returns at once, and the result arrives through the callback
        // above.
        String postStr = JSON.toJSONString(unifyParams);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), postStr);
        Request request = new Request.Builder().url(url).post(body).headers(headers).build();
        client.newCall(request).enqueue(callback);
    }

    /**
     * 获取提交请求串
     */
    public String getRequestParamString(Map<String, String> requestParams) {
        // Null or empty input returns "" with no sign.
        if (requestParams == null || requestParams.isEmpty()) {
            return "";
        }
        List<Map.Entry<String, String>> infoIds = new ArrayList<>(requestParams.entrySet());
        Collections.sort(infoIds, (o1, o2) -> (o1.getKey()).compareTo(o2.getKey()));

        // Only values are concatenated, in key order, with no keys or separators; {b: "2", a: "
        // 1"} hashes "12" followed by EncryptUtils.secToNor of the app key. Each trimmed value
        // also goes into the returned JSON, together with the lower-cased MD5 as "sign".
        String str = "";
        JSONObject jsonObject = new JSONObject();
        for (Map.Entry<String, String> item : infoIds) {
            String key = item.getKey().trim();
            String val = String.valueOf(item.getValue()).trim();
            jsonObject.put(key, val);
            str += val;
        }
        String sign = EncryptUtils.MD5(str.trim() + EncryptUtils.secToNor(PackUtils.getInstance().getAppKey()));
        jsonObject.put("sign", sign.toLowerCase());
        Logger.showLogD("body sign=" + sign.toLowerCase());
        return jsonObject.toString();

    }

    /**
     * 发送get请求
     */
    public void get(String url, Map<String, String> params, Callback callback) {
        // No headers or signature are added. The query string comes from covertMapToString, so an
        // empty map leaves a URL ending in "?".
        String postStr = covertMapToString(params);
        Request request = new Request
                .Builder()
                .url(url + "?" + postStr)
                .get()
                .build();
        client.newCall(request).enqueue(callback);
    }

    public String covertMapToString(Map<String, String> params) {
        // Pairs follow the map's own iteration order and are written as-is, with no URL encoding;
        // a null value appears as "null". The trailing "&" is dropped, so {a: "1", b: "2"} in that
        // order gives "a=1&b=2", and an empty map gives "".
        StringBuilder stringBuilder = new StringBuilder();
        Iterator<String> iterator = params.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            String value = params.get(key);
            stringBuilder.append(key);
            stringBuilder.append("=");
            stringBuilder.append(value);
            stringBuilder.append("&");
        }
        if (stringBuilder.length() > 0) {
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }
        return stringBuilder.toString();
    }

}
