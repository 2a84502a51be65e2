package com.fenletix.performance;

import com.gs.sdk.plugin.wrapper.processor.WrapperMethodProcessor;
import com.gs.sdk.wrapper.GSWrapperCode;

import java.util.Map;

/**
 * 把单个原生方法名映射到共享的性能错误码。
 */
public class PerformanceMethodProcessor implements WrapperMethodProcessor {
    /**
     * The raw method name is written to extras as given, without the normalisation applied to the
     * processor key.
     */
    private final String method;

    public PerformanceMethodProcessor(String method) {
        this.method = method;
    }

    /**
     * 设置 wrapper 方法名和错误码。
     *
     * <p>{@code code=0} 转为 {@link GSWrapperCode#SUCCESS}；其他值若未识别则退化为
     * {@link GSWrapperCode#FAILED}。
     *
     * @param type   传给 SDK 方法回调的回调类型。
     * @param code   来自性能 SDK 方法类的数值结果码。
     * @param extras 回调扩展字段。处理器会在该 map 中写入三个字段：
     *               <ul>
     *                 <li>{@code wrapper} (String) — 始终为 {@code "aegis"}。</li>
     *                 <li>{@code method} (String) — 构造此处理器时传入的方法名，例如
     *                     {@code "apmInit"}、{@code "apmStart"}。</li>
     *                 <li>{@code code} (GSWrapperCode) — 由 {@code code} 解析得到。
     *                     {@code 11001..11008} 映射为专用 {@code PerformanceCodes} 实例，
     *                     {@code 0} 映射为 {@code SUCCESS}，其他值退化为 {@code FAILED}。</li>
     *               </ul>
     */
    @Override
    public void processCode(int type, int code, Map<String, Object> extras) {
        // type is not used. All three keys are overwritten on every call, so a reused extras map
        // keeps only the latest result.
        extras.put("wrapper", "aegis");
        extras.put("method", method);
        extras.put("code", resolveCode(code));
    }

    /**
     * Any code other than 0 and 11001–11008 falls back to FAILED. A new PerformanceCodes entry
     * must be added here as well as in messageFor.
     */
    private GSWrapperCode resolveCode(int code) {
        switch (code) {
            case 0:
                return GSWrapperCode.SUCCESS;
            case 11001:
                return PerformanceCodes.PARAM_INVALID;
            case 11002:
                return PerformanceCodes.TOO_FREQUENT;
            case 11003:
                return PerformanceCodes.NOT_INITIALIZED;
            case 11004:
                return PerformanceCodes.NOT_SUPPORTED;
            case 11005:
                return PerformanceCodes.FREQUENCY_LIMIT;
            case 11006:
                return PerformanceCodes.CACHE_WRITE_FAILED;
            case 11007:
                return PerformanceCodes.UPLOAD_FAILED;
            case 11008:
                return PerformanceCodes.DEGRADED;
            default:
                return GSWrapperCode.FAILED;
        }
    }
}
