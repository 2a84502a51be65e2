package com.gs.sdk;

/**
 * SDK-wide constants: the built-in version of the common layer and the display names of the
 * plugin types used in sdk_plugins.xml.
 */
public class Constants {

    /**
     * Version of the common layer. A non-empty gs_common_version in sdk_config.properties
     * overrides it (see FENLETIX.getGSVersion); the value matches PackUtils' default for that key.
     */
    public static final String FENLETIX_VERSION = "2.19.0";

    /**
     * Display name of a plugin type, as reported to GSPluginActivateUtils.activate by the
     * facades. A type with no name (for example 16, 18 or 19) is shown as its number.
     */
    public static String getPluginName(int type) {
        switch (type) {
            case 1:
                return "用户组件";
            case 2:
                return "支付组件";
            case 4:
                return "分享组件";
            case 5:
                return "游戏数据组件";
            case 6:
                return "广告组件";
            case 7:
                return "崩溃日志抓取";
            case 8:
                return "客服组件";
            case 9:
                return "翻译组件";
            case 10:
                return "推送组件";
            case 11:
                return "用户行为组件";
            case 12:
                return "权限申请组件";
            case 13:
                return "隐私协议组件";
            case 14:
                return "游戏截图组件";
            case 15:
                return "支付拓展组件";
            case 17:
                return "功能组件";
            case 20:
                return "应用评价组件";
            case 21:
                return "性能检测组件";
            default:
                return String.valueOf(type);
        }
    }
}
