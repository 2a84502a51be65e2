package com.gs.sdk.plugin.wrapper.processor;

import java.util.Map;

/**
 * Turns the code of a result reported as "method_xxx" into the module, method and GSWrapperCode
 * that the game's OnGSListener receives. One processor is registered per reported method name in
 * CommonFactory (or with FENLETIX.addProcessorForMethod).
 */
public interface WrapperMethodProcessor {

    /**
     * Fills platformData with "wrapper" (module name), "method" (method name) and "code" (a
     * GSWrapperCode; GSWrapperCode.SUCCESS itself for a success). Nothing stored means the result
     * is not delivered.
     *
     * @param wrapperCode  GSWrapperCode.SUCCESS.code, as passed by FENLETIXWrapper.checkWrapper
     * @param code         the code the sender reported
     * @param platformData the map to fill
     */
    void processCode(int wrapperCode, int code, Map<String, Object> platformData);
}
