/*
 * Central singleton that ties the host app, its activities and the plugin singletons together.
 * onAppAttachBaseContext must run first: it loads the packaged parameters into developParams,
 * reflects the proxy class names into applicationListeners, and the other application hooks then
 * forward to those listeners. Activity lifecycle callbacks keep a live Activity in context and
 * track foreground state. initSDK resolves the privacy agreement step, whose success result
 * re-enters onSuccessListenerResult and starts doInit. doInit initializes each plugin on the main
 * thread and environment info on a worker thread. Results from any plugin flow through
 * onSuccessListenerResult/onFailListenerResult, which post them to every registered ISDKListener
 * on the main thread.
 */
package com.gs.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;

import com.gs.sdk.base.IActivityCallback;
import com.gs.sdk.base.ISDKListener;
import com.gs.sdk.base.OnGSListener;
import com.gs.sdk.params.UTResult;
import com.gs.sdk.plugin.GSAction;
import com.gs.sdk.plugin.GSAds;
import com.gs.sdk.plugin.GSAgreement;
import com.gs.sdk.plugin.GSAnalytics;
import com.gs.sdk.plugin.GSAntiAddiction;
import com.gs.sdk.plugin.GSCps;
import com.gs.sdk.plugin.GSCrash;
import com.gs.sdk.plugin.GSCrop;
import com.gs.sdk.plugin.GSCustomer;
import com.gs.sdk.plugin.GSEvaluate;
import com.gs.sdk.plugin.GSNetwork;
import com.gs.sdk.plugin.GSOpenServer;
import com.gs.sdk.plugin.GSPay;
import com.gs.sdk.plugin.GSPerformance;
import com.gs.sdk.plugin.GSPermission;
import com.gs.sdk.plugin.GSPush;
import com.gs.sdk.plugin.GSShare;
import com.gs.sdk.plugin.GSSpecialPay;
import com.gs.sdk.plugin.GSTranslate;
import com.gs.sdk.plugin.GSUser;
import com.gs.sdk.plugin.PluginFactory;
import com.gs.sdk.plugin.wrapper.GSWrapperTools;
import com.gs.sdk.utils.GSActivityUtils;
import com.gs.sdk.utils.GSCheckResult;
import com.gs.sdk.utils.LogUtils;
import com.gs.sdk.utils.ReflectUtils;
import com.gs.sdk.utils.Utils;
import com.fenletix.core.util.GSUtils;
import com.fenletix.core.util.dev.SDKParams;
import com.fenletix.core.util.env.oneid.OneIdHelper;
import com.fenletix.core.util.env.utils.EnvUtils;
import com.fenletix.core.util.env.utils.callback.EnvCallback;
import com.fenletix.core.util.env.utils.callback.RefreshCallback;
import com.alibaba.fastjson.JSON;
import com.fenletix.core.util.log.GSLogger;
import com.fenletix.core.util.pack.PackUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Process-wide hub reached through getInstance; the constructor also registers this object among
 * its own listeners.
 */
public class FENLETIX extends FENLETIXReflection {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static FENLETIX instance;

    public static FENLETIX getInstance() {
        if (instance == null) {
            instance = new FENLETIX();
        }
        return instance;
    }

    /**
     * A non-empty packaged "gs_common_version" wins; an empty or missing value falls back to
     * Constants.FENLETIX_VERSION.
     */
    public String getGSVersion() {  //gssdk版本
        String version = PackUtils.getInstance().getSDKParams().getString("gs_common_version", "");
        if (!TextUtils.isEmpty(version)) {
            return version;
        }
        return Constants.FENLETIX_VERSION;
    }

    /**
     * Started-minus-stopped activity count, excluding stops caused by configuration changes;
     * reaching zero or below marks the app as background.
     */
    private int mForegroundCount = 0;
    /**
     * Goes negative when an activity stops for a configuration change, and the next start repays
     * it instead of counting as foreground. Example: on rotation, stop gives -1 and the recreated
     * start brings it back to 0, so mForegroundCount is unchanged.
     */
    private int mConfigCount = 0;
    /**
     * Starts false, so the app counts as foreground until an activity stops; only
     * onActivityResumed clears it again.
     */
    private boolean isBackground;

    /**
     * Overwritten by every initSDK call.
     */
    private FENLETIXEnvironmentMode environmentMode = FENLETIXEnvironmentMode.PRODUCTION;// 判断初始化的环境。测试环境/生产环境

    public boolean isRelease() { // 判断是否为正式线上环境
        return false;
    }

    /**
     * A null mode, for example one passed into initSDK, is replaced here by SANDBOX and kept.
     */
    public FENLETIXEnvironmentMode getEnvironmentMode() { // 获取初始化环境。测试环境/生产环境
        if (environmentMode == null) {
            environmentMode = FENLETIXEnvironmentMode.SANDBOX;
        }
        return environmentMode;
    }

    /**
     * Null until onAppAttachBaseContext loads it; until then every getter below falls back to its
     * default.
     */
    private SDKParams developParams;

    public SDKParams getDevelopParams() { // 获取包内参数
        return developParams;
    }

    private Application application;

    public Application getApp() {
        return this.application;
    }
    private static final Object LOCK = new Object();

    private static Executor executor;

    /**
     * Picks AsyncTask.THREAD_POOL_EXECUTOR lazily under LOCK, so concurrent first callers get the
     * same instance.
     */
    public static Executor getExecutor() {
        synchronized (LOCK) {
            if (executor == null) {
                executor = AsyncTask.THREAD_POOL_EXECUTOR;
            }
            return executor;
        }
    }

    /**
     * Needs application to be set first, which onAppCreateAll does just before calling this; each
     * call registers one more set of callbacks.
     */
    public void setApplication() {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // Every newly created activity becomes the top activity and may replace a dead cached
            // context.
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                GSActivityUtils.setTopActivity(activity);
                cacheActivityIfNeeded(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // While the app is in the background, a start does not change the top activity;
                // the following resume does.
                if (!isBackground) {
                    GSActivityUtils.setTopActivity(activity);
                }
                cacheActivityIfNeeded(activity);
                if (mConfigCount < 0) {
                    ++mConfigCount;
                } else {
                    ++mForegroundCount;
                }
            }

            // Reports foreground only for activities of the same class as the cached context, then
            // leaves background state.
            @Override
            public void onActivityResumed(Activity activity) {
                GSActivityUtils.setTopActivity(activity);
                cacheActivityIfNeeded(activity);
                if (isHostActivity(activity)) {
                    reportLifecycleAction("event_init_fenletix_monitor_foreground");
                }
                if (isBackground) {
                    isBackground = false;
                }
            }

            // Pause events are reported only for activities of the same class as the cached
            // context.
            @Override
            public void onActivityPaused(Activity activity) {
                if (isHostActivity(activity)) {
                    reportLifecycleAction("event_init_fenletix_monitor_background");
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Stops caused by a configuration change are booked to mConfigCount, so rotation
                // does not flip the app to background.
                if (activity.isChangingConfigurations()) {
                    --mConfigCount;
                } else {
                    --mForegroundCount;
                    if (mForegroundCount <= 0) {
                        isBackground = true;
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            // When the cached context itself is destroyed, it is swapped for the current top
            // activity, which may be null.
            @Override
            public void onActivityDestroyed(Activity activity) {
                GSActivityUtils.removeActivity(activity);
                if (activity == context) {
                    context = GSActivityUtils.getTopActivity();
                }
            }
        });
    }

    public boolean isAppForeground() {
        return !isBackground;
    }

    /**
     * Keeps the first live activity; a newer one replaces it only when the cached one is null or
     * no longer alive.
     */
    private void cacheActivityIfNeeded(Activity activity) {
        if (activity == null) {
            return;
        }
        if (context == null || !GSActivityUtils.isActivityAlive(context)) {
            context = activity;
        }
    }

    /**
     * Compares canonical class names, not instances, so a recreated copy of the same activity
     * still matches.
     */
    private boolean isHostActivity(Activity activity) {
        Activity current = getContext();
        return current != null && activity != null
                && TextUtils.equals(current.getClass().getCanonicalName(), activity.getClass().getCanonicalName());
    }

    /**
     * Reuses the shared actionMap, clearing it on each call, so the same map object is passed to
     * every lifecycle event. Status is "0" and the response carries empty code, msg and data.
     */
    private void reportLifecycleAction(String eventId) {
        if (actionMap == null) {
            actionMap = new HashMap<>();
        }
        actionMap.clear();
        actionMap.put("$event_status", "0");
        Map<String, Object> eventResp = new HashMap<>();
        eventResp.put("code", "");
        eventResp.put("msg", "");
        eventResp.put("data", new HashMap<>());
        actionMap.put("$event_resp", JSON.toJSON(eventResp));
        actionEvent("base", eventId, actionMap);
    }

    private Activity context;

    /**
     * Returns the cached activity while it is alive, otherwise the top activity, which is cached
     * when non-null. With no top activity the old cached value, alive or not, is returned.
     */
    public Activity getContext() {
        if (GSActivityUtils.isActivityAlive(context)) {
            return context;
        }
        Activity temp = GSActivityUtils.getTopActivity();
        if (temp != null) {
            context = temp;
        }
        return context;
    }

    public void setContext(Activity ctx) {
        this.context = ctx;
    }

    private final List<ISDKListener> listeners = new ArrayList<>(1);

    /**
     * At most one listener per runtime class is kept: any existing listener of the same class is
     * removed before the new one is appended. The listener must be non-null, because its class is
     * read.
     */
    public void addSDKListener(ISDKListener listener) {
        Iterator<ISDKListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            final ISDKListener item = iterator.next();
            if (item.getClass().getName().equals(listener.getClass().getName())) {
                LogUtils.d("[dispatch] duplicate listener, remove old one");
                iterator.remove();
            }
        }
        listeners.add(listener);
    }

    /**
     * Skips null and the identical instance already registered; a different instance of a
     * registered class replaces the old one.
     */
    public void setSDKListener(ISDKListener listener) {
        if (!listeners.contains(listener) && listener != null) {
            addSDKListener(listener);
        }
    }

    /**
     * Returns the live list, so changes made by a caller affect later dispatches.
     */
    public List<ISDKListener> getAllListeners() {
        return listeners;
    }

    private final List<IActivityCallback> activityCallbacks = new ArrayList<>(1);

    /**
     * Deduplicated only by contains(), so two instances of the same class can both be registered;
     * null is ignored.
     */
    public void setActivityCallback(IActivityCallback listener) {
        if (activityCallbacks.contains(listener)) {
            return;
        }
        if (listener != null) {
            activityCallbacks.add(listener);
        }
    }

    /**
     * Blank values give null. Every trailing slash is stripped, for example "a/b//" becomes "a/b",
     * so callers can append paths starting with "/".
     */
    public String getGSServerURL() {
        if (developParams != null && developParams.contains("GS_SERVER_URL")) {
            String serverURL = developParams.getString("GS_SERVER_URL", "");
            if (serverURL != null && serverURL.trim().length() != 0) {
                while (serverURL.endsWith("/")) {
                    serverURL = serverURL.substring(0, serverURL.length() - 1);
                }
                return serverURL;
            }
        }
        return null;
    }

    /**
     * Each entry of the JSON array is trimmed of trailing slashes in order. A single blank entry
     * makes the whole result null rather than being skipped; for example ["a/", "b"] gives ["a",
     * "b"], while ["a", ""] gives null.
     */
    public List<String> getGSSubServerURL() {
        if (developParams != null && developParams.contains("GS_SERVER_SUB_URL")) {
            LinkedList<String> items = JSON.parseObject(developParams.getString("GS_SERVER_SUB_URL", ""), LinkedList.class);
            List<String> list1 = new ArrayList<>();
            for (String serverURL : items) {
                if (serverURL == null || serverURL.trim().length() == 0) {
                    return null;
                }
                while (serverURL.endsWith("/")) {
                    serverURL = serverURL.substring(0, serverURL.length() - 1);
                }
                list1.add(serverURL);
            }
            return list1;
        }
        return null;
    }

    /**
     * An explicit GS_AUTH_URL is returned exactly as stored; otherwise "/v2/login" is appended to
     * the slash-trimmed server URL. Without developParams or a server URL the result is null.
     */
    public String getAuthURL() {
        if (developParams == null) {
            return null;
        }
        if (developParams.contains("GS_AUTH_URL")) {
            return developParams.getString("GS_AUTH_URL", "");
        }
        String serverURL = getGSServerURL();
        if (serverURL == null) {
            return null;
        }
        return serverURL + "/v2/login";
    }

    /**
     * Same trimming and blank-to-null rules as getGSServerURL, applied to the admin key.
     */
    public String getSDKAdminServerURL() {
        if (developParams != null && developParams.contains("GS_ADMIN_SERVER_URL")) {
            String serverURL = developParams.getString("GS_ADMIN_SERVER_URL", "");
            if (serverURL != null && serverURL.trim().length() != 0) {
                while (serverURL.endsWith("/")) {
                    serverURL = serverURL.substring(0, serverURL.length() - 1);
                }
                return serverURL;
            }
        }
        return null;
    }

    /**
     * Same precedence as getAuthURL: an explicit GS_ORDER_URL first, otherwise the server URL plus
     * "/v2/createOrder".
     */
    public String getOrderURL() {
        if (developParams == null) {
            return null;
        }
        if (developParams.contains("GS_ORDER_URL")) {
            return developParams.getString("GS_ORDER_URL", "");
        }
        String serverURL = getGSServerURL();
        if (serverURL == null) {
            return null;
        }
        return serverURL + "/v2/createOrder";
    }

    @Deprecated
    public String getSubChannel() {
        if (developParams != null && developParams.contains("GS_Sub_Channel")) {
            return developParams.getString("GS_Sub_Channel", "");
        }
        return "0";
    }

    // 分包id
    public String getAdChannel() {
        // Read from the environment info held by EnvUtils; empty when no "cpsid" is present.
        return EnvUtils.getInstance().getStringFromEnv("cpsid", "");
    }

    public String getHumeChannel() {
        return GSCps.getInstance().getCpsID();
    }

    public String getCurrChannel() {    // 包内渠道号
        if (developParams != null && developParams.contains("GS_Channel")) {
            return developParams.getString("GS_Channel", "");
        }
        return "0";
    }

    public String getChannelVersion() { // 包内渠道版本信息
        if (developParams != null && developParams.contains("channel_version")) {
            return developParams.getString("channel_version", "");
        }
        return "1.0.0";
    }

    public String getChannelName() {    // 包内渠道名称
        if (developParams != null && developParams.contains("channel_name")) {
            return developParams.getString("channel_name", "");
        }
        return "FENLETIX";
    }

    /**
     * Falls back to getCurrChannel, so the result is "0" when neither key is packaged.
     */
    public String getChannelStoreId() { // 包内渠道所属应用商店id
        if (developParams != null && developParams.contains("GS_Store_Channel")) {
            return developParams.getString("GS_Store_Channel", "");
        }
        return getCurrChannel();
    }

    public String getAppID() {  // 游戏id
        if (developParams != null && developParams.contains("GS_APPID")) {
            return developParams.getString("GS_APPID", "");
        }
        return "0";
    }

    /**
     * Falls back to getAppID, and so to "0" when neither key is packaged.
     */
    public String getCommonAppId() {
        if (developParams != null && developParams.contains("GS_COMMON_APPID")) {
            return developParams.getString("GS_COMMON_APPID", "");
        }
        return getAppID();
    }

    public String getAppKey() { // 游戏appkey
        if (developParams != null && developParams.contains("GS_APPKEY")) {
            return developParams.getString("GS_APPKEY", "");
        }
        return "";
    }

    public String getDeviceId() {   // 设备id
        return Utils.getDeviceId();
    }

    public String getAppVersion() { // 游戏版本号
        return Utils.getAppVersion();
    }

    public String getAndroidID() {  // 安卓id
        return EnvUtils.getInstance().getStringFromEnv("android_id", "");
    }

    public String getGaID() {
        return EnvUtils.getInstance().getStringFromEnv("gaid", "");
    }

    public String getAppInstallTime() { // 应用安装时间
        return Utils.getAppInstallTime();
    }

    /**
     * Requires a top activity to exist; the package name is read from it.
     */
    public String getBundleID() {  // 应用包名
        return GSActivityUtils.getTopActivity().getPackageName();
    }

    public String getPlatformID() { // 包内应用平台id
        if (developParams != null && developParams.contains("GS_PlatformID")) {
            return developParams.getString("GS_PlatformID", "");
        }
        return "";
    }

    /**
     * Plain concatenation: an empty PlatformID with channel "0" gives "0".
     */
    public String getAdCode() {
        return getPlatformID() + getCurrChannel(); //包内手机平台id+渠道信息
    }

    /**
     * Maps keys to application proxy class names supplied by PluginFactory; filled in
     * onAppAttachBaseContext.
     */
    private Map<String, String> applicationProxy;
    private final List<IApplicationListener> applicationListeners = new ArrayList<>(2);

    /**
     * Relies on onAppAttachBaseContext having filled applicationListeners. The cps id is handed to
     * GSUtils only after initWithApplication.
     */
    public void onAppCreate(Application app) {
        application = app;
        GSUtils.getInstance().initWithApplication(app);
        LogUtils.dF("[init] final cpsId: %s", GSCps.getInstance().getCpsID());
        GSUtils.getInstance().setCpsId(GSCps.getInstance().getCpsID());
        for (IApplicationListener listener : applicationListeners) {
            listener.onProxyCreate(app);
        }
    }

    /**
     * Registers the activity lifecycle tracking and notifies only the listeners that also
     * implement IFullApplicationListener.
     */
    public void onAppCreateAll(Application app) {
        application = app;
        setApplication();
        for (IApplicationListener listener : applicationListeners) {
            if (listener instanceof IFullApplicationListener) {
                ((IFullApplicationListener) listener).onProxyCreateAll();
            }
        }
    }

    /**
     * The log level is set first, from the system property "debug.<package name>". The listener
     * list is then cleared, so a repeated call does not duplicate proxies. Parameters and the
     * proxy map are read before loadSdk, and proxies are created only after the SDK files are
     * loaded.
     */
    public void onAppAttachBaseContext(Application app, Context base) {
        application = app;
        GSLogger.setSdkVersion(PackUtils.getInstance().getCoreVersion(app));
        String level = setLogLevel("debug." + app.getPackageName());
        LogUtils.dF("[init] log level: %s", level);

        applicationListeners.clear();
        developParams = PluginFactory.getInstance().getSDKParams(app);  //公共参数 appID appKey PlatformID
        applicationProxy = PluginFactory.getInstance().getApplicationProxy();
        PluginFactory.getInstance().loadSdk(app); //加载接入文件

        // Entries with empty class names are skipped, and classes that fail to load come back null
        // and are dropped; the order of the map's keys sets the order of notification.
        for (String key : applicationProxy.keySet()) {
            if (!TextUtils.isEmpty(applicationProxy.get(key))) {
                IApplicationListener appListener = newApplicationInstance(app, applicationProxy.get(key));
                if (appListener != null) {
                    applicationListeners.add(appListener);
                }
            }
        }
        for (IApplicationListener listener : applicationListeners) {
            listener.onProxyAttachBaseContext(app, base);
        }
    }

    public void onAppConfigurationChanged(Application app, Configuration newConfig) {
        for (IApplicationListener listener : applicationListeners) {
            listener.onProxyConfigurationChanged(newConfig);
        }
    }

    public void onTerminate() {
        for (IApplicationListener listener : applicationListeners) {
            listener.onProxyTerminate();
        }
    }

    /**
     * Records the event, logs the masked result and reports timing, then runs the method-specific
     * follow-ups. Listener callbacks are posted, so they run after this method returns.
     */
    public void onSuccessListenerResult(final int code, final String method, final Object result) {
        GSEvent.getInstance().event(code, method);
        LogUtils.callbackSuccess(method);
        LogUtils.dF("[dispatch] dispatch success result to %d listeners, result: %s", listeners.size(), LogUtils.encryptSensitive(String.valueOf(result)));
        LogUtils.dF("[dispatch] onSuccessListenerResult, code: %d, method: %s", code, method);

        // 性能检测
        GSPerformance.getInstance().onCallBack("platform", method, String.valueOf(result));

        // doInit runs before hasAgreement is cleared, so it sees the earlier value; if that is
        // true, the call only stores context and a fresh actionMap and skips plugin
        // initialization.
        if (method.equals("method_agreement")) {
            doInit(context);
            hasAgreement = false;
        }
        // Once a method_init success arrives with code 18, init() short-circuits and answers with
        // code 18 itself.
        if (method.equals("method_init") && code == 18) {
            isInitialization = true;
        }
        
        // Each listener, including this instance, gets its own main-thread post, in registration
        // order.
        for (final ISDKListener listener : listeners) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(code, method, result);
                }
            });
        }

        // Any method_login success is reported as status "0" whatever the code; the analytics
        // login below needs code 0.
        if (method.equals("method_login")) {
            this.actionLoginGsApi("0", String.valueOf(result));
        }
        // A second auth result within 500 ms of the last accepted one returns here without
        // checking the result.
        if (method.equals("method_auth_user")) {
            if (isFastDoubleClick()) {
                LogUtils.d("[dispatch] duplicate checkAuthResult trigger");
                return;
            }
            GSCheckResult.getInstance().checkAuthResult(result.toString(),null);
        }

        if (method.equals("method_login") && code == 0) { // 登录
            loginSuccess(result);
        }
    }

    private long lastClickTime = 0;

    /**
     * Returns true when the last accepted call was 1 to 499 ms ago, and does not move the
     * timestamp in that case. Example: calls at 1000, 1300 and 1600 ms are accepted, rejected and
     * accepted, since 1600 is 600 ms after 1000. A difference of 0 counts as accepted. The state
     * is shared by all callers.
     */
    public boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long diff = time - lastClickTime;
        if (0 < diff && diff < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * Runs the getprop shell command and applies the first output line case-insensitively: lv.e,
     * lv.d, lv.v or lv.w, with anything else, null included, giving DEBUG. The returned string is
     * the raw line read, so it can differ from the level applied; only an IOException resets it to
     * "lv.d".
     */
    public String setLogLevel(String targetStr) {
        String level = "lv.d";
        try {
            Process process = Runtime.getRuntime().exec("getprop " + targetStr);
            InputStreamReader ir = new InputStreamReader(process.getInputStream());
            BufferedReader input = new BufferedReader(ir);
            level = input.readLine();
            if ("lv.e".equalsIgnoreCase(level)) {
                GSLogger.setLogLevel(Log.ERROR);
            } else if ("lv.d".equalsIgnoreCase(level)) {
                GSLogger.setLogLevel(Log.DEBUG);
            } else if ("lv.v".equalsIgnoreCase(level)) {
                GSLogger.setLogLevel(Log.VERBOSE);
            } else if ("lv.w".equalsIgnoreCase(level)) {
                GSLogger.setLogLevel(Log.WARN);
            } else {
                GSLogger.setLogLevel(Log.DEBUG);
            }
            input.close();
            process.destroy();
        } catch (IOException e) {
            level = "lv.d";
        }
        return level;
    }

    /**
     * The login payload is ignored; only the packaged channel is sent as "sdk_login".
     */
    private void loginSuccess(Object result) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("sdk_login", getInstance().getCurrChannel());
        GSAnalytics.getInstance().login(JSON.toJSONString(properties));
    }

    /**
     * The status serves as both the response code and $event_status, and msg carries the whole
     * result string.
     */
    private void actionLoginGsApi(String status, String msg) {
        Map<String, Object> event = new HashMap<>();
        Map<String, Object> eventResp = new HashMap<>();
        eventResp.put("code", status);
        eventResp.put("msg", msg);
        eventResp.put("data", new HashMap<>());
        event.put("$event_resp", JSON.toJSON(eventResp));
        event.put("$event_status", status);
        GSAction.getInstance().channelEvent("account", "event_login_gsapi", event);
    }

    /**
     * Mirrors the success path, without the event record or the agreement, init and auth handling;
     * a method_login failure is reported with status "1".
     */
    public void onFailListenerResult(final int code, final String method, final String result) {
        LogUtils.callbackFailed(method, GSLogger.safeFormat("code=%d", code));
        LogUtils.dF("[dispatch] dispatch failed result to %d listeners, result: %s", listeners.size(), LogUtils.encryptSensitive(result));

        GSPerformance.getInstance().onCallBack("platform", method, result);

        for (final ISDKListener listener : listeners) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    LogUtils.dF("[dispatch] dispatch failed result, code=%d, method=%s, listener=%s", code, method, listener);
                    listener.onFaile(code, method, result);
                }
            });
        }

        if (method.equals("method_login")) {
            this.actionLoginGsApi("1", result);
        }
    }

    /**
     * Only a failure to load the class is caught and turned into null. Exceptions thrown while
     * instantiating, or a class that does not implement IApplicationListener, propagate to
     * onAppAttachBaseContext.
     */
    private IApplicationListener newApplicationInstance(Application app, String name) {
        if (name == null || Utils.isNullOrEmpty(name)) {
            return null;
        }
        ReflectUtils reflectUtils;
        try {
            reflectUtils = ReflectUtils.reflect(name);
        } catch (Exception e) {
            LogUtils.dF("[init] load Application proxy class failed: %s", name);
            return null;
        }
        return (IApplicationListener) reflectUtils.newInstance().get();
    }

    /**
     * This and the following activity hooks forward the call to each registered IActivityCallback
     * in registration order.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (activityCallbacks != null) {
            for (IActivityCallback activityCallback : activityCallbacks) {
                activityCallback.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public void onBackPressed() {
        if (activityCallbacks != null) {
            for (IActivityCallback activityCallback : activityCallbacks) {
                activityCallback.onBackPressed();
            }
        }
    }

    public void onCreate() {
        if (activityCallbacks != null) {
            for (IActivityCallback activityCallback : activityCallbacks) {
                activityCallback.onCreate();
            }
        }
    }

    public void onStart() {
        if (activityCallbacks != null) {
            for (IActivityCallback activityCallback : activityCallbacks) {
                activityCallback.onStart();
            }
        }
    }

    public void onPause() {
        if (activityCallbacks != null) {
            for (IActivityCallback activityCallback : activityCallbacks) {
                activityCallback.onPause();
            }
        }
    }

    public void onResume() {
        if (activityCallbacks != null) {
            for (IActivityCallback activityCallback : activityCallbacks) {
                activityCallback.onResume();
            }
        }
    }

    public void onNewIntent(Intent intent) {
        if (activityCallbacks != null) {
            for (IActivityCallback activityCallback : activityCallbacks) {
                activityCallback.onNewIntent(intent);
            }
        }
    }

    public void onStop() {
        if (activityCallbacks != null) {
            for (IActivityCallback activityCallback : activityCallbacks) {
                activityCallback.onStop();
            }
        }
    }

    public void onDestroy() {
        if (activityCallbacks != null) {
            for (IActivityCallback activityCallback : activityCallbacks) {
                activityCallback.onDestroy();
            }
        }
    }

    public void onRestart() {
        if (activityCallbacks != null) {
            for (IActivityCallback activityCallback : activityCallbacks) {
                activityCallback.onRestart();
            }
        }
    }

    public void dispatchTouchEvent(MotionEvent ev) {
        if (activityCallbacks != null) {
            for (IActivityCallback activityCallback : activityCallbacks) {
                activityCallback.dispatchTouchEvent(ev);
            }
        }
    }

    /**
     * Caches the given activity as context before forwarding, so context is set even before any
     * lifecycle callback fires.
     */
    public void attachBaseContext(Activity curr, Context newBase) {
        this.context = curr;
        if (activityCallbacks != null) {
            for (IActivityCallback activityCallback : activityCallbacks) {
                activityCallback.attachBaseContext(newBase);
            }
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (activityCallbacks != null) {
            for (IActivityCallback activityCallback : activityCallbacks) {
                activityCallback.onConfigurationChanged(newConfig);
            }
        }
    }

    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (activityCallbacks != null) {
            for (IActivityCallback activityCallback : activityCallbacks) {
                activityCallback.onRequestPermissionResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Shared scratch map: doInit replaces it, and reportLifecycleAction clears and refills it for
     * each event.
     */
    private Map<String, Object> actionMap;

    private FENLETIX() {
        // FENLETIX registers itself, so it receives every success and failure dispatched to outside
        // listeners.
        this.setSDKListener(this);
    }

    /**
     * Bound to the main looper when the instance is built and only ever reassigned non-null.
     * runOnMainThread therefore posts every time, even on the main thread, so the runnable runs
     * later.
     */
    private Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    public void runOnMainThread(Runnable runnable) {
        if (mainThreadHandler != null) {
            mainThreadHandler.post(runnable);
        } else if (context != null) {
            context.runOnUiThread(runnable);
        }
    }

    public void runOnMainThreadDelayed(Runnable runnable, long delayMillis) {
        if (mainThreadHandler == null) {
            mainThreadHandler = new Handler(Looper.getMainLooper());
        }
        mainThreadHandler.postDelayed(runnable, delayMillis);
    }

    /**
     * Stores the activity and mode first. Missing packaged parameters fail with code 19. Otherwise
     * the packaged flag "gs_agreement_privacy_manual_open" (default true) opens the agreement;
     * when it is false, an immediate code 29 method_agreement success makes
     * onSuccessListenerResult start doInit.
     */
    public void initSDK(Activity activity, FENLETIXEnvironmentMode environment) {
        context = activity;
        environmentMode = environment;
        SDKParams params = getDevelopParams();
        if (params == null) {
            FENLETIX.getInstance().onFailListenerResult(19, "method_init", "初始化失败，获取参数出错");
            return;
        }
        GSAgreement.getInstance().init();
        SDKParams sdkParams = PackUtils.getInstance().getSDKParams();
        if (sdkParams.getBoolean("gs_agreement_privacy_manual_open", true)) {
            GSAgreement.getInstance().openAgreement();
        } else {
            FENLETIX.getInstance().onSuccessListenerResult(29, "method_agreement", "不需要授权隐私协议");
        }
    }

    /**
     * 0 selects PRODUCTION and any other value SANDBOX; init() passes 1.
     */
    public void initSDK(Activity activity,int environment) {

        if (environment == 0) {
            environmentMode = FENLETIXEnvironmentMode.PRODUCTION;
        } else {

            environmentMode = FENLETIXEnvironmentMode.SANDBOX;
        }
        initSDK(activity, environmentMode);
    }

    public void initSDK(Activity activity) {
        initSDK(activity, FENLETIXEnvironmentMode.PRODUCTION);
    }

    /**
     * Forwards the delayed-init call to a fixed subset of plugins, in the order listed.
     */
    public void delayInitSDK() {
        LogUtils.d("[init] trigger delay init");
        GSPerformance.getInstance().delayInitSDK();
        GSUser.getInstance().delayInitSDK();
        GSPay.getInstance().delayInitSDK();
        GSAgreement.getInstance().delayInitSDK();
        GSAction.getInstance().delayInitSDK();
        GSAds.getInstance().delayInitSDK();
        GSAnalytics.getInstance().delayInitSDK();
        GSCrash.getInstance().delayInitSDK();
        GSCustomer.getInstance().delayInitSDK();
        GSSpecialPay.getInstance().delayInitSDK();
        GSShare.getInstance().delayInitSDK();
        GSTranslate.getInstance().delayInitSDK();
    }

    /**
     * context and a fresh actionMap are set even when hasAgreement makes the method return early.
     * Plugin initialization is posted to mainHandler, so it runs after the current main-thread
     * work.
     */
    private void doInit(final Activity context) {
        this.context = context;
        this.actionMap = new HashMap<>();
        if (hasAgreement) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Each plugin initializes in its own try block, so a failure is logged and the
                // next plugin still runs.
                try {
                    GSPerformance.getInstance().init();
                } catch (Exception e) {
                    actionEvent("性能检测组件初始化失败", e);
                }
                Map<String, Object> eventResp = new HashMap<>();
                eventResp.put("code", "");
                eventResp.put("msg", "");
                eventResp.put("data", new HashMap<String, Object>());

                // GSAction is initialized before the first event is sent through it, so the
                // "init_api_call" event can use it.
                try {
                    GSAction.getInstance().init();
                    Map<String, Object> event = new HashMap<>();
                    event.put("$event_resp", JSON.toJSON(eventResp));
                    event.put("$event_status", "0");
                    actionEvent("base", "event_init_fenletix_init_api_call", event);
                } catch (Exception e) {
                    actionEvent("行为日志组件初始化失败", e);
                }

                try {
                    LogUtils.d("[init] user plugin init start");
                    GSUser.getInstance().init();
                } catch (Exception e) {
                    actionEvent("用户组件初始化失败", e);
                }

                try {
                    GSNetwork.getInstance().init();
                } catch (Exception e) {
                    actionEvent("网络组件初始化失败", e);
                }

                try {
                    GSPay.getInstance().init();
                } catch (Exception e) {
                    actionEvent("支付组件初始化失败", e);
                }

                try {
                    GSAds.getInstance().init();
                } catch (Exception e) {
                    actionEvent("广告组件初始化失败", e);
                }

                try {
                    GSCps.getInstance().init();
                } catch (Exception e) {
                    actionEvent("分包组件初始化失败", e);
                }

                try {
                    GSAnalytics.getInstance().init();
                } catch (Exception e) {
                    actionEvent("数据统计组件初始化失败", e);
                }

                try {
                    GSCrash.getInstance().init();
                } catch (Exception e) {
                    actionEvent("崩溃日志统计组件初始化失败",e);
                }

                try {
                    GSCustomer.getInstance().init();
                } catch (Exception e) {
                    actionEvent("客服组件初始化失败", e);
                }

                try {
                    GSPermission.getInstance().init();
                } catch (Exception e) {
                    actionEvent("权限组件初始化失败", e);
                }

                try {
                    GSSpecialPay.getInstance().init();
                } catch (Exception e) {
                    actionEvent("支付扩展组件初始化失败", e);
                }

                try {
                    GSPush.getInstance().init();
                } catch (Exception e) {
                    actionEvent("客户端推送组件初始化失败",e);
                }

                try {
                    GSShare.getInstance().init();
                } catch (Exception e) {
                    actionEvent("分享组件初始化失败",e);
                }

                try {
                    GSEvaluate.getInstance().init();
                } catch (Exception e) {
                    actionEvent("积分组件初始化失败", e);
                }

                try {
                    GSTranslate.getInstance().init();
                } catch (Exception e) {
                    actionEvent("翻译组件初始化失败", e);
                }

                try {
                    GSCrop.getInstance().init();
                } catch (Exception e) {
                    actionEvent("截图组件初始化失败", e);
                }

                try {
                    GSOpenServer.getInstance().init();
                } catch (Exception e) {
                    actionEvent("开服系统组件初始化失败", e);
                }

                try {
                    GSAntiAddiction.getInstance().init();
                } catch (Exception e) {
                    actionEvent("防沉迷系统组件初始化失败",e);
                }

                LogUtils.d("[init] fenletix init finish");

                // Sent after every plugin has been tried, reusing the same empty response map as
                // the first event.
                Map<String, Object> event = new HashMap<>();
                event.put("$event_resp", JSON.toJSON(eventResp));
                event.put("$event_status", "0");
                actionEvent("base", "event_init_fenletix_init_api", event);
            }
        });

        // Environment setup runs on its own worker thread, in parallel with the plugin
        // initialization posted above. shutdown() still lets the submitted task finish, after
        // which the thread ends; the success callback does nothing.
        ExecutorService envExecutor = Executors.newSingleThreadExecutor();
        envExecutor.submit(new Runnable() {
            @Override
            public void run() {
                GSUtils.getInstance().initWithActivity(context, new EnvCallback() {
                    @Override
                    public void onSuccess() {
                    }
                });
            }
        });
        envExecutor.shutdown();

    }

    private boolean isOaidInit = false;

    /**
     * Only logs the message and the error details at warn level; nothing is sent to GSAction.
     */
    private void actionEvent(String e, Throwable tr) {
        LogUtils.w(e);
        LogUtils.w(FENLETIX.getInstance().printErrorInfo(tr));
    }

    private void actionEvent(String event_group, String event, Map<String, Object> data) {
        GSAction.getInstance().channelEvent(event_group, event, data);
    }

    /**
     * Logged in means the stored UTResult has a non-empty user id; with no stored result, an empty
     * UTResult is checked.
     */
    public boolean isLogin() {
        return !TextUtils.isEmpty(getInstance().getUtResult().getUserId());
    }

    private UTResult utResult;

    /**
     * When no result is stored, a new empty UTResult is returned on each call, so changes to it
     * are not kept.
     */
    public UTResult getUtResult() {
        return utResult == null ? new UTResult() : utResult;
    }

    /**
     * Unlike updateUtResult, this also tells GSUser that authentication succeeded.
     */
    public void setUtResult(UTResult result) {
        this.utResult = result;
        GSUser.getInstance().authSuccess();
    }

    public void updateUtResult(UTResult result) {
        this.utResult = result;
    }

    /**
     * Refreshes the cached map from OneIdHelper on every call; null becomes a new empty map.
     */
    public Map<String, String> getOneID() {
        oneId = OneIdHelper.getInstance().getOneId();
        return oneId==null?new HashMap<String, String>():oneId;
    }

    private Map<String,String> oneId;

    /**
     * super.init runs before the duplicate check. A first call starts initialization on the top
     * activity in SANDBOX mode, because 1 is passed as the environment.
     */
    @Override
    public void init(Map<String, Object> initParams, OnGSListener callback) {
        LogUtils.call("init");
        super.init(initParams, callback);
        if (isInitialization) {
            onSuccessListenerResult(18, "method_init", "重复初始化，返回成功");
            return;
        }
        initSDK(GSActivityUtils.getTopActivity(), 1);
    }

    private GSWrapperTools wrapperTools;

    /**
     * After the environment refresh succeeds, each deviceInfo value is turned into a string (null
     * becomes "null"). The map is passed to a new GSWrapperTools, which replaces the stored one.
     */
    public void getDeviceInfo() {
        EnvUtils.getInstance().refreshEnvInfo(getContext(), new RefreshCallback() {
            @Override
            public void onSuccess() {
                wrapperTools = new GSWrapperTools();
                Map<String, String> params = new HashMap<>();
                for (String key : deviceInfo.keySet()) {
                    params.put(key, String.valueOf(deviceInfo.get(key)));
                }
                wrapperTools.getDeviceInfo(params);
            }
        });
    }

    /**
     * Creates a new GSWrapperTools after the environment refresh succeeds, replacing the stored
     * one, and asks it for channel info.
     */
    public void getChannelInfo() {
        EnvUtils.getInstance().refreshEnvInfo(getContext(), new RefreshCallback() {
            @Override
            public void onSuccess() {
                wrapperTools = new GSWrapperTools();
                wrapperTools.getChannelInfo();
            }
        });
    }
}
