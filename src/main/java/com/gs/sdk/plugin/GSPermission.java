/*
 * Connects a permissions plugin, type 12, to the host's permission flow. init() loads the plugin,
 * registers an activity callback that forwards permission results to it, and sets auto-permission
 * from the developer param GS_Permission_Auto. The request and settings methods report activation
 * and then forward to the plugin. With no plugin configured, the callback and every call only log.
 */
package com.gs.sdk.plugin;

import android.app.Activity;

import com.gs.sdk.ActivityCallbackAdapter;
import com.gs.sdk.FENLETIX;
import com.gs.sdk.net.GSPluginActivateUtils;
import com.gs.sdk.plugin.api.IPermissions;
import com.gs.sdk.utils.LogUtils;

/**
 * 权限相关的功能
 */
public class GSPermission {

    // 基本信息
    private static GSPermission instance;
    private IPermissions permissionPlugin;

    /**
     * 获取权限功能对象
     */
    public static GSPermission getInstance() {
        if (instance == null) {
            instance = new GSPermission();
        }
        return instance;
    }

    /**
     * 初始化权限功能
     */
    public void init() {
        permissionPlugin = (IPermissions) PluginFactory.getInstance().initPlugin(12);
        // The callback is registered before the plugin check, so results that arrive without a
        // plugin only produce a log line.
        FENLETIX.getInstance().setActivityCallback(new ActivityCallbackAdapter() {
            @Override
            public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
                // The adapter's own handling runs first; the plugin then receives the app context
                // rather than an activity.
                super.onRequestPermissionResult(requestCode, permissions, grantResults);
                if (isPluginInited()) {
                    permissionPlugin.onRequestPermissionsResult(FENLETIX.getInstance().getContext(),
                            requestCode, permissions, grantResults);
                }
            }
        });
        if (isPluginInited()) {
            // Only the value 1 turns auto-permission on. A missing key defaults to 0, and 2 or any
            // other value leaves it off.
            int autoPermission = FENLETIX.getInstance().getDevelopParams().getInt(
                    "GS_Permission_Auto", 0);
            permissionPlugin.setAutoPermission(autoPermission == 1);
        }
    }

    /**
     * 判断插件是否已经初始化
     */
    private boolean isPluginInited() {
        if (permissionPlugin == null) {
            LogUtils.d("[permission] permission feature not implemented, please check SDK platform config");
            return false;
        }
        return true;
    }

    /**
     * 打开应用的权限设置界面
     */
    public void openSettingPermission(Activity activity) {
        GSPluginActivateUtils.getInstance().activate(12,
                "权限申请组件");
        if (isPluginInited()) {
            permissionPlugin.openSettingPermission(activity);
        }
    }

    /**
     * 申请权限
     *
     * @param activity    activity
     * @param requestCode requestCode
     * @param permissions 权限数组
     */
    public void requestPermissions(Activity activity, int requestCode, String[] permissions) {
        GSPluginActivateUtils.getInstance().activate(12,
                "权限申请组件");
        if (isPluginInited()) {
            // requestCode is passed on unchanged, and the activity callback set in init() hands
            // the same code to the plugin with the results.
            permissionPlugin.requestPermissions(activity, requestCode, permissions);
        }
    }
}
