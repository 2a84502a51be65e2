/*
 * Holds the names of policy configuration keys, grouped by age band, and serves tip texts from the
 * policy_tips object, which the inherited getAssetObject loads when an instance is built. A shared
 * instance is available through getInstance.
 */
package com.dranenor.antiaddiction;

import com.alibaba.fastjson.JSONObject;

public class PolicyUtil extends ParamsUtil {
    //0-8未成年人
    public static final String LOGIN_LIMIT_0_8_KEY = "login_limit_0_8";
    public static final String LOGIN_LIMIT_FCM_0_8_KEY = "login_limit_fcm_0_8";
    public static final String PAY_LIMIT_0_8_KEY = "pay_limit_0_8";

    //8-12岁
    public static final String LOGIN_LIMIT_8_12_KEY = "login_limit_8_12";
    public static final String LOGIN_LIMIT_FCM_0_12_KEY = "login_limit_fcm_0_12";
    public static final String PAY_LIMIT_8_12_50_KEY = "pay_limit_8_12_gt_50";
    public static final String PAY_LIMIT_8_12_200_KEY = "pay_limit_8_12_lt_50_gt_200";

    //12-16岁
    public static final String LOGIN_LIMIT_12_16_KEY = "login_limit_12_16";
    public static final String LOGIN_LIMIT_FCM_0_16_KEY = "login_limit_fcm_0_16";
    public static final String PAY_LIMIT_12_16_50_KEY = "pay_limit_12_16_gt_50";
    public static final String PAY_LIMIT_12_16_200_KEY = "pay_limit_12_16_lt_50_gt_200";

    //16-18岁
    public static final String LOGIN_LIMIT_16_18_KEY = "login_limit_16_18";
    public static final String LOGIN_LIMIT_FCM_0_18_KEY = "login_limit_fcm_0_18";
    public static final String PAY_LIMIT_16_18_100_KEY = "pay_limit_16_18_gt_100";
    public static final String PAY_LIMIT_16_18_400_KEY = "pay_limit_16_18_lt_50_gt_400";

    public static final String LOGIN_LIMIT_TIME_0_18_KEY = "login_limit_time_0_18";

    //离线游戏时长上限
    public static final String OFFLINE_LIMIT_0_18_KEY = "offline_limit_0_18";

    //弹窗提示内容
    public static final String POLICY_TIPS = "policy_tips";

    /**
     * The constructor replaces this with the loaded policy_tips object, so the empty initial
     * object lasts only until then.
     */
    private JSONObject policyParams = new JSONObject();

    public PolicyUtil() {
        policyParams = getAssetObject(POLICY_TIPS);
    }

    public String getPolicyTips(String configKey) {
        // A key missing from the loaded object yields an empty string, not null.
        if (policyParams.containsKey(configKey)) {
            return policyParams.getString(configKey);
        } else {
            return "";
        }
    }

    public static PolicyUtil getInstance() {
        return PolicyUtil.SingletonHolder.instance;
    }

    /**
     * Holder idiom: the instance, and with it the asset read, is created on the first getInstance
     * call; the constructor stays public, so each separate instance loads the tips again.
     */
    private static class SingletonHolder {
        private static final PolicyUtil instance = new PolicyUtil();
    }

}
