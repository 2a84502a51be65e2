package com.gs.sdk.plugin.wrapper;

import android.text.TextUtils;

import com.gs.sdk.plugin.GSCustomer;
import com.alibaba.fastjson.JSON;

import java.util.Map;

/**
 * Help-center wrapper (module "help"): the help center is the customer-service page of the
 * GSCustomer plugin.
 */
public class GSWrapperHelper {

    /**
     * 是否有帮助中心（客服插件支持 openService）
     */
    public boolean hasHelpCenter() {
        return GSCustomer.getInstance().isSupport("openService");
    }

    /**
     * 是否有帮助中心；参数不影响结果
     */
    public boolean hasHelpCenter(Map<String, String> params) {
        return hasHelpCenter();
    }

    /**
     * 打开帮助中心
     */
    public void openHelpCenter() {
        GSCustomer.getInstance().openService();
    }

    /**
     * 打开帮助中心
     * params: ext — passed to the customer plugin as given; without it all params go as JSON.
     */
    public void openHelpCenter(Map<String, String> params) {
        String ext = params.containsKey("ext") ? params.get("ext") : JSON.toJSONString(params);
        if (TextUtils.isEmpty(ext)) {
            GSCustomer.getInstance().openService();
        } else {
            GSCustomer.getInstance().openService(ext);
        }
    }
}
