/*
 * Holds the packaging-parameter keys; each value is the exact, case-sensitive key text, and the
 * mixed-case values ("GS_APPID", "is_china") only match when spelled exactly.
 */
package com.fenletix.core.util.dev;

/**
 * 打包参数key
 */
public class ParamsConstants {
    public static final String _GS_APPID = "GS_APPID";
    public static final String _GS_APPKEY = "GS_APPKEY";
    //通用appid
    public static final String _GS_COMMON_APPID = "GS_COMMON_APPID";

    //是否国内 true国内 false国外
    public static final String _GS_IS_CHINA = "is_china";

    public static final String _GS_CORE_VERSION = "gs_core_version";
    //安装渠道
    public static final String _GS_STORE_CHANNEL = "GS_Store_Channel";

}
