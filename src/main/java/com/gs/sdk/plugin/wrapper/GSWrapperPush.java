package com.gs.sdk.plugin.wrapper;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.gs.sdk.FENLETIX;
import com.gs.sdk.plugin.GSPush;
import com.gs.sdk.utils.LogUtils;
import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

/**
 * Push wrapper (module "push"). The notification switch is read from and opened in the system
 * directly; registration and local notifications go to GSPush.
 */
public class GSWrapperPush {

    /**
     * 通知是否已开启（同步返回）
     */
    public boolean hasNotification() {
        // Before Android 7 the switch cannot be read through the public API; notifications are
        // on unless the user blocked them, so they count as on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return true;
        }
        NotificationManager manager = (NotificationManager) FENLETIX.getInstance().getApp()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return manager != null && manager.areNotificationsEnabled();
    }

    /**
     * 通知是否已开启，结果通过 method_push 回调：code 0，data {"enabled": true|false}
     */
    public void isNotificationEnabled() {
        Map<String, Object> result = new HashMap<>();
        result.put("enabled", hasNotification());
        FENLETIX.getInstance().onSuccessListenerResult(0, "method_push", result);
    }

    /**
     * 打开本应用的通知设置页面
     */
    public void openNotificationSetting() {
        Context context = FENLETIX.getInstance().getContext();
        if (context == null) {
            context = FENLETIX.getInstance().getApp();
        }
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", context.getPackageName(), null));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtils.eF("[wrapper] open notification setting failed: %s", e.getMessage());
        }
    }

    /**
     * 注册远程推送
     */
    public void registerApns() {
        GSPush.getInstance().registerApns();
    }

    /**
     * 取消本地通知
     */
    public void cancelLocalNotification() {
        GSPush.getInstance().cancelLocalNotification();
    }

    /**
     * 发送本地通知
     */
    public void sendLocalNotification(Map<String, String> params) {
        GSPush.getInstance().sendLocalNotification(JSON.toJSONString(params));
    }
}
