/*
 * Loads a JSON configuration asset into a process-wide singleton and hands out read-only views of
 * it. The field initializer runs the load when the holder class creates the instance: it takes the
 * Application from GSUtils, reads the asset through ConfigCryptoUtils and parses it with fastjson.
 * getAssetObject treats one top-level entry as a nested JSON object and parses it on its own. Each
 * failure path yields an empty map instead of null.
 */
package com.fenletix.core.util.pack;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.fenletix.core.util.GSUtils;
import com.alibaba.fastjson.JSON;
import com.fenletix.core.util.log.GSLogger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class ParamsUtils {
    private static final String CONFIG_PARAMS_FILE = "sdk_params.json";
    /**
     * This is filled during construction, so GSUtils must already hold the Application when
     * getInstance is first called. Otherwise it stays an empty map, which getSDKParams does not
     * reload.
     */
    private volatile Map<String, Object> params = loadSDKParams();

    public static ParamsUtils getInstance() {
        return SingletonHolder.INSTANCE;
    }

    ParamsUtils() {

    }

    /**
     * Reloads only when the field is null, and returns a view that callers cannot modify.
     */
    public synchronized Map<String, Object> getSDKParams() {
        if (params == null) {
            params = loadSDKParams();
        }
        return Collections.unmodifiableMap(params);
    }

    protected Map<String, Object> getAssetObject(String key) {
        Objects.requireNonNull(key, "Assets key cannot be null");
        if (params == null || !params.containsKey(key)) {
            return Collections.emptyMap();
        }
        // The entry is turned back into text with String.valueOf and parsed again. A value whose
        // string form is not a JSON object ends in the catch and yields an empty map.
        String value = String.valueOf(params.get(key));
        if (TextUtils.isEmpty(value)) {
            return Collections.emptyMap();
        }
        try {
            Map<String, Object> subMap = JSON.parseObject(value, Map.class);
            return subMap != null ? Collections.unmodifiableMap(subMap) : Collections.emptyMap();
        } catch (Exception e) {
            GSLogger.coreE(GSLogger.safeFormat("Failed to parse asset object: %s", key), e);
            return Collections.emptyMap();
        }
    }

    private Map<String, Object> loadSDKParams() {
        Application application = GSUtils.getInstance().getApplication();
        if (application == null) {
            GSLogger.coreE("Application context is null");
            return Collections.emptyMap();
        }
        String valueString = readFromAssets(application);
        if (TextUtils.isEmpty(valueString)) {
            return Collections.emptyMap();
        }
        try {
            Map<String, Object> tempParams = JSON.parseObject(valueString, Map.class);
            return tempParams != null ? new HashMap<>(tempParams) : Collections.emptyMap();
        } catch (Exception e) {
            GSLogger.coreE("Failed to parse SDK params", e);
            return Collections.emptyMap();
        }
    }

    private String readFromAssets(Context context) {
        // The validator accepts content only when fastjson parses it into a non-null map.
        return ConfigCryptoUtils.readAssetToString(context, CONFIG_PARAMS_FILE, new ConfigCryptoUtils.AssetContentValidator() {
            @Override
            public boolean isValid(String json) {
                try {
                    return JSON.parseObject(json, Map.class) != null;
                } catch (Exception e) {
                    return false;
                }
            }
        });
    }

    private static class SingletonHolder {
        private static final ParamsUtils INSTANCE = new ParamsUtils();
    }
}
