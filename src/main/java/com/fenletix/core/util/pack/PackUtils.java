/*
 * Singleton that lazily loads SDK parameters from the "sdk_config.properties" asset, preferring
 * its encrypted ".data" form through ConfigCryptoUtils, and wraps them in SDKParams. Every getter
 * goes through getSDKParams(), which loads on the first call under the instance lock and caches
 * the result; if no Application can be found it returns empty parameters without caching, so a
 * later call can try again. Missing keys fall back to "-1" for ids and "2.19.0" for versions. A
 * CPS id is fetched separately by reflection and cached once non-empty.
 */
package com.fenletix.core.util.pack;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.fenletix.core.util.GSUtils;
import com.fenletix.core.util.dev.SDKParams;
import com.fenletix.core.util.log.GSLogger;

import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class PackUtils {

    private static final String CONFIG_FILE = "sdk_config.properties";
    private static final String DEFAULT_VERSION = "2.19.0";
    private static final String DEFAULT_ID = "-1";

    /**
     * Volatile and assigned only inside the synchronized getSDKParams, so once it is set every
     * thread sees the loaded params.
     */
    private volatile SDKParams developParams;
    private volatile String cpsId = "";

    private PackUtils() {
    }

    public static PackUtils getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * A null argument falls back to the Application held by GSUtils.
     */
    public synchronized SDKParams getSDKParams(Application application) {
        if (developParams == null) {
            Application effectiveApplication = application != null
                    ? application
                    : GSUtils.getInstance().getApplication();
            if (effectiveApplication == null) {
                GSLogger.coreE("Application context is null, return empty params without caching");
                // A fresh empty object is returned and developParams stays null, so the next call
                // retries the load.
                return new SDKParams(Collections.emptyMap());
            }

            Map<String, String> configMap = getAssetPropConfig(effectiveApplication, CONFIG_FILE);
            // The version is read from the raw map, so the logger is given it before SDKParams
            // exists.
            String coreVersion = getCoreVersion(configMap, DEFAULT_VERSION);
            GSLogger.setSdkVersion(coreVersion);
            developParams = new SDKParams(configMap);
            // getCoreVersion() re-enters getSDKParams; the lock is reentrant and developParams is
            // already set, so it simply returns the cached params.
            GSLogger.coreD(
                    "[config] ready, coreVersion=%s, params=%d",
                    getCoreVersion(),
                    developParams.keyset().size()
            );
        }
        return developParams;
    }

    public SDKParams getSDKParams() {
        return getSDKParams(null);
    }

    /**
     * Delegates unchanged to getAssetPropConfig.
     */
    public static Map<String, String> getAssetPropConfigData(Context context, String fileName) {
        return getAssetPropConfig(context, fileName);
    }

    public static Map<String, String> getAssetPropConfig(Context context, String fileName) {
        if (fileName == null) {
            GSLogger.coreE("Assets file name cannot be null");
            return Collections.emptyMap();
        }
        if (context == null) {
            GSLogger.coreE("Context cannot be null");
            return Collections.emptyMap();
        }

        // The validator makes a decrypted ".data" file count only if it parses into at least one
        // property; otherwise the plain file is read instead.
        String propContent = ConfigCryptoUtils.readAssetToString(
                context,
                fileName,
                new ConfigCryptoUtils.AssetContentValidator() {
                    @Override
                    public boolean isValid(String propContent) {
                        try (StringReader reader = new StringReader(propContent)) {
                            Properties tempProperties = new Properties();
                            tempProperties.load(reader);
                            return !tempProperties.isEmpty();
                        } catch (Exception ignored) {
                            return false;
                        }
                    }
                }
        );

        // Empty when neither the .data file nor the plain file produced any text.
        if (TextUtils.isEmpty(propContent)) {
            return Collections.emptyMap();
        }

        try (StringReader reader = new StringReader(propContent)) {
            Properties properties = new Properties();
            properties.load(reader);

            Map<String, String> config = new HashMap<>();
            for (Map.Entry<Object, Object> entry : properties.entrySet()) {
                // Keys and values are trimmed, so two keys can become equal; only the first one
                // met while iterating the Properties is kept.
                String key = entry.getKey().toString().trim();
                String value = entry.getValue().toString().trim();
                if (!config.containsKey(key)) {
                    config.put(key, value);
                }
            }
            return config;
        } catch (Exception e) {
            // A parse failure is logged and yields an empty map instead of partial results.
            GSLogger.coreE(GSLogger.safeFormat("load config file failed: %s", fileName), e);
            return Collections.emptyMap();
        }
    }

    public boolean isMainland() {
        String appId = getInstance().getCommonAppId();
        if (!TextUtils.isEmpty(appId) && appId.length() >= 4) {
            // Characters 1 and 2 of the common app id are compared, for example "1012" gives "01"
            // and so true.
            return appId.substring(1, 3).equals("01");
        }
        // Ids that are missing or shorter than four characters, including the default "-1", count
        // as mainland.
        return true;
    }

    public String getAppId() {
        SDKParams params = getSDKParams();
        return params != null ? params.getString("GS_APPID", DEFAULT_ID) : DEFAULT_ID;
    }

    public String getAppKey() {
        SDKParams params = getSDKParams();
        return params != null ? params.getString("GS_APPKEY", DEFAULT_ID) : DEFAULT_ID;
    }

    public String getCommonAppId() {
        SDKParams params = getSDKParams();
        return params != null ? params.getString("GS_COMMON_APPID", DEFAULT_ID) : DEFAULT_ID;
    }

    public String getChannelId() {
        SDKParams params = getSDKParams();
        return params != null ? params.getString("GS_Store_Channel", DEFAULT_ID) : DEFAULT_ID;
    }

    public String getCommonVersion() {
        SDKParams params = getSDKParams();
        return params != null ? params.getString("gs_common_version", DEFAULT_VERSION) : DEFAULT_VERSION;
    }

    public String getCoreVersion() {
        SDKParams params = getSDKParams();
        return params != null ? params.getString("gs_core_version", DEFAULT_VERSION) : DEFAULT_VERSION;
    }

    public String getCoreVersion(Application application) {
        SDKParams params = getSDKParams(application);
        return params != null ? params.getString("gs_core_version", DEFAULT_VERSION) : DEFAULT_VERSION;
    }

    /**
     * Treats both a missing and an empty "gs_core_version" entry as absent.
     */
    private String getCoreVersion(Map<String, String> configMap, String defaultVersion) {
        if (configMap == null) {
            return defaultVersion;
        }

        String version = configMap.get("gs_core_version");
        return !TextUtils.isEmpty(version) ? version : defaultVersion;
    }

    /**
     * Returns the cached id once it is non-empty; otherwise calls GSCps.getInstance().getCpsID()
     * by reflection, and any failure such as the class being absent leaves "" so the next call
     * tries again.
     */
    public synchronized String getCpsId(Context activity) {
        if (!TextUtils.isEmpty(cpsId)) {
            return cpsId;
        }
        try {
            Class<?> aClass = Class.forName("com.gs.sdk.plugin.GSCps");
            Object instance = aClass.getDeclaredMethod("getInstance").invoke(null);
            Method getCpsIDMethod = aClass.getDeclaredMethod("getCpsID");
            cpsId = String.valueOf(getCpsIDMethod.invoke(instance));
        } catch (Exception ignored) {
            cpsId = "";
        }
        return cpsId;
    }

    public synchronized void setCpsId(String cpsId) {
        // A null argument is stored as "", which makes the next getCpsId call look the id up
        // again.
        this.cpsId = cpsId != null ? cpsId : "";
    }

    private static class SingletonHolder {
        private static final PackUtils INSTANCE = new PackUtils();
    }
}
