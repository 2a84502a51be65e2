/*
 * Builds a signed JSON POST to the ad-data endpoint, sends it, and hands the outcome to a
 * NetCallBack on the UI thread. The singleton's constructor reads the control domain from the host
 * configuration. It then builds an OkHttp client with 5-second timeouts and a RetryInterceptor.
 * post builds the body with getRequestParamString, which gathers getBaseParams and adds a
 * signature from createSign. OkHttp's asynchronous callback then parses the reply and maps it to
 * onSuccess or onFail.
 */
package com.fenletix.statistical.net;

import android.text.TextUtils;

import com.gs.sdk.FENLETIX;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import com.gs.sdk.oneid.OneId;
import com.gs.sdk.plugin.GSAnalytics;
import com.gs.sdk.plugin.GSCps;
import com.gs.sdk.plugin.api.IAnalytics;
import com.gs.sdk.utils.Utils;
import com.fenletix.core.util.env.pool.EnvPool;
import com.fenletix.core.util.env.utils.EncryptUtils;
import com.fenletix.core.util.env.utils.EnvUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenletix.core.util.log.GSLogger;
import com.fenletix.core.util.pack.PackUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * @ClassName: com.fenletix.statistical.net.HttpHelper
 */
public class HttpHelper {

    private static final int REQUEST_POST = 0x02;
    /**
     * volatile so that the double-checked locking in getInstance never hands another thread a
     * partly built instance.
     */
    private static volatile HttpHelper instance;
    private OkHttpClient client;

    // 主域名
    String hostUrl = "";
    // 备份域名
    String backHostUrl = "";
    /**
     * Maps platform ids to the text searched for in each analytics plugin's toString; the ids that
     * match form media_names.
     */
    private Map<String, String> statisticalAnalyticsObject = new HashMap<>();
    private long OKHTTP_NET_TIME_OUT = 5; // 网络请求超时时间


    // 初始化统计平台映射及网络客户端
    private HttpHelper() {
        statisticalAnalyticsObject.put("10001", "ToutiaoStatSDK");
        statisticalAnalyticsObject.put("10002", "TencentStatSDK");
        statisticalAnalyticsObject.put("10003", "KuaishouStatSDK");

        JSONObject hostParams = HostUtil.getInstance().getHostParams("analyticsTalking");
        GSLogger.d("StatisticalAnalyticsContral","host map is :"+ hostParams.toJSONString());
        // getString returns null when the key is missing, and post then reports "host url is
        // empty" instead of sending.
        hostUrl = hostParams.getString("analyticsControlDomain");
        GSLogger.d("StatisticalAnalyticsContral","ad host  :"+ hostUrl);

        // Both domains are handed to the interceptor as values here, so later changes to hostUrl
        // or backHostUrl do not reach it.
        client = new OkHttpClient.Builder()
                .connectTimeout(OKHTTP_NET_TIME_OUT, TimeUnit.SECONDS)
                .writeTimeout(OKHTTP_NET_TIME_OUT, TimeUnit.SECONDS)
                .readTimeout(OKHTTP_NET_TIME_OUT, TimeUnit.SECONDS)
                .addInterceptor(new RetryInterceptor(hostUrl,backHostUrl)).build();
    }

    public static HttpHelper getInstance() {
        if (instance == null) {
            synchronized (HttpHelper.class) {
                if (instance == null) {
                    instance = new HttpHelper();
                }
            }
        }
        return instance;
    }

    /**
     * post 请求
     * @param netCallBack 结果回调
     */
    public void post(NetCallBack netCallBack){

        // This failure is reported at once on the caller's thread, while every other outcome is
        // posted to the UI thread.
        if(TextUtils.isEmpty(hostUrl)){
            netCallBack.onFail(1,"host url is empty");
            return;
        }
        // 服务器回调 1
        final Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Every IOException lands here, including the one RetryInterceptor throws after a
                // non-2xx status, so those are also reported as "net time out" with code 1.
                FENLETIX.getInstance().getContext().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        netCallBack.onFail(1,"net time out");
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final int netCode = response.code();
                // RetryInterceptor lets only 2xx responses through, so the else branch handles
                // other 2xx codes such as 204.
                if (response.code() == 200) {
                    JSONObject parsed;
                    try {
                        // The body is read here on OkHttp's worker thread rather than on the UI
                        // thread, because string() does I/O. A parse error becomes null and is
                        // reported with the HTTP code.
                        parsed = JSON.parseObject(response.body().string());
                    } catch (RuntimeException e) {
                        parsed = null;
                    }
                    final JSONObject jsonObject = parsed;
                    FENLETIX.getInstance().getContext().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(jsonObject == null){
                                netCallBack.onFail(1,"net code = "+ netCode);
                            }else if(jsonObject.getIntValue("code") == 0){
                                netCallBack.onSuccess(jsonObject.getString("data"));
                            }else{
                                netCallBack.onFail(jsonObject.getIntValue("code"),jsonObject.getString("msg"));
                            }
                        }
                    });
                } else {
                    FENLETIX.getInstance().getContext().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            netCallBack.onFail(1,"net code = "+ netCode);
                        }
                    });
                }
            }
        };
        // 添加头部信息，2
        Headers.Builder headerBuilder = new Headers.Builder();
        headerBuilder.add("Content-Type", "application/json");
        headerBuilder.add("Method", "post");// 请求方式

        // 请求参数，3
        String jsonParmams = getRequestParamString();

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonParmams);

        // 请求的 url,4
        Request request = new Request.Builder().url(hostUrl + "/v1/ad/get_data")
                .post(requestBody)
                .headers(headerBuilder.build())
                .build();

        // enqueue returns at once; the callback runs on an OkHttp thread after RetryInterceptor
        // has tried the main domain and, if set, the backup.
        client.newCall(request).enqueue(callback);
    }

    /**
     * 获取请求参数
     *
     * @return 字符串
     */
    public String getRequestParamString() {
        Map<String, Object> params = getBaseParams();
        if (params == null || params.isEmpty()) {
            return "";
        }
        List<Map.Entry<String, Object>> infoIds;
        infoIds = new ArrayList<>(params.entrySet());
        // Keys are sorted before copying, and each key and value is trimmed; a null value becomes
        // the text "null".
        Collections.sort(infoIds, (o1, o2) -> o1.getKey().compareTo(o2.getKey()));
        JSONObject jsonObject = new JSONObject();
        for (Map.Entry<String, Object> map : infoIds) {
            jsonObject.put(map.getKey().trim(), String.valueOf(map.getValue()).trim());
        }

        // The signature is computed from the untrimmed map, so it matches the body only when no
        // key or value has surrounding spaces.
        jsonObject.put("sign", createSign(params));
        return jsonObject.toString();
    }

    /**
     * 创建签名
     *
     * @param params 请求参数
     * @return 签名
     */
    public String createSign(Map<String, Object> params) {
        List<String> keys = new ArrayList<>(params.keySet());
        Collections.sort(keys);// 排序

        StringBuilder postDataCache = new StringBuilder();
        // Pairs are joined with no separator, then the app key is appended and the whole is hashed
        // with MD5. Example: {channel_id=7, app_id=3} gives "app_id=3channel_id=7" followed by the
        // app key.
        for (String key : keys) {
            postDataCache.append(key)
                    .append("=")
                    .append(String.valueOf(params.get(key)));
        }// 合并成字符串
        GSLogger.d("StatisticalAnalyticsContral", "请求参数：\n【" + postDataCache + "】");
        postDataCache.append(FENLETIX.getInstance().getAppKey());
        return Utils.encrypt(String.valueOf(postDataCache), "md5").toLowerCase();

    }


    /**
     * 提供基础数据
     */
    public Map<String, Object> getBaseParams() {
        Map<String, Object> params = new HashMap<>();
        // 游戏id
        params.put("app_id", PackUtils.getInstance().getCommonAppId());
        // 渠道id
        params.put("channel_id", PackUtils.getInstance().getChannelId());
        // A missing id puts null into the map, which both the body and the signature render as
        // "null".
        Map<String, String> oneIdMap = OneId.getInstance(FENLETIX.getInstance().getContext()).getOneId();
        // 游戏中 oneid
        params.put("s_oneid", oneIdMap.get("soneid"));
        // 渠道 oneid
        params.put("c_oneid", oneIdMap.get("coneid"));
        // 版本名称
        params.put("version_name", EnvUtils.getInstance().getStringFromEnv("app_version", ""));
        // 版本号
        params.put("version_code", EnvUtils.getInstance().getStringFromEnv("app_version_code", ""));
        // 设备id
        params.put("device_id",  EnvUtils.getInstance().getStringFromEnv("device_id", ""));
        // 包类型ANDROID
        params.put("app_package_type", "ANDROID");
        // cps id
        params.put("cpsid",  GSCps.getInstance().getCpsID());

        String linkId = EnvUtils.getInstance().getStringFromEnv("sdk_linkid", "");
        // An empty or literal "null" link id is replaced with an MD5 of a random UUID, plus "_"
        // and the current millis, and saved through EnvPool.
        if (TextUtils.isEmpty(linkId) || "null".equals(linkId)) {
            linkId = EncryptUtils.string2md5(UUID.randomUUID().toString()).toLowerCase() + "_" + System.currentTimeMillis();
            EnvPool.getInstance().setEnvInfo("sdk_linkid",linkId);
        }
        params.put("link_id",linkId);

        Map<String, IAnalytics>  analyticsObject = GSAnalytics.getInstance().getAnalyticsPlugins();

        GSLogger.d("StatisticalAnalyticsContral","analyticsObject.toString()："+ analyticsObject.toString());
        String mediaNames = "";
        // For each non-null plugin, every platform name found in its toString appends "_" plus the
        // id. Two matches give "_10001_10003", and substring(1) below drops the leading
        // underscore. The order follows HashMap iteration, and when nothing matches, media_names
        // is left out.
        for (String key : analyticsObject.keySet()) {
            IAnalytics v = analyticsObject.get(key);

            if (v != null) {
                String tempStr = v.toString();
                GSLogger.d("StatisticalAnalyticsContral","analyticsObject："+ tempStr);
                for (String key1 : statisticalAnalyticsObject.keySet()) {
                    if (!TextUtils.isEmpty(tempStr) && tempStr.contains(statisticalAnalyticsObject.get(key1))) {
                        mediaNames += "_" + key1;
                    }
                }
            }
        }
        GSLogger.d("StatisticalAnalyticsContral","media_names："+ mediaNames);
        if(!TextUtils.isEmpty(mediaNames)){
            params.put("media_names", mediaNames.substring(1));
        }

        return params;
    }


}
