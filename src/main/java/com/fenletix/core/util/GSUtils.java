/*
 * Single entry point for SDK start-up. It is a lazily created singleton that keeps the Application
 * and a weak reference to the current Activity. initWithApplication is the pre-consent path: it
 * stores the application once and, only in the main process, loads the SDK parameters, turns
 * logcat on or off from the GS_Open_Logcat flag, and starts environment setup with no privacy
 * grant. initWithActivity is the post-consent path: it records the Activity and passes the
 * callback to EnvUtils.initEnvByPrivate. Neither method checks whether the other has already run.
 */
package com.fenletix.core.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.fenletix.core.util.env.utils.EnvUtils;
import com.fenletix.core.util.env.utils.callback.EnvCallback;
import com.fenletix.core.util.log.GSLogger;
import com.fenletix.core.util.pack.PackUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class GSUtils {

    //上下文
    private Application application;
    /**
     * Weak, so this long-lived singleton does not keep a finished Activity alive. It is replaced
     * only when initWithActivity gets a non-null Activity.
     */
    private WeakReference<Activity> activityRef;

    /**
     * Private, so the holder below is the only place an instance is created.
     */
    private GSUtils() {

    }

    /**
     * Holder idiom: the JVM initialises this nested class, and so the instance, once, on the first
     * getInstance call, with no explicit locking.
     */
    private static class SingletonHolder {
        private static final GSUtils instance = new GSUtils();
    }

    public static GSUtils getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * 未同意隐私授权，初始化，只在首次调用且为主进程时生效
     */
    public void initWithApplication(Application application) {
        //上下文为null直接拦截，已初始化则不再进入
        if (application == null) {
            GSLogger.coreE("[init] skipped, reason=application_null");
            return;
        }

        // Any call after the first ends here, including when the first call ran in a non-main
        // process, so the setup below can never be retried later.
        if (this.application != null) {
            return;
        }

        // Stored before the process check, so every process keeps the application even though the
        // setup below runs only in the main process.
        this.application = application;
        if (isMainProcess(application)) {
            GSLogger.coreD("[init] application, privacy=none");
            PackUtils.getInstance().getSDKParams(application);
            // Logcat stays off when the key is missing or its value is empty; getBoolean returns
            // false in both cases.
            GSLogger.setLogcat(PackUtils.getInstance().getSDKParams().getBoolean("GS_Open_Logcat", false));
            EnvUtils.getInstance().initEnvByNone(application);
        }
    }

    /**
     * 已同意隐私授权，初始化，只支持Activity
     */
    public void initWithActivity(Activity activity, EnvCallback callback) {
        //上下文为null不拦截
        if (activity != null) {
            activityRef = new WeakReference<Activity>(activity);
            GSLogger.coreD("[init] activity, privacy=granted");
        }
        // Runs even when the Activity is null, so the callback still reaches EnvUtils; activityRef
        // then keeps whatever it held before.
        EnvUtils.getInstance().initEnvByPrivate(activity, callback);
    }

    public Application getApplication() {
        return application;
    }

    public Activity getActivity() {
        // get() returns null once the Activity has been garbage-collected, and this method then
        // returns null.
        if (activityRef != null && activityRef.get() != null) {
            return activityRef.get();
        }
        return null;
    }

    /**
     * 设置投放源id
     */
    public void setCpsId(String cpsid) {
        PackUtils.getInstance().setCpsId(cpsid);
    }

    /**
     * Treats the process as the main one when the name of the running-process entry whose pid
     * matches ours equals the package name. For example, a process named "com.example.app:push"
     * fails against "com.example.app".
     */
    private boolean isMainProcess(Context context) {
        int pid = android.os.Process.myPid();
        // Stays "" when the service, the list or a matching entry is missing, so the comparison
        // with the package name returns false.
        String processName = "";
        ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            List<ActivityManager.RunningAppProcessInfo> processInfos = manager
                    .getRunningAppProcesses();
            if (processInfos != null) {
                for (ActivityManager.RunningAppProcessInfo process : processInfos) {
                    if (process.pid == pid) {
                        processName = process.processName;
                    }
                }
            }
        }
        return TextUtils.equals(context.getPackageName(), processName);
    }
}
