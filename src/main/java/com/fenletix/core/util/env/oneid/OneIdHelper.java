/*
 * Obtains and caches a server-issued device id (soneid) alongside a locally generated one
 * (coneid). initOneId makes sure a coneid exists, then compares a SHA-512 fingerprint of android
 * id, oaid, install time and gaid with the one saved at the last request; if unchanged, with a
 * cached soneid and a reply within 72 hours, the cache is reused. Otherwise it creates a
 * main-looper Handler and a Random and calls getSoneIDFromServer, which posts signed device
 * parameters to /dvfp/oneid and reschedules itself through retry on failure. Results go both to
 * EnvUtils and to the oneId store of SpUtils.
 */
package com.fenletix.core.util.env.oneid;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import okhttp3.HttpUrl;
import com.fenletix.core.util.GSUtils;
import com.fenletix.core.util.env.common.ReflectUtils;
import com.fenletix.core.util.env.pool.EnvPool;
import com.fenletix.core.util.env.utils.EncryptUtils;
import com.fenletix.core.util.env.utils.EnvUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenletix.core.util.log.GSLogger;
import com.fenletix.core.util.net.HttpConnection;
import com.fenletix.core.util.net.OKCallBack;
import com.fenletix.core.util.pack.HostUtils;
import com.fenletix.core.util.pack.PackUtils;
import com.fenletix.core.util.sp.SpUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class OneIdHelper {

    public static final String ONEID_VERSION = "2.30.0";
    private static final String DEFAULT_ONEID_SECRET = "YOUR_ONEID_SECRET";
    private String gsServerUrl = "";
    private String gsdomainParkedServerUrl = "";

    private String coneid;
    private Context context;

    private Random random;

    /**
     * Counts retries; retry stops at 30, and only a response with code 0 resets it to 0.
     */
    private int RETRY_COUNT = 0;

    /**
     * Holds pending retries on the main thread. retry needs this and random to be non-null, so
     * getSoneIDFromServer must first be reached through initOneId, which creates both.
     */
    private Handler handler;

    /**
     * The same four values in the same order give the same hash, so equality with the stored value
     * means none of them changed since the last request was built.
     */
    private String buildRequestFingerprint(String androidId, String oaid, String installTime, String gaid) {
        return EncryptUtils.sha512("android_id=" + androidId
                + "&oaid=" + oaid
                + "&install_time=" + installTime
                + "&gaid=" + gaid);
    }

    /**
     * A non-empty ONEID_SECRET in the SDK params takes precedence; otherwise the class constant is
     * what addParams appends to its signature input.
     */
    private String getOneIdSecret() {
        String secret = PackUtils.getInstance().getSDKParams().getString("ONEID_SECRET", "");
        if (!TextUtils.isEmpty(secret)) {
            return secret;
        }
        return DEFAULT_ONEID_SECRET;
    }

    private void initHost() {
        Map<String, Object> hostParams = HostUtils.getInstance().getHostParams("fenleTix");
        gsServerUrl = hostParams.get("domain") == null ? "" : String.valueOf(hostParams.get("domain"));
        gsdomainParkedServerUrl = hostParams.get("domainParked") == null ? "" : String.valueOf(hostParams.get("domainParked"));
    }

    private static class SingletonHolder {
        private static final OneIdHelper INSTANCE = new OneIdHelper();
    }

    public static OneIdHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 判断是否超过 72 小时
     */
    public boolean requestStatus() {
        // Without a context the stored time cannot be read, so a request is treated as due.
        if (context == null) {
            return true;
        }
        String currentTimeMillis = String.valueOf(System.currentTimeMillis());//当前时间毫秒
        String lastRequestTime = SpUtils.getInstance().getString(context, "oneId", "lastRequestTime", "0");//上次请求时间
        long intervalMills = 0;
        long intervalHours = 0;
        try {
            intervalMills = Long.parseLong(currentTimeMillis) - Long.parseLong(lastRequestTime);//时间差
            // Integer division truncates, so 72.9 hours gives 72 and the method returns false;
            // only 73 full hours or more return true. A missing record defaults to 0, making the
            // interval the whole epoch and the result true, while a clock set back gives a
            // negative interval and false.
            intervalHours = intervalMills / (1000 * 60 * 60);

        } catch (NumberFormatException e) {
            return true;
        }
        return intervalHours > 72;
    }

    public void initOneId() {
        context = getContext();
        if (context == null) {
            GSLogger.coreE("[oneid] skipped, reason=context_null");
            return;
        }
        initHost();
        // A coneid is generated only when the env has none, and createConeID reuses a stored one,
        // so the id stays the same across launches.
        if (TextUtils.isEmpty(EnvUtils.getInstance().getStringFromEnv("coneid", ""))) {
            createConeID(context);
        }
        String soneid = SpUtils.getInstance().getString(context, "oneId", "soneid", "");
        if (!TextUtils.isEmpty(soneid)) {
            EnvUtils.getInstance().setEnvInfo("soneid", soneid);
        }
        String androidID = EnvUtils.getInstance().getStringFromEnv("android_id", "");
        String installationTime = EnvUtils.getInstance().getStringFromEnv("installation_time", "");
        // Stored one_oaid and one_gaid values take priority over the current env values; addParams
        // resolves them the same way, so the fingerprint compared here matches the one it saves.
        String oaid1 = SpUtils.getInstance().getString(context, "oneId", "one_oaid", "");
        String gaid1 = SpUtils.getInstance().getString(context, "oneId", "one_gaid", "");

        if (TextUtils.isEmpty(oaid1)) {
            oaid1 = EnvUtils.getInstance().getStringFromEnv("oaid", "");
        }
        if (TextUtils.isEmpty(gaid1)) {
            gaid1 = EnvUtils.getInstance().getStringFromEnv("gaid", "");
        }
        String lastRequestInfo = SpUtils.getInstance().getString(context, "oneId", "oneid_last_request_info", "");
        boolean changed = !TextUtils.equals(buildRequestFingerprint(androidID, oaid1, installationTime, gaid1),
                lastRequestInfo);
        // The network is skipped only when all three hold: same fingerprint, a cached soneid, and
        // a reply recorded within the last 72 hours.
        if (!changed && !TextUtils.isEmpty(soneid) && !requestStatus()) {
            EnvUtils.getInstance().setEnvInfo("soneid", soneid);
            GSLogger.coreD("[oneid] cache hit");
            return;
        }

        GSLogger.coreD("[oneid] refresh, changed=%b, hasCache=%b", changed, !TextUtils.isEmpty(soneid));

        // Removing callbacks from the old handler cancels retries scheduled by an earlier
        // initOneId before a new chain starts.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = new Handler(Looper.getMainLooper());
        random = new Random();
        getSoneIDFromServer();
    }

    private void getSoneIDFromServer() {

        // With an empty host, or a URL that OkHttp's HttpUrl cannot parse, the method returns
        // without sending a request or reporting an event.
        if (TextUtils.isEmpty(gsServerUrl)) {
            return;
        }
        context = getContext();
        if (context == null) {
            GSLogger.coreE("getSoneIDFromServer aborted: context is null");
            return;
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("coreHost", gsServerUrl);
        headers.put("coreSecondHost", gsdomainParkedServerUrl);

        String requestUrl = gsServerUrl.concat("/dvfp/oneid");
        if (HttpUrl.parse(requestUrl) == null) {
            GSLogger.coreD("[oneid] skipped, reason=invalid_url");
            return;
        }

        JSONObject jsonObject = new JSONObject();
        addParams(jsonObject);

        GSLogger.coreD("[oneid] params=%s", GSLogger.secureJson(jsonObject));

        action("$event_device_fingerprint_request_start", "0", "客户端请求设备指纹");
        HttpConnection.getInstance().postWithJson(headers, requestUrl, jsonObject, new OKCallBack() {
            @Override
            public void onResponse(String tag, String result) {

                GSLogger.coreD("[oneid] success");

                // Written on every reply, even one that later fails to parse or carries a non-zero
                // code, so requestStatus measures time since the last reply rather than the last
                // success.
                SpUtils.getInstance().saveStringWithApply(context, "oneId", "lastRequestTime", String.valueOf(System.currentTimeMillis()));

                try {

                    JSONObject jsonObject = JSON.parseObject(result);
                    if (jsonObject == null) {
                        retry();
                        return;
                    }
                    Integer code = jsonObject.getInteger("code");
                    // A missing code is null and goes to retry like any non-zero value.
                    if (code != null && code == 0) {
                        JSONObject dataObject = JSON.parseObject(jsonObject.getString("data"));
                        // Without a data object the stored soneid stays unchanged, yet the call
                        // still counts as success and ends the retry chain.
                        if (dataObject != null) {
                            String soneId = dataObject.getString("s_oneid");
                            EnvUtils.getInstance().setEnvInfo("soneid", soneId);
                            SpUtils.getInstance().saveStringWithApply(context, "oneId", "soneid", soneId);
                        }

                        // Resetting the count and clearing queued callbacks ends the chain, so a
                        // retry already posted cannot fire after this success.
                        RETRY_COUNT = 0;
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                        }
                        action("$event_device_fingerprint_request_end", "0", "客户端获取设备指纹结果成功");
                    } else {
                        retry();
                        action("$event_device_fingerprint_request_end", "1", "客户端获取设备指纹结果失败");
                    }
                } catch (Exception e) {
                    GSLogger.coreE("oneid parse response failed: %s", e.getMessage());
                    retry();
                }

            }

            @Override
            public void onFailure(String tag, String msg) {
                GSLogger.coreE("oneid request failed: %s", msg);
                retry();
                action("$event_device_fingerprint_request_end", "1", "客户端获取设备指纹结果：" + msg);
            }
        });
    }

    private void retry() {
        if (RETRY_COUNT >= 30) {
            GSLogger.coreD("retry is 30 times");
            return;
        }
        RETRY_COUNT++;
        // nextInt(11) gives 0 to 10 and values below 5 are raised by 5, so the delay is 5 to 10
        // seconds: 3 becomes 8, 7 stays 7, and 5 to 9 are each twice as likely as 10. After 30
        // retries without a code-0 reply nothing more is scheduled.
        int delayTime = random.nextInt(11);
        if (delayTime < 5) {
            delayTime += 5;
        }
        GSLogger.coreD("retry time is %d, delayTime %ds", RETRY_COUNT, delayTime);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                GSLogger.coreD("retry getSoneIDFromServer");
                getSoneIDFromServer();
            }
        }, delayTime * 1000);
    }

    /**
     * Reflects on ActivityThread.currentApplication; any exception, or a result that is not an
     * Application, yields null.
     */
    public static Application getApplicationByReflection(){
        try {
            // 通过反射调用 ActivityThread.currentApplication() 获取当前 Application
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Method currentApplicationMethod = activityThreadClass.getMethod("currentApplication");
            Object app=currentApplicationMethod.invoke(null);
            if (app instanceof Application){
               return (Application) app;
            }

        }catch (Exception e){

        }
        return null;
    }


    /**
     * Returns the cached context if set; otherwise fills it from the reflected Application under a
     * class-level lock, leaving it null when that lookup fails.
     */
    public Context getSafeContext(){
        if (context != null) return context;
        synchronized (OneIdHelper.class) {
            if (context == null) {

                Application application = getApplicationByReflection();
                if (application != null) {
                    context = application.getApplicationContext();
                } else {
                    context = null;
                }
            }
        }

        return context;
    }

    /**
     * Prefers the Application held by GSUtils and falls back to getSafeContext; the result is
     * cached in the context field, so later calls skip both lookups.
     */
    public Context getContext(){
        if (context == null) {

            synchronized (this) {
                if (context == null) {
                    Application application = GSUtils.getInstance().getApplication();
                    if (application != null) {
                        context = application;
                    } else {
                        context = getSafeContext();
                    }
                }
            }
        }

        return context;
    }

    /**
     * Reads from the SpUtils store rather than the env: coneid is always present, possibly empty,
     * while soneid is added only when non-empty. Without a context an empty map is returned.
     */
    public Map<String, String> getOneId(){
        context = getContext();
        if (context == null) {
            GSLogger.coreE("getOneId aborted: context is null");
            return new HashMap<>();
        }

        Map<String, String> oneid = new HashMap<>();
        String soneid = SpUtils.getInstance().getString(context, "oneId","soneid","");
        String coneId = SpUtils.getInstance().getString(context, "oneId","coneid","");
        oneid.put("coneid", coneId);

        if(!TextUtils.isEmpty(soneid)){
            oneid.put("soneid", soneid);
        }
        return oneid;
    }

    private void addParams(JSONObject jsonObject) {
        context = getContext();
        if (context == null) {
            GSLogger.coreE("addParams aborted: context is null");
            return;
        }
        String coneid = EnvUtils.getInstance().getStringFromEnv("coneid", "");
        String androidID = EnvUtils.getInstance().getStringFromEnv("android_id", "");
        String installationTime = EnvUtils.getInstance().getStringFromEnv("installation_time", "");
        String oaid1 = SpUtils.getInstance().getString(context, "oneId", "one_oaid", "");
        String gaid1 = SpUtils.getInstance().getString(context, "oneId", "one_gaid", "");
        if (TextUtils.isEmpty(oaid1)) {
           oaid1 = EnvUtils.getInstance().getStringFromEnv("oaid", "");
        }
        if (TextUtils.isEmpty(gaid1)) {
           gaid1 = EnvUtils.getInstance().getStringFromEnv("gaid", "");
        }
        // Saved before the request is sent, so initOneId compares against the last attempt whether
        // or not it succeeded.
        String lastRequestInfo = buildRequestFingerprint(androidID, oaid1, installationTime, gaid1);
        SpUtils.getInstance().saveStringWithApply(context, "oneId","oneid_last_request_info", lastRequestInfo);
        jsonObject.put("android_id", androidID);
        jsonObject.put("oaid", oaid1);
        jsonObject.put("install_time", installationTime);
        jsonObject.put("gaid", gaid1);
        jsonObject.put("c_oneid", coneid);
        // type is 1 for mainland packages and 3 otherwise.
        jsonObject.put("type",PackUtils.getInstance().isMainland() ? 1 : 3);
        jsonObject.put("country", EnvUtils.getInstance().getStringFromEnv("country", ""));
        jsonObject.put("language", EnvUtils.getInstance().getStringFromEnv("language", ""));
        jsonObject.put("os_version", EnvUtils.getInstance().getStringFromEnv("os_version", ""));
        jsonObject.put("device_model", EnvUtils.getInstance().getStringFromEnv("device_model", ""));
        jsonObject.put("memory_total", EnvUtils.getInstance().getStringFromEnv("memory_total", ""));
        jsonObject.put("mobile_storage_total", EnvUtils.getInstance().getStringFromEnv("mobile_storage_total", ""));
        jsonObject.put("timezone", EnvUtils.getInstance().getStringFromEnv("timezone", ""));
        jsonObject.put("rom_info", EnvUtils.getInstance().getStringFromEnv("manufacturer", "").toLowerCase());
        jsonObject.put("base_band", EnvUtils.getInstance().getStringFromEnv("system_version", ""));
        jsonObject.put("build_id", EnvUtils.getInstance().getStringFromEnv("build_id", ""));
        jsonObject.put("kern_update_time", EnvUtils.getInstance().getStringFromEnv("kern_update_time", ""));
        jsonObject.put("app_id", PackUtils.getInstance().getCommonAppId());
        jsonObject.put("version", ONEID_VERSION);

        jsonObject.put("is_vpn", EnvPool.getInstance().getStringEnv("vpn", ""));
        jsonObject.put("is_emulator", EnvUtils.getInstance().getStringFromEnv("is_emulator", ""));
        jsonObject.put("is_root", EnvUtils.getInstance().getStringFromEnv("root", ""));

        // The signature input is every parameter sorted by key and joined as key=value with no
        // separator, followed by the secret; for example {b:2, a:1} gives a=1b=2 plus the secret.
        // sign is added afterwards, so it is not part of its own hash, and any parameter added
        // below this block would not be signed.
        List<String> arryKey = new ArrayList<>(jsonObject.keySet());
        Collections.sort(arryKey);
        StringBuilder stringBuilder = new StringBuilder();
        for (String key : arryKey) {
            stringBuilder.append(key);
            stringBuilder.append("=");
            stringBuilder.append(jsonObject.get(key));
        }
        String secret = getOneIdSecret();
        stringBuilder.append(secret != null ? secret : "");
        jsonObject.put("sign", EncryptUtils.sha512(stringBuilder.toString()));

    }

    public void createConeID(Context context) {
        if (context == null) {
            GSLogger.coreE("createConeID aborted: context is null");
            return;
        }
        // Caches the application context for the other methods of this singleton.
        this.context = context.getApplicationContext();
        coneid = SpUtils.getInstance().getString(context, "oneId", "coneid", "");
        if (TextUtils.isEmpty(coneid)) {
            StringBuilder builder = new StringBuilder();
            Random random = new Random();
            // 生成16个16进制字符
            for (int i = 0; i < 16; i++) {
                builder.append(Integer.toHexString(random.nextInt(16)));
            }
            String md5sg = EncryptUtils.string2md5(builder.toString());

            // Characters 8 through 23 of the lowercased digest form a 16-character id; if the
            // digest is empty or shorter than 24, the first 16 hex digits of a random UUID are
            // used instead.
            if (!TextUtils.isEmpty(md5sg) && md5sg.length() >= 24) {
                coneid = md5sg.toLowerCase().substring(8, 24);
            } else {
                coneid = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            }
            // 进行保存
            SpUtils.getInstance().saveStringWithApply(context, "oneId", "coneid", coneid);
        }
        // Runs whether the id was just generated or read from storage, so the env reflects the
        // persisted coneid.
        EnvUtils.getInstance().setEnvInfo("coneid", coneid);
    }

    // 客户端预埋上报
    public void reportConeID(Context context) {
        if (context == null) {
            GSLogger.coreE("reportConeID aborted: context is null");
            return;
        }
        this.context = context.getApplicationContext();
        // Ensures coneid is set before it is passed to OneIdPreInit.
        createConeID(this.context);
        OneIdPreInit.getInstance().reportPreEvent(this.context, coneid);
    }

    private void action(String eventName, String status, String msg) {
        try {
            GSLogger.coreD("soneid action report, eventName=%s, message=%s", eventName, msg);
            Map<String, String> properties = new HashMap<>();
            properties.put("$event_message", msg);
            properties.put("$event_status", status);
            // Reflection sends the event through GSAction.getInstance().channelEvent when that
            // class is present; catching Throwable keeps any reporting failure, including a
            // missing class, out of the oneid flow. Status 0 marks success and 1 failure.
            ReflectUtils.reflect("com.gs.sdk.plugin.GSAction").method("getInstance")
                    .method("channelEvent", "base", eventName, properties);
        } catch (Throwable e) {
            GSLogger.coreD("soneid action report error: %s", e.getMessage());
        }
    }

}
