/*
 * Eager singleton that builds signed parameters for a plugin activation report. addParams puts app
 * id, plugin type, system and an activate flag in a fixed order. It then joins them as key=value
 * pairs and appends the client key. The MD5 of that string is added as "sign".
 */
package com.gs.sdk.net;

import com.gs.sdk.FENLETIX;
import com.gs.sdk.utils.LogUtils;
import com.gs.sdk.utils.Utils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class GSPluginActivateUtils {

    private static final String APP_CLIENT_KEY = "YOUR_APP_CLIENT_KEY";
    private Map<String, String> activated = new HashMap<>();
    private static final GSPluginActivateUtils instance = new GSPluginActivateUtils();

    private GSPluginActivateUtils() {
    }

    public static GSPluginActivateUtils getInstance() {
        return instance;
    }

    public void activate(int pluginTypeId, String pluginVersion) {
    }

    private Map<String, Object> addParams(int pluginTypeId) {
        // LinkedHashMap keeps insertion order, which the signed string depends on.
        Map<String, Object> params = new LinkedHashMap<>();
        // getAppID must hold a decimal integer, otherwise parseInt throws NumberFormatException.
        params.put("app_id", Integer.parseInt(FENLETIX.getInstance().getAppID()));
        params.put("plugin_type_id", pluginTypeId);
        params.put("system", 1);
        params.put("is_activate", 1);
        StringBuilder builder = new StringBuilder();
        for (String s : params.keySet()) {
            builder.append(s).append("=").append(params.get(s)).append("&");
        }
        // Drops the final "&" and appends the key with no separator: app id 7 and type 3 give
        // app_id=7&plugin_type_id=3&system=1&is_activate=1 followed directly by the key.
        builder.deleteCharAt(builder.length() - 1);
        builder.append(APP_CLIENT_KEY);
        LogUtils.dF("[net] sign params: %s", LogUtils.encryptSensitive(builder.toString()));
        params.put("sign", Utils.encrypt(builder.toString(), "md5"));
        return params;
    }
}
