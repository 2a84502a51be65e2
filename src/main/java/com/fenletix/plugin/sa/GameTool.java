/*
 * Hooks the SDK application lifecycle to set up signature collection, performance monitoring,
 * network diagnostics and the safety-check modules. onProxyCreate registers an SDK listener,
 * attaches the performance module, installs activity lifecycle callbacks and registers the
 * netDiagnosis processor. Each created activity refreshes the shared sign, debugMode and md5
 * fields from GSLib. When the listener sees the init result (code 18, method_init), it reports
 * those fields two seconds later. A login_def result (code 10047) carries server config that
 * decides whether GSSafeCheckManager starts its safe module.
 */
package com.fenletix.plugin.sa;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;

import com.gs.sdk.FENLETIX;
import com.gs.sdk.IApplicationListener;
import com.gs.sdk.base.ISDKListener;
import com.gs.sdk.utils.GSActivityUtils;
import com.fenletix.core.util.env.pool.EnvPool;
import com.alibaba.fastjson.JSONObject;
import com.fenletix.core.util.log.GSLogger;
import com.fenletix.core.util.sp.SpUtils;
import com.fenletix.network.diagnostics.NetworkDiagnosisSDK;
import com.fenletix.network.diagnostics.wrapper.NetworkDiagnosticsMethodProcess;
import com.fenletix.performance.PerformanceManager;
import com.fenletix.performance.PerformanceProcessors;
import com.fenletix.performance.wrapper.PerformanceWrapper;
import com.fenletix.plugin.sa.utils.ActionUtils;
import com.fenletix.plugin.sa.utils.KeystoreVerifyUtils;

public class  GameTool implements IApplicationListener {


    private static final String TAG = "FENLETIX-Tools";
    /**
     * Written by onActivityCreated and read by the delayed runnable in setSDKInit; an empty string
     * means collection was skipped or failed.
     */
    private String sign  ="";
    private String md5 ="";
    private boolean debugMode = false;



    @Override
    public void onProxyCreate(Application application) {

        GSLogger.d(TAG, "进入获取签名代码中");
        setSDKInit();
        initPerformance(application);
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Without the native library all three values are reset, so values from an earlier
                // activity do not linger.
                if (!GSLib.isAvailable()) {
                    sign = "";
                    debugMode = false;
                    md5 = "";
                    GSLogger.w(TAG, "game native library unavailable, skip sign collection");
                    return;
                }
                try {
                    GSLib lib = new GSLib();
                    // Values are recomputed for every created activity, so the fields hold the
                    // most recent activity's results; null results become empty strings.
                    String signValue = lib.gameA(activity);
                    String md5Value = lib.gameC(activity, activity.getPackageName());
                    sign = signValue != null ? signValue : "";
                    debugMode = lib.gameB(activity);
                    md5 = md5Value != null ? md5Value : "";
                    GSLogger.d(TAG, "sign:" + sign + " \n debugMode:" + debugMode + "\n MD5:" + md5);

                } catch (Throwable e) {
                    // If any step fails, all three fields are reset together, so a partial update
                    // from the lines above is discarded.
                    sign = "";
                    debugMode = false;
                    md5 = "";
                    GSLogger.e(TAG, "collect sign info failed: " + e.getMessage());

                }

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

                // Matching is by simple class name only; the flag is set on resume and cleared
                // only on destroy, not on pause.
                if (activity != null && activity.getClass().getSimpleName().equals("NetworkDiagnosticsActivity")) {
                    NetworkDiagnosisSDK.getInstance().setNetworkDiagnosticsActivityShowing(true);
                }

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

                if (activity != null && activity.getClass().getSimpleName().equals("NetworkDiagnosticsActivity")) {
                    NetworkDiagnosisSDK.getInstance().setNetworkDiagnosticsActivityShowing(false);
                }
            }
        });

        addNetworkDiagnostics();
    }

    /**
     * 网络检测代码片断
     */
    private void addNetworkDiagnostics() {
        FENLETIX.getInstance().addProcessorForMethod("netDiagnosis", new NetworkDiagnosticsMethodProcess());
    }

    @Override
    public void onProxyAttachBaseContext(Application application, Context base) {

    }

    @Override
    public void onProxyConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onProxyTerminate() {

    }


    /**
     * 功能：SDK中关键监听函数。
     */
    private void setSDKInit() {
        FENLETIX.getInstance().setSDKListener(new ISDKListener() {
            @Override
            public void onSuccess(int code, String msg, Object object) {

                if (code == 18 && msg.equals("method_init")) {    //初始化成功
                    final String soneId = EnvPool.getInstance().getStringEnv("soneid", "");
                    // new Handler() binds to the calling thread's Looper, so this branch needs a
                    // thread that has one; the runnable fires 2000 ms later and reads sign,
                    // debugMode and md5 at that moment.
                    Handler handler = new Handler();
                    Runnable runnable = new Runnable() {
                        public void run() {
                            GSLogger.d(TAG, "soneId:" + soneId);
                            ActionUtils.sendAction(sign, debugMode, md5, "event_sf_sg_get");
                            try {
                                // Any Throwable from the simulator manager is logged and
                                // swallowed; the action sent on the line above is unaffected.
                                GSSafeCheckManager.getInstance().initSimulatorManager(GSActivityUtils.getTopActivity());
                            } catch (Throwable e) {
                                GSLogger.d(TAG, "模拟器检测失败：" + FENLETIX.getInstance().printErrorInfo(e));
                            }
                        }
                    };
                    handler.postDelayed(runnable, 2000);
                    // Runs at once, without waiting for the 2-second delay above.
                    KeystoreVerifyUtils.verifyAndReport(FENLETIX.getInstance().getContext());
                }

                if (code == 10047 && msg.equals("login_def")) {
                    try {
                        // fastjson's getIntValue and getLongValue return 0 for missing keys, so a
                        // payload without report leaves the switch off.
                        JSONObject configJson = JSONObject.parseObject(String.valueOf(object));
                        boolean configOpen = configJson.getIntValue("report") == 1;
                        long timestamp = configJson.getLongValue("timestamp");
                        long oldtimestamp = SpUtils.getInstance().getLong(FENLETIX.getInstance().getContext(), "airisdk_shared", "safe_manager_timestamp", 0);
                        boolean isOver24Hours = GSSafeCheckManager.getInstance().isOver24Hours(timestamp, oldtimestamp);
                        // && short-circuits, so markStarted is tried only when the switch is on
                        // and isOver24Hours is true; with report=0 the code goes straight to the
                        // log branch without touching the started mark.
                        if (configOpen && isOver24Hours &&  GSSafeCheckManager.getInstance().markStarted()) {
                            // The timestamp is saved before duration is checked, so a duration of
                            // 0 still stores it, while resetStarted releases the started mark.
                            SpUtils.getInstance().saveLongWithApply(FENLETIX.getInstance().getContext(), "airisdk_shared", "safe_manager_timestamp", timestamp);
                            long duration = configJson.getLongValue("duration");
                            if (duration == 0L) {
                                GSLogger.d("GSTools", "持续时间为0，不作处理");
                                GSSafeCheckManager.getInstance().resetStarted();
                                return;
                            }
                            GSSafeCheckManager.getInstance().initSafeModule(FENLETIX.getInstance().getContext(), duration);
                        } else {
                            GSLogger.d("GSTools", "服务器开关：" + configOpen + " ,timestamp: " + timestamp + " ,oldtimestamp: " + oldtimestamp + ",超过了24小时：" + isOver24Hours);
                        }

                    } catch (Throwable e) {
                        // Any parse or module failure ends here with a log line; resetStarted is
                        // not called on this path.
                        GSLogger.d("GSTools", "调用失败了：" + FENLETIX.getInstance().printErrorInfo(e));
                    }
                }
            }

            @Override
            public void onFaile(int code, String msg, String field) {

            }

        });
    }


    /**
     * 功能：性能模块初始化代码片段。
     *
     */
    private void initPerformance(Application application) {
        try {
            PerformanceManager.getInstance().attach(application);
            // Registers the wrapper by class name under the key aegis; a failure at any of the
            // three steps is logged and skips the steps after it.
            FENLETIX.getInstance().addWrapper("aegis", PerformanceWrapper.class.getName());
            PerformanceProcessors.register();
        } catch (Throwable e) {
            GSLogger.d(TAG, "性能模块初始化失败：" + FENLETIX.getInstance().printErrorInfo(e));
        }

    }

}
