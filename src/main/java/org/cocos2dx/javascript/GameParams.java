/*
 * Holds public static configuration values and packs them into a JSON object for the script layer.
 * The appVersion sent is the installed package version when one can be read.
 */
package org.cocos2dx.javascript;

import org.json.JSONException;
import org.json.JSONObject;

public class GameParams {

    public static String sdkName = "PublicationSDK";

    public static String debug = "0";

    public static String test = "0";

    public static String apiUrl = "https://nginx.game.example/api";

    public static String APKID = "2";

    public static String spId = "prod";

    public static String appVersion = "1.0.0";

    /**
     * A new JSONObject is built on each call from the current static values.
     */
    public static JSONObject getParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("sdkName", sdkName);
            params.put("debug", debug);
            params.put("test", test);
            params.put("apiUrl", apiUrl);
            params.put("APKID", APKID);
            params.put("spId", spId);
            String runtimeVersion = AndroidUtils.getAppVersion();
            // An installed version "2.3.1" is sent as is. If getAppVersion returns "", for example
            // with no context, "1.0.0" is sent.
            params.put("appVersion", runtimeVersion != null && !runtimeVersion.isEmpty() ? runtimeVersion : appVersion);
        } catch (JSONException e) {
            // The JSONException is rethrown unchecked, so getGameParams needs no handling.
            throw new RuntimeException(e);
        }
        return params;
    }
}
