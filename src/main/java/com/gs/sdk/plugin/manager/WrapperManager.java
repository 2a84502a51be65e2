package com.gs.sdk.plugin.manager;

import java.util.Map;

/**
 * A handler for one module of FENLETIX.call: the factory.Common* singletons registered in
 * CommonFactory under a module name implement it.
 */
public interface WrapperManager {

    /**
     * Runs the named method with the call's params flattened to strings.
     *
     * @return the method's result, or null when it has none (or the method is not handled)
     */
    Object invoke(String method, Map<String, String> params);
}
