package com.gs.sdk.plugin;

import android.app.Activity;

import com.gs.sdk.FENLETIX;
import com.gs.sdk.plugin.api.ISpecialInterface;
import com.gs.sdk.utils.LogUtils;
import com.gs.sdk.wrapper.GSWrapperCode;
import com.fenletix.core.util.dev.SDKParams;

/**
 * 渠道特殊功能
 * Holds the channel's special-function object (set by the caller, not loaded from
 * sdk_plugins.xml) and forwards keyed calls such as "platform:accountInfo" to it.
 */
public class GSSpecialInterface {

    // 基本信息
    private static GSSpecialInterface instance;
    private ISpecialInterface specialInterface;

    /**
     * 获取特殊功能对象
     */
    public static GSSpecialInterface getInstance() {
        if (instance == null) {
            instance = new GSSpecialInterface();
        }
        return instance;
    }

    /**
     * 设置特殊功能实现，替换之前设置的实现
     */
    public void setSpecialInterface(ISpecialInterface specialInterface) {
        this.specialInterface = specialInterface;
    }

    /**
     * 调用特殊功能
     *
     * @param key 功能标识，同时是结果回调的方法名，例如 "platform:accountInfo"
     */
    public void callSpecailFunc(Activity activity, String key, SDKParams params) {
        if (specialInterface == null) {
            LogUtils.dF("[special] %s not supported, no special interface set", key);
            // The generic failure code: 9999 on "platform:accountInfo" would be read as a
            // genCitationCode result by its processor.
            FENLETIX.getInstance().onFailListenerResult(GSWrapperCode.FAILED.code, key, "功能不被支持");
            return;
        }
        specialInterface.callSpecailFunc(activity, key, params);
    }
}
