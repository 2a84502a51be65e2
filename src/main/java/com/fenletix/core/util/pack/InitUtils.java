/*
 * Loads the "initServer" asset object once, on first use of the singleton, into an immutable map
 * and serves string lookups from it, answering "" for any key that is null or absent.
 */
package com.fenletix.core.util.pack;

import com.fenletix.core.util.log.GSLogger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class InitUtils extends ParamsUtils {

    private final Map<String, Object> initParams;

    private InitUtils() {
        Map<String, Object> config = getAssetObject("initServer");
        // The copy is wrapped as unmodifiable, so getAllInitParams hands out a read-only view.
        this.initParams = config != null ?
                Collections.unmodifiableMap(new HashMap<>(config)) :
                Collections.emptyMap();
        GSLogger.coreD("FENLETIX init config loaded, params count: %d", this.initParams.size());
    }

    public static InitUtils getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public String getInitParams(String key) {
        if (key == null) {
            GSLogger.coreW("init param key is null");
            return "";
        }

        Object value = initParams.get(key);
        if (value == null) {
            GSLogger.coreD("init param key not found: %s", key);
            return "";
        }

        // Non-string values are rendered with String.valueOf, so an Integer 3 is returned as "3".
        return String.valueOf(value);
    }

    public Map<String, Object> getAllInitParams() {
        return initParams;
    }

    public boolean containsKey(String key) {
        // Unlike getInitParams, this tells a key mapped to null apart from an absent key.
        return key != null && initParams.containsKey(key);
    }

    private static class SingletonHolder {
        private static final InitUtils INSTANCE = new InitUtils();
    }
}
