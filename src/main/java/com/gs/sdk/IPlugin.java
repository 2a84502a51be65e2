package com.gs.sdk;

/**
 * Base of the plugin interfaces whose facades ask for delayed init or feature support.
 */
public interface IPlugin {

    /**
     * Runs the work a plugin postpones until FENLETIX.delayInitSDK is called.
     */
    void delayInitSDK();

    /**
     * Whether the plugin implements the named feature.
     */
    boolean isSupportMethod(String methodName);
}
