package com.gs.sdk.plugin.wrapper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.gs.sdk.FENLETIX;
import com.gs.sdk.plugin.GSPermission;
import com.gs.sdk.utils.LogUtils;
import com.gs.sdk.wrapper.GSWrapperCode;
import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Permission wrapper (module "permission"). checkPermission asks the system directly; openSetting
 * and request go to GSPermission, whose plugin reports request results on method_permission.
 * params: permissions — a JSON array or a comma-separated list of permission names (a single
 * name works too); request also takes an optional numeric requestCode.
 */
public class GSWrapperPermission {

    private static final int DEFAULT_REQUEST_CODE = 1001;

    /**
     * 检查权限是否全部已授予
     *
     * @return true when every listed permission is granted; false when one is not or none is
     * listed
     */
    public boolean checkPermission(Map<String, Object> params) {
        String[] permissions = parsePermissions(params);
        if (permissions.length == 0) {
            LogUtils.d("[wrapper] checkPermission without permissions");
            return false;
        }
        // Below Android 6 permissions are granted at install time.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        Context context = FENLETIX.getInstance().getApp();
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 打开应用权限设置页面
     */
    public void openSetting() {
        GSPermission.getInstance().openSettingPermission(FENLETIX.getInstance().getContext());
    }

    /**
     * 申请权限
     */
    public void request(Map<String, Object> params) {
        String[] permissions = parsePermissions(params);
        if (permissions.length == 0) {
            FENLETIX.getInstance().onFailListenerResult(GSWrapperCode.FAILED.code, "method_permission", "权限参数有误");
            return;
        }
        int requestCode = DEFAULT_REQUEST_CODE;
        Object code = params.get("requestCode");
        if (code != null) {
            try {
                requestCode = Integer.parseInt(String.valueOf(code).trim());
            } catch (NumberFormatException e) {
                LogUtils.dF("[wrapper] requestCode %s not a number, use %d", code, DEFAULT_REQUEST_CODE);
            }
        }
        GSPermission.getInstance().requestPermissions(FENLETIX.getInstance().getContext(), requestCode, permissions);
    }

    private static String[] parsePermissions(Map<String, Object> params) {
        List<String> result = new ArrayList<>();
        Object value = params == null ? null : params.get("permissions");
        String text = value == null ? "" : String.valueOf(value).trim();
        if (text.startsWith("[")) {
            try {
                result.addAll(JSON.parseArray(text, String.class));
            } catch (Exception e) {
                LogUtils.dF("[wrapper] permissions not a JSON array: %s", text);
            }
        } else {
            for (String permission : text.split(",")) {
                result.add(permission);
            }
        }
        List<String> permissions = new ArrayList<>();
        for (String permission : result) {
            if (!TextUtils.isEmpty(permission) && !TextUtils.isEmpty(permission.trim())) {
                permissions.add(permission.trim());
            }
        }
        return permissions.toArray(new String[0]);
    }
}
