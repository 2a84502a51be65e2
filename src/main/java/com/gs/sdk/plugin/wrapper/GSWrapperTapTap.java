package com.gs.sdk.plugin.wrapper;

import com.gs.sdk.FENLETIX;
import com.gs.sdk.plugin.api.ISpecialInterface;
import com.gs.sdk.utils.LogUtils;
import com.gs.sdk.utils.ReflectUtils;
import com.fenletix.core.util.dev.SDKParams;

import java.util.Map;

/**
 * TapTap wrapper (module "taptap", registered only when com.fenletix.taptap.TapSDKSpical is
 * present). That class is a channel special-function object, like the account-info one used by
 * GSWrapperPlatform: each call goes to its callSpecailFunc with the key "taptap:&lt;method&gt;" and
 * the SDK params plus the call's params.
 */
public class GSWrapperTapTap {

    private static final String TAP_SPECIAL_CLASS = "com.fenletix.taptap.TapSDKSpical";

    private ISpecialInterface tapSpecial;

    /**
     * 展示成就页面
     */
    public void showAchievement() {
        callTap("showAchievement", null);
    }

    /**
     * 刷新成就数据
     */
    public void update() {
        callTap("update", null);
    }

    /**
     * 增加成就进度
     */
    public void growAchievement(Map<String, String> params) {
        callTap("growAchievement", params);
    }

    /**
     * 设置成就进度
     */
    public void makeAchievement(Map<String, String> params) {
        callTap("makeAchievement", params);
    }

    /**
     * 达成成就
     */
    public void completeAchievement(Map<String, String> params) {
        callTap("completeAchievement", params);
    }

    /**
     * 绑定 TapTap 用户
     */
    public void bindTapUser() {
        callTap("bindTapUser", null);
    }

    private void callTap(String method, Map<String, String> params) {
        try {
            if (tapSpecial == null) {
                tapSpecial = (ISpecialInterface) ReflectUtils.reflect(TAP_SPECIAL_CLASS).newInstance().get();
            }
            SDKParams sdkParams = new SDKParams();
            SDKParams developParams = FENLETIX.getInstance().getDevelopParams();
            if (developParams != null) {
                for (String key : developParams.keyset()) {
                    sdkParams.put(key, developParams.getString(key, null));
                }
            }
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    sdkParams.put(entry.getKey(), entry.getValue());
                }
            }
            tapSpecial.callSpecailFunc(FENLETIX.getInstance().getContext(), "taptap:" + method, sdkParams);
        } catch (Exception e) {
            LogUtils.eF("[wrapper] taptap %s failed: %s", method, e.getMessage());
        }
    }
}
