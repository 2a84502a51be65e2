/*
 * Sends the SDK's HTTP requests through OkHttpUtils and reports the outcome to a caller-supplied
 * Handler as a Message: what 0 with the response body, or what 1 with an error text. The singleton
 * constructor builds the OkHttp client once. It uses an 8 s timeout when the app id marks the app
 * as overseas and 5 s otherwise, OkHttp's own connection retry is off, and a retry, logging and
 * network-data interceptor are added. postRequest, getRequest and postContentJsonRequest send to
 * the url as given, adding FENLETIX one-ids and a lang header. postContentRequest first resolves a
 * primary and a parked host through initNetWork and moves the url's path onto the chosen host. It
 * sends a signed and optionally encrypted JSON body, and on some errors it repeats the call
 * against the parked host.
 */
package com.gs.sdk.net;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.gs.sdk.FENLETIX;
import com.gs.sdk.adapter.GSHostNetWorkAdapter;
import com.gs.sdk.net.callback.StringCallback;
import com.gs.sdk.net.constants.MediaTypeConstant;
import com.gs.sdk.net.exception.ResponeseCodeException;
import com.gs.sdk.net.interceptor.LoggerInterceptor;
import com.gs.sdk.net.interceptor.RetryIntercepter;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import com.gs.sdk.utils.LogUtils;
import com.gs.sdk.utils.NetworkDataCollectorTools;
import com.gs.sdk.utils.Utils;
import com.fenletix.core.util.env.oneid.OneIdHelper;
import com.fenletix.core.util.env.pool.EnvPool;
import com.fenletix.core.util.env.utils.EnvUtils;
import com.fenletix.core.util.net.interceptor.NetworkInterceptor;
import com.fenletix.core.util.pack.HostUtils;
import com.fenletix.core.util.pack.PackUtils;

import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class GSDefaultNetWork extends GSHostNetWorkAdapter {

    /**
     * Primary base url from the "fenleTix" host params. Once it is non-empty, initNetWork returns
     * at once and the host is not read again.
     */
    private String domainHost;
    /**
     * Fallback base url. It equals domainHost when the host params have no domainParked entry, so
     * the fallback then hits the same host.
     */
    private String domainParkedHost;
    /**
     * Once true, it is never set back to false in this class.
     */
    private boolean isDomainParkedHostSuccess = false;
    /**
     * Seconds used for both the connect and the read timeout. The constructor always overwrites
     * the initial 8 with 8 or 5.
     */
    private long timeOut = 8;

    public GSDefaultNetWork() {
        if (isOverSea()) {
            timeOut = 8;
        } else {
            timeOut = 5;
        }
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(timeOut, TimeUnit.SECONDS)//超时时间
                .readTimeout(timeOut, TimeUnit.SECONDS)
                .retryOnConnectionFailure(false)
                .addInterceptor(new RetryIntercepter(3))
                .addInterceptor(new LoggerInterceptor(true))
                .addInterceptor(new NetworkInterceptor(NetworkDataCollectorTools.getInstance()))
                .proxy(Proxy.NO_PROXY)
                .build();
        // Hands the configured client to OkHttpUtils; the request builders below go through
        // OkHttpUtils.
        OkHttpUtils.initClient(okHttpClient);
    }

    public static GSDefaultNetWork getInstance() {
        return GSDefaultNetWorkHolder.INSTANCE;
    }

    /**
     * Lazy holder: the instance, and with it the client setup and the GS_COMMON_APPID read, is
     * created on the first getInstance call. Class initialisation makes that happen once.
     */
    private static class GSDefaultNetWorkHolder {
        private static final GSDefaultNetWork INSTANCE = new GSDefaultNetWork();
    }

    /**
     * GS_COMMON_APPID needs at least three characters. A shorter value, including the empty
     * default, counts as not overseas. Characters 1 and 2 decide the
     * region: "a02bc" gives "02", which counts as overseas.
     */
    private boolean isOverSea() {
        String commonAppId = FENLETIX.getInstance().getDevelopParams().getString("GS_COMMON_APPID", "");
        String commonAppidCode = commonAppId.length() < 3 ? "" : commonAppId.substring(1, 3);
        LogUtils.dF("[net] isOverSea commonAppId: %s", LogUtils.encryptSensitive(commonAppId));
        return commonAppidCode.equals("02");
    }

    /**
     * Removes only one trailing slash, so a value ending in "//" keeps one slash. Null or empty
     * input gives "". This lets the result be joined with a path that starts with "/" from
     * getHostPath.
     */
    public String formatHost(String domainHost) {
        if (TextUtils.isEmpty(domainHost)) {
            return "";
        }
        if (domainHost.endsWith("/")) {
            return domainHost.substring(0, domainHost.length() - 1);
        }
        return domainHost;
    }

    /**
     * Returns an input that already starts with "/" unchanged. Otherwise it parses the input as a
     * full URL and keeps only the path, dropping host, query and fragment: a url with path
     * /v1/login and query x=1 gives "/v1/login". An unparsable url gives "", so a rebased request
     * then goes to the bare host.
     */
    public String getHostPath(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        if (url.startsWith("/")) {
            return url;
        }
        String path = "";
        try {
            URL parsedUrl = new URL(url);
            path = parsedUrl.getPath();
        } catch (MalformedURLException e) {

        }
        return path;
    }

    /**
     * Because the early return tests domainHost, a missing domain leaves it empty and the host
     * params are read again on the next call.
     */
    public void initNetWork() {
        if (!TextUtils.isEmpty(this.domainHost)) {
            return;
        }
        Map<String, Object> hostParams = HostUtils.getInstance().getHostParams("fenleTix");
        Object domain = hostParams.get("domain");
        // A null domain becomes "" rather than the string "null".
        this.domainHost = domain == null ? "" : String.valueOf(hostParams.get("domain"));
        String domainParked = "";
        if (hostParams.get("domainParked") != null) {
            domainParked = String.valueOf(hostParams.get("domainParked"));
        }
        this.domainParkedHost = domainParked;
        // With no parked host configured, the fallback reuses the primary host.
        if (TextUtils.isEmpty(this.domainParkedHost)) {
            this.domainParkedHost = this.domainHost;
        }
    }

    /**
     * When the caller passes a non-empty headers map, the one-id and lang entries are put into
     * that same map, so the caller's map is changed. A null or empty map is replaced by a fresh
     * one.
     */
    @Override
    public void postRequest(Map<String, String> stringStringMap, String url, Map<String, Object> requstParams, Map<String, Object> headers, final Handler requestHandle) {
        Map<String, Object> requestHeader;
        if (headers == null || headers.isEmpty()) {
            requestHeader = new HashMap<>();
        } else {
            requestHeader = headers;
        }
        Map<String, String> oneid = FENLETIX.getInstance().getOneID();
        LogUtils.dF("[net] postRequest oneid: %s", LogUtils.secureJson(oneid));
        for (String key : oneid.keySet()) {
            // Appending "" turns a null one-id value into the text "null" instead of dropping the
            // entry.
            requestHeader.put(key, oneid.get(key) + "");
        }
        requestHeader.put("lang", EnvUtils.getInstance().getStringFromEnv("language", ""));

        OkHttpUtils.post()
                .url(url)
                .params(object2string(requstParams))
                .headers(object2string(requestHeader))
                .build().execute(new StringCallback() {
            @Override
            public void onResponse(String result, int id) {
                LogUtils.dF("[net] postRequest response: %s", LogUtils.secureJson(result));
                // A null body is reported as a failure (what 1) with a fixed text, so the handler
                // never gets what 0 with a null obj here.
                if (result == null) {
                    Message message = new Message();
                    message.obj = "Network request failed！";
                    message.what = 1;
                    requestHandle.sendMessage(message);
                } else {
                    Message message = new Message();
                    message.obj = result;
                    message.what = 0;
                    requestHandle.sendMessage(message);
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                Message message = new Message();
                // The exception message can be null, so a what 1 message may carry a null obj.
                message.obj = e.getMessage();
                message.what = 1;
                requestHandle.sendMessage(message);

            }
        });
    }

    /**
     * Collects device, app and channel values from the environment, adds a new request id, and
     * signs the set. ApiVersion is added after X-Signature, so it is not part of the signed
     * headers. The method is called anew for each attempt, so a fallback attempt has its own
     * request id and signature.
     */
    private Map<String, Object> getHeaderMap() {
        Map<String, Object> headerMap = new HashMap<>();
        String deviceId = EnvPool.getInstance().getStringEnv("device_id", "");
        String deviceModel = EnvPool.getInstance().getStringEnv("device_model", "");
        String soneId = EnvPool.getInstance().getStringEnv("soneid", "");
        String netType = EnvPool.getInstance().getStringEnv("net_type", "");
        String packageName = EnvPool.getInstance().getStringEnv("app_package_name", "");
        String requestId = UUID.randomUUID() + "";
        String build_brand = EnvPool.getInstance().getStringEnv("build_brand", "");
        String system_version = EnvPool.getInstance().getStringEnv("system_version", "");
        headerMap.put("Accept-Language", EnvUtils.getInstance().getStringFromEnv("language", ""));
        headerMap.put("X-App-Id", FENLETIX.getInstance().getCommonAppId());
        headerMap.put("X-Device-Id", deviceId);
        headerMap.put("X-Client-Device-Id", deviceId);
        headerMap.put("X-Device-Model", deviceModel);
        headerMap.put("X-Net-Type", netType);
        headerMap.put("X-Package-Name", packageName);
        headerMap.put("X-Request-Id", requestId);
        headerMap.put("X-S-OneId", soneId);
        headerMap.put("X-SDK-Version", FENLETIX.getInstance().getGSVersion());
        headerMap.put("X-System-Type", "Android");
        headerMap.put("X-Device-Brand", build_brand);
        headerMap.put("X-System-Version", system_version);
        headerMap.put("X-Channel-Id", FENLETIX.getInstance().getChannelStoreId());
        headerMap.put("X-Channel-PackId", PackUtils.getInstance().getSDKParams().getString("GS_Channel_Pack_ID", ""));
        headerMap.put("X-Link-Id", EnvUtils.getInstance().getStringFromEnv("sdk_linkid", ""));
        // The reflected signer gets the headers as strings plus the app key. An empty result,
        // whether from a missing class, a failed call or a null return, falls back to
        // Utils.signHeader over the same headers.
        String sign = reflectGHeaderSign(changeObjectMapToStringMap(headerMap), PackUtils.getInstance().getAppKey());
        if (TextUtils.isEmpty(sign)) {
            sign = Utils.signHeader(object2string(headerMap));
        }
        headerMap.put("X-Signature", sign);
        headerMap.put("ApiVersion", FENLETIX.getInstance().getGSVersion());
        return headerMap;
    }

    /**
     * Looks up the static gHeaderSign(Map, String) by name on every call, with no caching. Any
     * exception, including a missing class or a non-String return failing the cast, yields "".
     */
    public static String reflectGHeaderSign(Map map, String extra) {
        String sign = "";
        try {
            Class<?> gameNetToolClass = Class.forName("z.a.x.c.GameNetTool");
            Method method = gameNetToolClass.getMethod("gHeaderSign", new Class[]{Map.class, String.class});
            Object gHeaderSign = method.invoke(null, map, extra);
            LogUtils.d("get sign from reflect reflectGHeaderSign");
            if (gHeaderSign != null) {
                sign = (String) gHeaderSign;
            }
        } catch (Exception e) {
            LogUtils.d("get sign from reflect reflectGHeaderSign but no dependence");
            return "";
        }
        return sign;
    }

    /**
     * Every value must be non-null, since toString is called on each one.
     */
    private Map<String, String> changeObjectMapToStringMap(Map<String, Object> originMap) {
        Map<String, String> resultMap = new HashMap<>();
        for (String key : originMap.keySet()) {
            Object o = originMap.get(key);
            resultMap.put(key, o.toString());
        }
        return resultMap;
    }

    /**
     * Unlike postRequest, a null body is passed on as what 0 with a null obj, and the response is
     * not logged.
     */
    @Override
    public void getRequest(Map<String, String> stringStringMap, String url, Map<String, Object> requstParams, Map<String, Object> headers, final Handler requestHandle) {
        Map<String, Object> requestHeader;
        if (headers == null || headers.isEmpty()) {
            requestHeader = new HashMap<>();
        } else {
            requestHeader = headers;
        }
        Map<String, String> oneid = FENLETIX.getInstance().getOneID();
        LogUtils.dF("[net] getRequest oneid: %s", LogUtils.secureJson(oneid));
        for (String key : oneid.keySet()) {
            requestHeader.put(key, oneid.get(key) + "");
        }
        requestHeader.put("lang", EnvUtils.getInstance().getStringFromEnv("language", ""));
        OkHttpUtils.get()
                .url(url)
                .params(object2string(requstParams))
                .headers(object2string(requestHeader))
                .build().execute(new StringCallback() {
            @Override
            public void onResponse(String result, int id) {
                Message message = new Message();
                message.obj = result;
                message.what = 0;
                requestHandle.sendMessage(message);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                Message message = new Message();
                message.obj = e.getMessage();
                message.what = 1;
                requestHandle.sendMessage(message);

            }
        });
    }

    /**
     * header serves only as a switch here: when it is non-null, the url's path is moved onto the
     * configured host, and its entries are not sent. After a parked-host attempt has returned any
     * response, every later call goes straight to the parked host.
     */
    @Override
    public void postContentRequest(Map<String, String> header,
                                   final String url,
                                   Map<String, Object> requstParams,
                                   Map<String, Object> headers,
                                   Handler requestHandle) {
        initNetWork();
        if (isDomainParkedHostSuccess) {
            postDomainParkedHostContentRequest(header, url, requstParams, headers, requestHandle);
        } else {
            postDomainHostContentRequest(header, url, requstParams, headers, requestHandle);
        }

    }

    private void postDomainHostContentRequest(Map<String, String> header, String url, Map<String, Object> requstParams, Map<String, Object> headers, final Handler requestHandle) {
        // With a host ending in "/" and a full url whose path is /v2/pay, the request goes to the
        // host without its trailing slash followed by "/v2/pay". A null header or an empty host
        // leaves the url as given.
        if (header != null && !TextUtils.isEmpty(this.domainHost)) {
            url = formatHost(this.domainHost).concat(getHostPath(url));
        }
        // The fallback takes this url and moves its path onto the parked host, so the path
        // survives the switch.
        final String finalRequestUrl = url;
        Map<String, Object> requestHeader;
        if (headers == null || headers.isEmpty()) {
            requestHeader = new HashMap<>();
        } else {
            requestHeader = headers;
        }

        Map<String, String> oneid = OneIdHelper.getInstance().getOneId();
        // Built from getHeaderMap plus OneIdHelper's ids, not from FENLETIX.getOneID as in
        // postRequest.
        final Map<String, Object> finalRequestHeaders = getHeaderMap();
        // These headers are what get sent. The caller's headers map is not merged into them, only
        // passed on to the fallback.
        for (String key : oneid.keySet()) {
            finalRequestHeaders.put(key, oneid.get(key) + "");
        }
        finalRequestHeaders.put("lang", EnvUtils.getInstance().getStringFromEnv("language", ""));
        final Map<String, Object> finalRequestParams = requstParams;
        // The body is the JSON of requstParams, wrapped as {"data": ...} when request encryption
        // is on and the reflected encrypt call succeeds.
        String bodyJson = RequestCryptoUtils.buildJsonBody(requstParams);
        LogUtils.dF("[net] FENLETIX request url: %s", url);
        LogUtils.dF("[net] FENLETIX request body: %s", LogUtils.encryptSensitive(bodyJson));
        LogUtils.dF("[net] FENLETIX request headers: %s", LogUtils.secureJson(finalRequestHeaders));

        OkHttpUtils.postString().
                mediaType(MediaTypeConstant.MEDIA_TYPE_JSON).
                url(url).
                content(bodyJson).headers(object2string(finalRequestHeaders)).build().execute(new StringCallback() {
            @Override
            public void onResponse(String result, int id) {
                LogUtils.dF("[net] network response success: %s", LogUtils.encryptSensitive(result));
                if (result == null) {
                    Message message = new Message();
                    message.obj = "Network request failed！";
                    message.what = 1;
                    requestHandle.sendMessage(message);
                } else {
                    Message message = new Message();
                    message.obj = result;
                    message.what = 0;
                    requestHandle.sendMessage(message);
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // An unknown host, a timeout, any RuntimeException or a ResponeseCodeException
                // triggers one attempt at the parked host. Other errors, such as a
                // ConnectException, go straight to the handler as what 1.
                if (e instanceof UnknownHostException || e instanceof SocketTimeoutException || e instanceof RuntimeException || e instanceof ResponeseCodeException) {
                    // The parked-host path reports its own errors and does not switch back, so a
                    // request makes at most one primary and one parked attempt at this level.
                    // Interceptor retries come on top of that.
                    postDomainParkedHostContentRequest(header, finalRequestUrl, finalRequestParams, requestHeader, requestHandle);
                } else {
                    Message message = new Message();
                    message.obj = e.getMessage();
                    message.what = 1;
                    requestHandle.sendMessage(message);
                }
            }
        });
    }

    /**
     * Same request shape as the primary path, aimed at domainParkedHost. Headers and signature are
     * rebuilt here instead of reused.
     */
    private void postDomainParkedHostContentRequest(Map<String, String> header,
                                                    String url,
                                                    Map<String, Object> requstParams,
                                                    Map<String, Object> headers,
                                                    final Handler requestHandle) {
        if (header != null && !TextUtils.isEmpty(this.domainParkedHost)) {
            url = formatHost(this.domainParkedHost).concat(getHostPath(url));
        }
        Map<String, Object> requestHeader;
        if (headers == null || headers.isEmpty()) {
            requestHeader = new HashMap<>();
        } else {
            requestHeader = headers;
        }
        Map<String, String> oneid = OneIdHelper.getInstance().getOneId();
        final Map<String, Object> finalRequestHeaders = getHeaderMap();
        for (String key : oneid.keySet()) {
            finalRequestHeaders.put(key, oneid.get(key) + "");
        }
        finalRequestHeaders.put("lang", EnvUtils.getInstance().getStringFromEnv("language", ""));

        String bodyJson = RequestCryptoUtils.buildJsonBody(requstParams);
        LogUtils.dF("[net] FENLETIX request url: %s", url);
        LogUtils.dF("[net] FENLETIX request body: %s", LogUtils.encryptSensitive(bodyJson));
        LogUtils.dF("[net] FENLETIX request headers: %s", LogUtils.secureJson(finalRequestHeaders));
        OkHttpUtils.postString().
                mediaType(MediaTypeConstant.MEDIA_TYPE_JSON).
                url(url).
                content(bodyJson).headers(object2string(finalRequestHeaders)).build().execute(new StringCallback() {
            @Override
            public void onResponse(String result, int id) {
                // This is set before the null check, so even a null body moves later
                // postContentRequest calls to the parked host.
                isDomainParkedHostSuccess = true;
                if (result == null) {
                    Message message = new Message();
                    message.obj = "Network request failed！";
                    message.what = 1;
                    requestHandle.sendMessage(message);
                } else {
                    Message message = new Message();
                    message.obj = result;
                    message.what = 0;
                    requestHandle.sendMessage(message);
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                Message message = new Message();
                message.obj = e.getMessage();
                message.what = 1;
                requestHandle.sendMessage(message);
            }
        });
    }

    /**
     * Sends a JSON string that the caller has already built, wrapped only when encryption is on.
     * Unlike postContentRequest, it uses FENLETIX one-ids and the caller's headers instead of
     * getHeaderMap, and it does no host rebasing or fallback.
     */
    @Override
    public void postContentJsonRequest(Map<String, String> stringStringMap, String url, String json, Map<String, Object> headers, final Handler requestHandle) {
        Map<String, Object> requestHeader;
        if (headers == null || headers.isEmpty()) {
            requestHeader = new HashMap<>();
        } else {
            requestHeader = headers;
        }
        Map<String, String> oneid = FENLETIX.getInstance().getOneID();
        for (String key : oneid.keySet()) {
            requestHeader.put(key, oneid.get(key) + "");
        }
        requestHeader.put("lang", EnvUtils.getInstance().getStringFromEnv("language", ""));


        LogUtils.dF("[net] FENLETIX request url: %s", url);
        String bodyJson = RequestCryptoUtils.buildJsonBody(json);
        LogUtils.dF("[net] FENLETIX request body: %s", LogUtils.encryptSensitive(bodyJson));
        LogUtils.dF("[net] FENLETIX request headers: %s", LogUtils.secureJson(requestHeader));
        OkHttpUtils.postString()
                .mediaType(MediaTypeConstant.MEDIA_TYPE_JSON)
                .url(url)
                .content(bodyJson).headers((object2string(requestHeader)))
                .build().execute(new StringCallback() {
            @Override
            public void onResponse(String result, int id) {
                LogUtils.dF("[net] FENLETIX request success: %s", LogUtils.encryptSensitive(result));
                if (result == null) {
                    Message message = new Message();
                    message.obj = "Network request failed！";
                    message.what = 1;
                    requestHandle.sendMessage(message);
                } else {
                    Message message = new Message();
                    message.obj = result;
                    message.what = 0;
                    requestHandle.sendMessage(message);
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // Logs the error details before the handler gets only the exception message.
                LogUtils.dF("[net] FENLETIX request failed: %s", FENLETIX.getInstance().printErrorInfo(e));
                Message message = new Message();
                message.obj = e.getMessage();
                message.what = 1;
                requestHandle.sendMessage(message);

            }
        });

    }

    @Override
    public void getContentRequest(Map<String, String> hostHeader, String url, Map<String, Object> params, Map<String, Object> headers, Handler requestHandle) {
    }

    /**
     * Returns true for any method name.
     */
    @Override
    public boolean isSupportMethod(String methodName) {
        return true;
    }
}
