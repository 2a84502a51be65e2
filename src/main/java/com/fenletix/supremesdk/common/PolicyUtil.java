/*
 * Singleton view of the "policy_tips" object in the SDK params, read once when the instance is
 * built. getPolicyTips returns the text stored under a key, or "" when the key is absent.
 */
package com.fenletix.supremesdk.common;

import com.alibaba.fastjson.JSONObject;

/**
 * @desc 建权弹窗显示实名 权限 弹窗内容
 */

public class PolicyUtil extends ParamsUtil {
    public static final String REAL_NAME = "real_name";
    public static final String POLICY_TIPS = "policy_tips";
    private JSONObject policyParams = new JSONObject();

    public static PolicyUtil getInstance() {
        return PolicyUtil.SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static final PolicyUtil instance = new PolicyUtil();
    }

    private PolicyUtil() {
        // params is already loaded here, because the ParamsUtil field initializer runs before this
        // constructor body.
        policyParams = getAssetObject(POLICY_TIPS);
    }

    /**
     * 通过key 获取弹窗显示内容
     */
    public String getPolicyTips(String key) {
        if (policyParams != null && policyParams.containsKey(key)) {
            return policyParams.getString(key);
        }
        return "";
    }


}
