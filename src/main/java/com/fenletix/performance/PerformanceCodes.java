/*
 * Keeps one shared GSWrapperCode per performance error, codes 11001 to 11008. Processors return
 * these instances directly, and messageFor maps a raw int code back to its text.
 */
package com.fenletix.performance;

import com.gs.sdk.wrapper.GSWrapperCode;

/**
 * 性能 SDK 的错误码定义。
 * 码段 11001-11008。
 */
public final class PerformanceCodes {

    /** 参数非法或缺少必需参数 */
    public static final GSWrapperCode PARAM_INVALID =
            GSWrapperCode.create(11001, "参数非法或缺少必要参数");

    /** 操作过于频繁 */
    public static final GSWrapperCode TOO_FREQUENT =
            GSWrapperCode.create(11002, "操作过于频繁，请等待 5 秒后重试");

    /** 采集未初始化 */
    public static final GSWrapperCode NOT_INITIALIZED =
            GSWrapperCode.create(11003, "采集未初始化，请先调用 apmInit");

    /** 当前设备不支持该能力 */
    public static final GSWrapperCode NOT_SUPPORTED =
            GSWrapperCode.create(11004, "当前设备不支持该能力");

    /** 采样间隔低于最小限制 */
    public static final GSWrapperCode FREQUENCY_LIMIT =
            GSWrapperCode.create(11005, "采样间隔低于最小限制（fps/memory >= 500ms，thermal >= 1000ms）");

    /** 本地缓存写入失败 */
    public static final GSWrapperCode CACHE_WRITE_FAILED =
            GSWrapperCode.create(11006, "本地缓存写入失败");

    /** 数据上报失败 */
    public static final GSWrapperCode UPLOAD_FAILED =
            GSWrapperCode.create(11007, "数据上报失败");

    /** 工具已进入熔断/降级状态 */
    public static final GSWrapperCode DEGRADED =
            GSWrapperCode.create(11008, "工具已进入熔断/降级状态");

    /**
     * Only static members are used, so the class is never instantiated.
     */
    private PerformanceCodes() {}

    /**
     * Reads the message field of each constant rather than a copied string, so the text always
     * matches the definitions above; 0 is the only success value.
     */
    public static String messageFor(int code) {
        switch (code) {
            case 0:     return "success";
            case 11001: return PARAM_INVALID.message;
            case 11002: return TOO_FREQUENT.message;
            case 11003: return NOT_INITIALIZED.message;
            case 11004: return NOT_SUPPORTED.message;
            case 11005: return FREQUENCY_LIMIT.message;
            case 11006: return CACHE_WRITE_FAILED.message;
            case 11007: return UPLOAD_FAILED.message;
            case 11008: return DEGRADED.message;
            // Any other code gets a generic text with the number appended, e.g. 42 yields a
            // message ending in "(code=42)".
            default:    return "未知错误（code=" + code + "）";
        }
    }
}
