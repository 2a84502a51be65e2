/*
 * Holds shared constants: event codes such as d_c_order_i, whose text equals the field names of
 * AnalyticsModel.MediaEventBean, plus storage key names, two result codes, a version string and a
 * log tag.
 */
package com.fenletix.statistical;

public class Constants {
    /**
     * Only eventCustom, register, pay, neverInit and initSDK have a matching list in
     * AnalyticsModel.MediaEventBean; login, createRole, levelUp and retention do not.
     */
    public static final String eventCustom = "d_c_eff_i";//自定义事件
    public static final String register = "d_c_reg_i";
    public static final String login = "d_c_role_log_i";//登录
    public static final String createRole = "d_c_role_i";
    public static final String pay = "d_c_order_i";//订单
    public static final String levelUp = "d_c_levup_i";//角色升级
    public static final String neverInit = "d_c_never_init_i";//从不广告激活
    public static final String initSDK = "d_c_init_i";//SDK初始化
    public static final String retention = "d_c_retention_i";//留存
    public static final String SP_NAME = "StatisticalAnalyticsContral_Name";
    public static final String SP_KEY = "StatisticalAnalyticsContral_Type";
    public static final String SP_STRATEGY_KEY = "StatisticalAnalyticsContral_Strategy_Type";
    public static final String _HOST_MAIN_BODY = "mainBody";
    /**
     * The two result codes differ only by value, so callers should compare against these names
     * rather than 0 or 1.
     */
    public static final int DEFAULT_SUCCESS = 0;
    public static final int DEFAULT_FAILED = 1;
    public static final String SDK_VERSION = "2.17.1";
    public static final String TAG = "StatisticalAnalyticsContral";
}
