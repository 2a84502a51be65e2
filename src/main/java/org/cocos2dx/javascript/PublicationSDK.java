/*
 * Bridges a Cocos2d-x JavaScript game layer to the FENLETIX singleton. Static public methods take
 * strings, often JSON, from the script side, turn them into Map payloads and issue call, callBool
 * or callString requests by module and method name, mostly posted to the UI thread of AppActivity.
 * Results come back asynchronously through the one OnGSListener registered in initSDK. That
 * listener dispatches on module/method pairs to handler methods, which evaluate javaTojs(...)
 * script on the GL thread. The isInited and isIniting flags gate initialization, so initSDK must
 * run before any asynchronous result is delivered. The synchronous string getters wrap callString
 * so that a failure yields an empty string.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import com.gs.sdk.FENLETIX;
import com.gs.sdk.base.OnGSListener;
import com.gs.sdk.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublicationSDK {
    /**
     * Shared by every call to tips. It is only ever appended to in this class, so each print
     * includes every earlier message as well.
     */
    private static StringBuilder stringBuilder = new StringBuilder();

    /**
     * Becomes true only after an init result with code 0. From then on initSDK answers immediately
     * instead of initializing again.
     */
    private static Boolean isInited = false;
    /**
     * True while an init request is outstanding. It is cleared in handlerInitResult's finally
     * block whatever the result code, so a failed init can be started again.
     */
    private static Boolean isIniting = false;

    /**
     * Produces a JavaScript literal for evalString. Null becomes the bare token null; anything
     * else becomes a double-quoted JSON string with quotes and control characters escaped, so a"b
     * becomes "a\"b".
     */
    private static String buildJsArg(String value) {
        if (value == null) {
            return "null";
        }
        return JSONObject.quote(value);
    }

    /**
     * Recursively converts org.json values into plain Java values: null and JSONObject.NULL become
     * null, objects become HashMaps, arrays become ArrayLists, and scalars pass through unchanged.
     * It recurses through jsonObjectToMap and jsonArrayToList, which call back here for each
     * element.
     */
    private static Object convertJsonValue(Object value) throws JSONException {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof JSONObject) {
            return jsonObjectToMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            return jsonArrayToList((JSONArray) value);
        }
        return value;
    }

    /**
     * Copies locally first through AndroidUtils, then also asks the SDK to copy. A null value is
     * sent as an empty string. The SDK call runs later on the UI thread, and any exception from it
     * is only logged, so the local copy stands either way.
     */
    public static void copyToClipboard(String value) {
        String target = value == null ? "" : value;
        AndroidUtils.copyToClipboard(target);
        final Map<String, Object> data = new HashMap<>();
        data.put("value", target);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    FENLETIX.getInstance().call("tool", "copyToClipboard", data);
                } catch (Exception e) {
                    LogUtils.d("copyToClipboard sdk call failed: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Parses the JSON before posting. Unparsable or empty input gives an empty map, which is
     * passed to the SDK as null.
     */
    public static void crashLog(String jsonData) {
        final Map<String, Object> data = parseJsonToMap(jsonData);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FENLETIX.getInstance().call("crash", "crashLog", data.isEmpty() ? null : data);
            }
        });
    }

    /**
     * If the SDK call throws, this falls back to exitGame, which sends the platform-module exitApp
     * request. The answer to that request is routed by initSDK's listener to handlerExit.
     */
    public static void exitApp() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    FENLETIX.getInstance().call("tool", "exitApp", null);
                } catch (Exception e) {
                    LogUtils.d("exitApp sdk call failed, fallback exitGame: " + e.getMessage());
                    exitGame();
                }
            }
        });
    }

    /**
     * Does nothing when there is no activity instance. Otherwise it sends an empty payload, and
     * the actual shutdown happens in handlerExit when the callback reports code 0 or 99999.
     */
    public static void exitGame() {
        AppActivity appActivity = AppActivity.getInstance();
        if (null == appActivity) {
            return;
        }
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> data = new HashMap<>();
                FENLETIX.getInstance().call("platform", "exitApp", data);
            }
        });
    }

    /**
     * Synchronous getter. Like the other safeCallString wrappers, it returns "" rather than null
     * when the result is null or the call throws.
     */
    public static String getCAIDInfo() {
        return safeCallString("tool", "getCAIDInfo");
    }

    public static String getChannelIdType() {
        return safeCallString("tool", "getChannelIdType");
    }

    public static String getChannelInfo() {
        return safeCallString("tool", "getChannelInfo");
    }

    /**
     * The result arrives asynchronously through the listener and is forwarded to the script as
     * platformGetClientIPInfo.
     */
    public static void getClientIPInfo() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FENLETIX.getInstance().call("tool", "getClientIPInfo", null);
            }
        });
    }

    public static String getDeviceInfo() {
        return safeCallString("tool", "getDeviceInfo");
    }

    /**
     * The argument is either a JSON object, used as the payload, or a plain string, wrapped as
     * {"info": value}. The answer comes back through the listener and reaches the script as
     * platformGetDeviceInfoAsync.
     */
    public static void getDeviceInfoAsync(String callbackName) {
        final Map<String, Object> data = parseJsonToMapOrValue(callbackName, "info");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FENLETIX.getInstance().call("tool", "getDeviceInfoAsync", data.isEmpty() ? null : data);
            }
        });
    }

    public static String getSafeInset() {
        return safeCallString("tool", "getSafeInset");
    }

    public static String getShareTypeList() {
        return safeCallString("share", "getShareTypeList");
    }

    /**
     * Uses the SDK value when it is non-empty. Otherwise it returns the JVM default locale's
     * toString, such as en_US, and returns "" only when no locale is available.
     */
    public static String getSystemLang() {
        String lang = safeCallString("tool", "getSystemLang");
        if (lang != null && !lang.isEmpty()) {
            return lang;
        }
        Locale locale = Locale.getDefault();
        return locale == null ? "" : locale.toString();
    }

    public static String getTrackingInfo() {
        return safeCallString("analytics", "getTrackingInfo");
    }

    /**
     * Called from the listener. Codes 0 and 99999 both make the activity exit; any other code is
     * ignored. Malformed JSON or a missing code surfaces as a RuntimeException out of the
     * listener. String.valueOf turns a null payload into "null", which also fails to parse as an
     * object.
     */
    private static void handlerExit(String data) {
        try {
            JSONObject jsonObject = new JSONObject(String.valueOf(data));
            int code = jsonObject.getInt("code");
            if (code == 0 || code == 99999) {
                AppActivity appActivity = AppActivity.getInstance();
                if (appActivity != null) {
                    appActivity.exit();
                }
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * On code 0 it forwards the whole raw payload to the script as platformLaunchEnd and marks
     * initialization done. Any other code restarts the app. The finally block clears isIniting
     * even when parsing throws.
     */
    private static void handlerInitResult(String data) {
        try {
            JSONObject jsonObject = new JSONObject(String.valueOf(data));
            int code = jsonObject.getInt("code");
            if (code == 0) {
                AppActivity appActivity = AppActivity.getInstance();
                if (appActivity != null) {
                    appActivity.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtils.d("platformLaunchEnd: ");
                            // The payload is inserted verbatim rather than quoted with buildJsArg,
                            // so the script receives the object itself, not a string.
                            Cocos2dxJavascriptJavaBridge.evalString("javaTojs('platformLaunchEnd'," + data + ")");
                        }
                    });
                }
                // Set after the script call is posted. A later initSDK then sees it and answers
                // platformLaunchEnd with 0 directly.
                isInited = true;
            } else {
                AppActivity appActivity = AppActivity.getInstance();
                if (appActivity != null) {
                    appActivity.restartApp();
                }
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        } finally {
            isIniting = false;
        }
    }

    /**
     * Only checks that the payload parses and has an integer code; it takes no action on the
     * value. A malformed payload throws a RuntimeException.
     */
    public static void handlerInstallApp(String data) {
        try {
            JSONObject jsonObject = new JSONObject(String.valueOf(data));
            jsonObject.getInt("code");
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * On code 0 it sends the nested data object, re-serialized, to the script as platformLoginEnd.
     * On any other code it schedules loginSDK again after one second on the main looper, so a
     * persistent failure keeps retrying once per second.
     */
    private static void handlerLoginResult(String data) {
        try {
            JSONObject jsonObject = new JSONObject(String.valueOf(data));
            int code = jsonObject.getInt("code");
            if (code == 0) {
                // getJSONObject throws if data is missing or is not an object, so a success
                // without data ends in a RuntimeException instead of a callback.
                JSONObject dataJson = jsonObject.getJSONObject("data");
                String dataStr = dataJson.toString();
                AppActivity appActivity = AppActivity.getInstance();
                if (appActivity != null) {
                    appActivity.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtils.d("platformLoginEnd: ");
                            Cocos2dxJavascriptJavaBridge.evalString("javaTojs('platformLoginEnd'," + dataStr + ")");
                        }
                    });
                }
            } else {
                // Retry login after a short delay
                Handler handler = new Handler(Looper.getMainLooper());
                // The delay is 1000 ms. The retry goes through loginSDK, so it stops on its own
                // once no activity instance is available.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loginSDK();
                    }
                }, 1000);
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Codes 0 and 99999 call the script's global onExitGame with no arguments; other codes are
     * ignored.
     */
    private static void handlerLogout(String data) {
        try {
            JSONObject jsonObject = new JSONObject(String.valueOf(data));
            int code = jsonObject.getInt("code");
            if (code == 0 || code == 99999) {
                AppActivity appActivity = AppActivity.getInstance();
                if (appActivity != null) {
                    appActivity.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtils.d("onExitGame: ");
                            Cocos2dxJavascriptJavaBridge.evalString("onExitGame()");
                        }
                    });
                }
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    private static void handlerPayResult(String result) {
    }

    /**
     * The ad result code is spliced in as a number literal. The listener calls this for both the
     * show and showAd method names.
     */
    private static void handlerShowADResult(int code) {
        AppActivity appActivity = AppActivity.getInstance();
        if (appActivity != null) {
            appActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    LogUtils.d("platformPlayAdCallBack: ");
                    Cocos2dxJavascriptJavaBridge.evalString("javaTojs('platformPlayAdCallBack'," + code + ")");
                }
            });
        }
    }

    /**
     * Always asks with type "1". callBool runs on the calling thread and is not posted to the UI
     * thread.
     */
    public static boolean hasAd() {
        Map<String, Object> data = new HashMap<>();
        data.put("type", "1");
        return FENLETIX.getInstance().callBool("ad", "hasAd", data);
    }

    /**
     * Any exception from callBool reaches the caller, unlike isDeviceEmulate and isJailBreak,
     * which catch it.
     */
    public static boolean hasHelpCenter() {
        return FENLETIX.getInstance().callBool("help", "hasHelpCenter", new HashMap<>());
    }

    public static void hideSplash() {
        AppActivity.hideSplash();
    }

    /**
     * After a successful init this only replays platformLaunchEnd with 0, and while an init is
     * pending further calls are ignored. The listener passed below is the only one registered in
     * this class, so every asynchronous method here depends on this having run.
     */
    public static void initSDK() {
        if (isInited) {
            // Evaluated directly on the calling thread rather than through runOnGLThread.
            Cocos2dxJavascriptJavaBridge.evalString("javaTojs('platformLaunchEnd',0)");
            return;
        }
        if (isIniting) {
            return;
        }
        // Set before init is called, so a call made while init is still running returns early.
        isIniting = true;
        FENLETIX.getInstance().init(new HashMap<>(), new OnGSListener() {
            @Override
            public void callback(String module, String method, String params) {
                LogUtils.d("module: " + module + ", funcName: " + method + ", result: " + params);
                // Also appends to the shared buffer, which is printed to standard output in full
                // each time.
                tips("module: " + module + ", funcName: " + method + ", result: " + params);
                // The checks are independent if statements, not else-if, so every matching block
                // runs. permission/request matches two blocks below.
                if (Objects.equals(module, "platform") && Objects.equals(method, "init")) {
                    LogUtils.d("初始化结果: " + params);
                    PublicationSDK.handlerInitResult(params);
                }
                if (Objects.equals(module, "platform") && Objects.equals(method, "login")) {
                    LogUtils.d("登录结果: " + params);
                    PublicationSDK.handlerLoginResult(params);
                }
                if (Objects.equals(module, "platform") && Objects.equals(method, "logout")) {
                    LogUtils.d("注销登出结果: " + params);
                    PublicationSDK.handlerLogout(params);
                }
                if (Objects.equals(module, "platform") && Objects.equals(method, "exitApp")) {
                    LogUtils.d("处理退出游戏结果: " + params);
                    PublicationSDK.handlerExit(params);
                }
                if (Objects.equals(module, "platform") && Objects.equals(method, "pay")) {
                    LogUtils.d("处理支付结果: " + params);
                }
                if (Objects.equals(module, "permission") && Objects.equals(method, "request")) {
                    LogUtils.d("处理权限申请: " + params);
                }
                if (Objects.equals(module, "platform") && Objects.equals(method, "getAccountInfo")) {
                    LogUtils.d("处理获取绑定信息结果: " + params);
                }
                if (Objects.equals(module, "platform") && Objects.equals(method, "bindAccount")) {
                    LogUtils.d("处理绑定帐号结果: " + params);
                }
                if (Objects.equals(module, "platform") && Objects.equals(method, "switchAccount")) {
                    LogUtils.d("处理切换账号结果: " + params);
                }
                if (Objects.equals(module, "service") && Objects.equals(method, "lastServerInfo")) {
                    LogUtils.d(" 获取最后一次登录区服结果: " + params);
                }
                if (Objects.equals(module, "service") && Objects.equals(method, "defaultServer")) {
                    LogUtils.d(" 获取默认服务器结果: " + params);
                }
                if (Objects.equals(module, "service") && Objects.equals(method, "recommendServerList")) {
                    LogUtils.d(" 获取推荐服结果: " + params);
                }
                if (Objects.equals(module, "service") && Objects.equals(method, "areaIDList")) {
                    LogUtils.d(" 获取区服组结果: " + params);
                }
                if (Objects.equals(module, "service") && Objects.equals(method, "serverList")) {
                    LogUtils.d(" 获取区服列表结果: " + params);
                }
                // This is the second match for permission/request. Parse errors here are only
                // logged, while the ad branches below rethrow them.
                if (Objects.equals(module, "permission") && Objects.equals(method, "request")) {
                    LogUtils.d(" 申请权限结果: " + params);
                    try {
                        JSONObject jsonObject = new JSONObject(String.valueOf(params));
                        jsonObject.getInt("code");
                    } catch (JSONException e) {
                        LogUtils.d(" 申请权限结果出错: " + e.getMessage());
                    }
                }
                // Both spellings are accepted because preLoadAd may send either one.
                if (Objects.equals(module, "ad") && (Objects.equals(method, "preLoad") || Objects.equals(method, "preload"))) {
                    LogUtils.d(" 预加载广告: " + params);
                    try {
                        JSONObject jsonObject = new JSONObject(params);
                        jsonObject.getInt("code");
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                }
                // show is the method name that showAd sends; showAd is accepted too.
                if (Objects.equals(module, "ad") && (Objects.equals(method, "show") || Objects.equals(method, "showAd"))) {
                    LogUtils.d(" 展示广告: " + params);
                    try {
                        JSONObject jsonObject = new JSONObject(params);
                        int code = jsonObject.getInt("code");
                        handlerShowADResult(code);
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                }
                // The raw params are forwarded as a quoted string through sendJavaToJS, so the
                // script receives text it must parse itself. platformLaunchEnd and
                // platformLoginEnd, by contrast, receive objects.
                if (Objects.equals(module, "tool") && Objects.equals(method, "getDeviceInfoAsync")) {
                    LogUtils.d("获取异步设备信息: " + params);
                    sendJavaToJS("platformGetDeviceInfoAsync", params);
                }
                if (Objects.equals(module, "tool") && Objects.equals(method, "getClientIPInfo")) {
                    LogUtils.d("获取客户端 IP 信息: " + params);
                    sendJavaToJS("platformGetClientIPInfo", params);
                }
                if (Objects.equals(module, "tool") && Objects.equals(method, "registerScreenShot")) {
                    LogUtils.d("注册截屏监听回调: " + params);
                    sendJavaToJS("platformRegisterScreenShot", params);
                }
                if (Objects.equals(module, "tool") && Objects.equals(method, "screenShots")) {
                    LogUtils.d("主动截屏回调: " + params);
                    sendJavaToJS("platformScreenShots", params);
                }
                if (Objects.equals(module, "share") && Objects.equals(method, "share")) {
                    LogUtils.d("分享回调: " + params);
                    sendJavaToJS("platformShareCallBack", params);
                }

                // The install result is only validated by handlerInstallApp and is not forwarded
                // to the script.
                if (Objects.equals(module, "tool") && Objects.equals(method, "installApp")) {
                    handlerInstallApp(params);
                }
            }
        });
    }

    /**
     * Calls the SDK synchronously on the caller's thread. The argument is sent as apkPath, and the
     * callback for this request goes to handlerInstallApp.
     */
    public static void installApp(String jsonData) {
        Map<String, Object> data = new HashMap<>();
        data.put("apkPath", jsonData);
        FENLETIX.getInstance().call("tool", "installApp", data);
    }

    /**
     * If the SDK call throws, the failure is logged and reported as false.
     */
    public static boolean isDeviceEmulate() {
        try {
            return FENLETIX.getInstance().callBool("tool", "isDeviceEmulate", new HashMap<>());
        } catch (Exception e) {
            LogUtils.d("isDeviceEmulate sdk call failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * Same handling as isDeviceEmulate: an exception becomes false.
     */
    public static boolean isJailBreak() {
        try {
            return FENLETIX.getInstance().callBool("tool", "isJailBreak", new HashMap<>());
        } catch (Exception e) {
            LogUtils.d("isJailBreak sdk call failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * Converts each element through convertJsonValue, so nested arrays and objects become lists
     * and maps and a JSON null becomes a null entry.
     */
    private static List<Object> jsonArrayToList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(convertJsonValue(array.get(i)));
        }
        return list;
    }

    /**
     * Keys are read in object.keys() order, but the result is a HashMap, so that order is not
     * kept.
     */
    private static Map<String, Object> jsonObjectToMap(JSONObject object) throws JSONException {
        Map<String, Object> result = new HashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            result.put(key, convertJsonValue(object.get(key)));
        }
        return result;
    }

    /**
     * Silently does nothing if there is no activity. This is also what ends the retry loop started
     * by handlerLoginResult.
     */
    public static void loginSDK() {
        LogUtils.d(" 调用login: ");
        AppActivity appActivity = AppActivity.getInstance();
        if (null == appActivity) {
            return;
        }
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> data = new HashMap<>();
                FENLETIX.getInstance().call("platform", "login", data);
            }
        });
    }

    /**
     * The result reaches handlerLogout through the listener.
     */
    public static void logoutSDK() {
        LogUtils.d(" 调用logoutSDK: ");
        AppActivity appActivity = AppActivity.getInstance();
        if (null == appActivity) {
            return;
        }
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> data = new HashMap<>();
                FENLETIX.getInstance().call("platform", "logout", data);
            }
        });
    }

    /**
     * Never returns null: a missing map, key or entry, or a null value, all yield "". Any other
     * value goes through String.valueOf, so 5 becomes "5".
     */
    private static String mapString(Map<String, Object> map, String key) {
        if (map == null || key == null || !map.containsKey(key)) {
            return "";
        }
        Object value = map.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * Fallback for openSystemSetting that opens this app's details page in system settings. It is
     * called from inside a UI-thread runnable and posts another one, so it runs on a later
     * UI-thread turn. Exceptions, such as a missing settings activity, are only logged.
     */
    private static void openAppSystemSetting() {
        final AppActivity act = AppActivity.getInstance();
        if (act == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", act.getPackageName(), null);
                    intent.setData(uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    act.startActivity(intent);
                } catch (Exception e) {
                    LogUtils.d("openAppSystemSetting failed: " + e.getMessage());
                }
            }
        });
    }

    /**
     * A null argument is sent as an empty ext string. No call is made when there is no activity.
     */
    public static void openHelpCenter(String jsonData) {
        Map<String, Object> data = new HashMap<>();
        data.put("ext", jsonData == null ? "" : jsonData);
        AppActivity appActivity = AppActivity.getInstance();
        if (null != appActivity) {
            appActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FENLETIX.getInstance().call("help", "openHelpCenter", data);
                }
            });
        }
    }

    /**
     * Fallback for openTargetAppPage. Blank URLs are ignored, and surrounding whitespace is
     * trimmed before the URI is parsed.
     */
    private static void openSystemBrowser(final String url) {
        if (url == null || url.trim().isEmpty()) {
            return;
        }
        final AppActivity act = AppActivity.getInstance();
        if (act == null) {
            return;
        }
        final String safeUrl = url.trim();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(safeUrl));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    act.startActivity(intent);
                } catch (Exception e) {
                    LogUtils.d("openSystemBrowser failed: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Falls back to opening the app settings page directly when the SDK call throws.
     */
    public static void openSystemSetting() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    FENLETIX.getInstance().call("tool", "openSystemSetting", null);
                } catch (Exception e) {
                    LogUtils.d("openSystemSetting sdk call failed, use fallback: " + e.getMessage());
                    openAppSystemSetting();
                }
            }
        });
    }

    /**
     * Accepts either a JSON object with browserUrl or a bare URL string, which becomes
     * {"browserUrl": url}. Nothing is sent without a non-empty browserUrl. The same URL is opened
     * in the system browser if the SDK call throws.
     */
    public static void openTargetAppPage(String jsonData) {
        final Map<String, Object> data = parseJsonToMapOrValue(jsonData, "browserUrl");
        final String browserUrl = mapString(data, "browserUrl");
        if (browserUrl.isEmpty()) {
            LogUtils.d("openTargetAppPage skipped, browserUrl is empty");
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    FENLETIX.getInstance().call("tool", "openTargetAppPage", data);
                } catch (Exception e) {
                    LogUtils.d("openTargetAppPage sdk call failed, use system browser: " + e.getMessage());
                    openSystemBrowser(browserUrl);
                }
            }
        });
    }

    /**
     * Every URL is sent with the same fixed presentation options, and a null url is passed as it
     * is. The boolean result of callBool is ignored.
     */
    public static void openUrl(String url) {
        final Map<String, Object> data = new HashMap<>();
        data.put("navigationBarType", "3");
        data.put("url", url);
        data.put("animation", "1");
        data.put("title", "");
        AppActivity appActivity = AppActivity.getInstance();
        if (null == appActivity) {
            return;
        }
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FENLETIX.getInstance().callBool("web", "openWebView", data);
            }
        });
    }

    /**
     * Never returns null. Null, blank or non-object input, including a JSON array or malformed
     * text, yields an empty mutable map, which callers treat as no payload.
     */
    private static Map<String, Object> parseJsonToMap(String jsonData) {
        Map<String, Object> result = new HashMap<>();
        if (jsonData == null) {
            return result;
        }
        String trimmed = jsonData.trim();
        if (trimmed.isEmpty()) {
            return result;
        }
        try {
            return jsonObjectToMap(new JSONObject(trimmed));
        } catch (Exception e) {
            LogUtils.d("parseJsonToMap failed: " + e.getMessage());
            return result;
        }
    }

    /**
     * Tries JSON first. If that gives an empty map, the trimmed raw text is stored under
     * fallbackKey. For example, with key tag, "abc" gives {tag=abc} and {"tag":"x"} gives {tag=x},
     * while "{}" parses empty and so gives {tag={}}.
     */
    private static Map<String, Object> parseJsonToMapOrValue(String jsonData, String fallbackKey) {
        Map<String, Object> result = parseJsonToMap(jsonData);
        if (!result.isEmpty()) {
            return result;
        }
        if (jsonData != null) {
            String value = jsonData.trim();
            if (!value.isEmpty() && fallbackKey != null && !fallbackKey.isEmpty()) {
                result.put(fallbackKey, value);
            }
        }
        return result;
    }

    /**
     * The six fields read with getString are required; a missing one, or malformed JSON, throws a
     * RuntimeException to the caller. extension is optional and defaults to "". Each value is sent
     * under the key it was read from. The pay result comes back through the listener, which only
     * logs it.
     */
    public static void paySDK(final String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            String paySN = jsonObject.getString("price");
            String otherTradeNo = jsonObject.getString("currencyUnit");
            String productId = jsonObject.getString("productId");
            String productName = jsonObject.getString("productName");
            String productDesc = jsonObject.getString("productDesc");
            String currencyCode = jsonObject.getString("currencyCode");
            String extension = jsonObject.has("extension") ? jsonObject.getString("extension") : "";
            final Map<String, Object> payData = new HashMap<>();
            payData.put("price", paySN);
            payData.put("currencyUnit", otherTradeNo);
            payData.put("productId", productId);
            payData.put("productName", productName);
            payData.put("productDesc", productDesc);
            payData.put("currencyCode", currencyCode);
            payData.put("extension", extension);
            // A fixed notifyUrl is added only when GameParams.spId equals "test"; any other value
            // sends none.
            if (Objects.equals(GameParams.spId, "test")) {
                payData.put("notifyUrl", "http://203.0.113.10:15001/prod");
            }
            AppActivity appActivity = AppActivity.getInstance();
            if (null == appActivity) {
                return;
            }
            appActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FENLETIX.getInstance().call("platform", "pay", payData);
                }
            });
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public static void preLoadAd(String jsonData) {
        // A plain string argument becomes adPlacementId. The map is mutable, so the default type
        // can be added below.
        final Map<String, Object> data = parseJsonToMapOrValue(jsonData, "adPlacementId");
        if (!data.containsKey("type")) {
            data.put("type", "1");
        }
        AppActivity appActivity = AppActivity.getInstance();
        if (null != appActivity) {
            appActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // If the preLoad call throws, the same payload is sent again with the
                    // lowercase method name. The listener accepts results under either name.
                    try {
                        FENLETIX.getInstance().call("ad", "preLoad", data);
                    } catch (Exception ignored) {
                        FENLETIX.getInstance().call("ad", "preload", data);
                    }
                }
            });
        }
    }

    /**
     * Screenshot events come back through the listener and reach the script as
     * platformRegisterScreenShot.
     */
    public static void registerScreenShot() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FENLETIX.getInstance().call("tool", "registerScreenShot", null);
            }
        });
    }

    /**
     * Uses the same rule as crashLog: an empty or invalid payload is sent as null.
     */
    public static void reportException(String jsonData) {
        final Map<String, Object> data = parseJsonToMap(jsonData);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FENLETIX.getInstance().call("crash", "reportException", data.isEmpty() ? null : data);
            }
        });
    }

    /**
     * eventType 2, 3 and 4 map to the createRole, enterGame and levelUp platform methods; any
     * other value is logged and dropped. Integer fields are sent as strings, so serverId 12
     * becomes "12". Missing fields or malformed JSON throw a RuntimeException.
     */
    public static void reportSDK(final String jsonData) {
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            int eventType = jsonObject.getInt("eventType");
            String roleId = jsonObject.getString("roleId");
            String roleName = jsonObject.getString("roleName");
            int serverId = jsonObject.getInt("serverId");
            String serverName = jsonObject.getString("serverName");
            int roleLevel = jsonObject.getInt("roleLevel");
            int vipLevel = jsonObject.getInt("createTime");
            Map<String, Object> data = new HashMap<>();
            data.put("serverId", String.valueOf(serverId));
            data.put("serverName", serverName);
            data.put("roleId", String.valueOf(roleId));
            data.put("roleName", roleName);
            data.put("roleLevel", String.valueOf(roleLevel));
            data.put("createTime", String.valueOf(vipLevel));
            String type = "";
            if (eventType == 2) {
                type = "createRole";
            } else if (eventType == 3) {
                type = "enterGame";
            } else if (eventType == 4) {
                type = "levelUp";
            } else {
                LogUtils.d("reportSDK skip unsupported eventType: " + eventType);
                return;
            }
            final String typeStr = type;
            LogUtils.d(" 调用reportSDK: " + typeStr);
            AppActivity appActivity = AppActivity.getInstance();
            if (null == appActivity) {
                return;
            }
            appActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FENLETIX.getInstance().call("platform", typeStr, data);
                }
            });
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * No SDK call is involved, and nothing happens when there is no activity.
     */
    public static void restartGame() {
        AppActivity appActivity = AppActivity.getInstance();
        if (null != appActivity) {
            appActivity.restartApp();
        }
    }

    /**
     * Both thread helpers silently drop the runnable when there is no activity, so the posted work
     * is lost rather than queued.
     */
    private static void runOnGLThread(Runnable runnable) {
        AppActivity appActivity = AppActivity.getInstance();
        if (appActivity != null && runnable != null) {
            appActivity.runOnGLThread(runnable);
        }
    }

    private static void runOnUiThread(Runnable runnable) {
        AppActivity appActivity = AppActivity.getInstance();
        if (appActivity != null && runnable != null) {
            appActivity.runOnUiThread(runnable);
        }
    }

    /**
     * Every synchronous string getter goes through here with an empty argument map.
     */
    private static String safeCallString(String module, String method) {
        try {
            String value = FENLETIX.getInstance().callString(module, method, new HashMap<>());
            return value == null ? "" : value;
        } catch (Exception e) {
            LogUtils.d("safeCallString failed module=" + module + ", func=" + method + ", err=" + e.getMessage());
            return "";
        }
    }

    /**
     * A plain string argument becomes imagePath. An empty result is sent as null.
     */
    public static void savePicToAlbum(String jsonData) {
        final Map<String, Object> data = parseJsonToMapOrValue(jsonData, "imagePath");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FENLETIX.getInstance().call("tool", "savePicToAlbum", data.isEmpty() ? null : data);
            }
        });
    }

    /**
     * The result is forwarded through the listener as platformScreenShots.
     */
    public static void screenShots() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FENLETIX.getInstance().call("tool", "screenShots", null);
            }
        });
    }

    /**
     * Quotes content with buildJsArg, so any text arrives as one string argument; content {"a":1}
     * reaches the script as the string "{\"a\":1}". callbackName is inserted verbatim between
     * single quotes, and the listener passes only fixed names here.
     */
    private static void sendJavaToJS(String funcName, String content) {
        if (funcName == null || funcName.isEmpty()) {
            return;
        }
        final String callbackName = funcName;
        final String jsArg = buildJsArg(content);
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("javaTojs('" + callbackName + "'," + jsArg + ")");
            }
        });
    }

    /**
     * Uses the same empty-means-null rule as crashLog.
     */
    public static void setCustomKey(String jsonData) {
        final Map<String, Object> data = parseJsonToMap(jsonData);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FENLETIX.getInstance().call("crash", "setCustomKey", data.isEmpty() ? null : data);
            }
        });
    }

    /**
     * Applies the brightness locally and also forwards it to the SDK, both on the UI thread, with
     * the local change posted first. The value is parsed as a float and clamped to 0..1, so "1.5"
     * gives 1.0 and "abc" gives 0. The SDK receives the original map, not the clamped value.
     */
    public static void setScreenLight(String jsonData) {
        final Map<String, Object> data = parseJsonToMapOrValue(jsonData, "value");
        final String valueStr = mapString(data, "value");
        float value = 0f;
        try {
            value = Float.parseFloat(valueStr);
        } catch (Exception ignored) {
        }
        final float finalValue = Math.max(0f, Math.min(1f, value));
        final AppActivity act = AppActivity.getInstance();
        if (act != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        WindowManager.LayoutParams lp = act.getWindow().getAttributes();
                        lp.screenBrightness = finalValue;
                        act.getWindow().setAttributes(lp);
                    } catch (Exception e) {
                        LogUtils.d("setScreenLight local fallback failed: " + e.getMessage());
                    }
                }
            });
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    FENLETIX.getInstance().call("tool", "setScreenLight", data.isEmpty() ? null : data);
                } catch (Exception e) {
                    LogUtils.d("setScreenLight sdk call failed: " + e.getMessage());
                }
            }
        });
    }

    /**
     * A plain string argument becomes the tag value.
     */
    public static void setTag(String jsonData) {
        final Map<String, Object> data = parseJsonToMapOrValue(jsonData, "tag");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FENLETIX.getInstance().call("crash", "setTag", data.isEmpty() ? null : data);
            }
        });
    }

    /**
     * A null userId is sent as "".
     */
    public static void setUserId(String userId) {
        final Map<String, Object> data = new HashMap<>();
        data.put("userId", userId == null ? "" : userId);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FENLETIX.getInstance().call("crash", "setUserId", data);
            }
        });
    }

    /**
     * A null version is sent as "".
     */
    public static void setVersion(String version) {
        final Map<String, Object> data = new HashMap<>();
        data.put("version", version == null ? "" : version);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FENLETIX.getInstance().call("crash", "setVersion", data);
            }
        });
    }

    /**
     * An empty or invalid payload is dropped entirely here, rather than sent as null. The result
     * arrives as platformShareCallBack.
     */
    public static void share(String jsonData) {
        final Map<String, Object> data = parseJsonToMap(jsonData);
        if (data.isEmpty()) {
            LogUtils.d("share skipped, jsonData invalid: " + jsonData);
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FENLETIX.getInstance().call("share", "share", data);
            }
        });
    }

    /**
     * Builds the payload from selected keys only; missing keys become "". An extras object is
     * re-serialized to a string, so {"k":1} becomes "{\"k\":1}". type and showTimeOut are fixed at
     * "1" and "5". The result flows from the listener to handlerShowADResult and then to
     * platformPlayAdCallBack.
     */
    public static void showAd(String jsonData) {
        Map<String, Object> source = parseJsonToMap(jsonData);
        final Map<String, Object> data = new HashMap<>();
        data.put("adPlacementId", mapString(source, "adPlacementId"));
        Object extras = source.get("extras");
        data.put("extras", extras instanceof Map ? new JSONObject((Map<?, ?>) extras).toString() : mapString(source, "extras"));
        data.put("type", "1");
        data.put("adScene", mapString(source, "adScene"));
        data.put("adReward", mapString(source, "adReward"));
        data.put("adSid", mapString(source, "adSid"));
        data.put("showTimeOut", "5");
        AppActivity appActivity = AppActivity.getInstance();
        if (null != appActivity) {
            appActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FENLETIX.getInstance().call("ad", "show", data);
                }
            });
        }
    }

    /**
     * Appends the message and a separator line, then prints the entire accumulated buffer, so the
     * output grows with every callback.
     */
    private static void tips(String s) {
        stringBuilder.append(s);
        stringBuilder.append("\n");
        stringBuilder.append("*=*=*=*=*=*=*=*=*=*=*=*");
        stringBuilder.append("\n");

        System.out.println(stringBuilder.toString());
    }

    /**
     * eventId, eventName and extra are required, and any failure is rethrown as a
     * RuntimeException. A non-empty extra must be a JSON object string whose values are flattened
     * with optString, so nested objects become their JSON text; an empty extra gives an empty map.
     * The event is sent with type "0", while the step and guide trackers use "1" and "2".
     */
    public static void trackCustomSDK(String jsonData) {
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            String eventId = jsonObject.getString("eventId");
            String eventName = jsonObject.getString("eventName");
            String extra = jsonObject.getString("extra");
            Map<String, Object> extraMap = new HashMap<>();
            if (extra != null && !extra.isEmpty()) {
                JSONObject extraJson = new JSONObject(extra);
                Iterator<String> keys = extraJson.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    extraMap.put(key, extraJson.optString(key));
                }
            }
            Map<String, Object> data = new HashMap<>();
            data.put("type", "0");
            data.put("event", eventId);
            data.put("eventName", eventName);
            data.put("extra", extraMap);
            AppActivity appActivity = AppActivity.getInstance();
            if (null != appActivity) {
                appActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FENLETIX.getInstance().call("analytics", "track", data);
                    }
                });
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads stepId and stepName and sends them only inside extra, with type "1"; no top-level
     * event key is set.
     */
    public static void trackEventSDK(String jsonData) {
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            String eventId = jsonObject.getString("stepId");
            String eventName = jsonObject.getString("stepName");
            Map<String, Object> extraMap = new HashMap<>();
            extraMap.put("stepId", eventId);
            extraMap.put("stepName", eventName);
            Map<String, Object> data = new HashMap<>();
            data.put("type", "1");
            data.put("extra", extraMap);
            AppActivity appActivity = AppActivity.getInstance();
            if (null != appActivity) {
                appActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FENLETIX.getInstance().call("analytics", "track", data);
                    }
                });
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Same payload shape as trackEventSDK, but sent with type "2".
     */
    public static void trackGuideSDK(String jsonData) {
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            String eventId = jsonObject.getString("stepId");
            String eventName = jsonObject.getString("stepName");
            Map<String, Object> extraMap = new HashMap<>();
            extraMap.put("stepId", eventId);
            extraMap.put("stepName", eventName);
            Map<String, Object> data = new HashMap<>();
            data.put("type", "2");
            data.put("extra", extraMap);
            AppActivity appActivity = AppActivity.getInstance();
            if (null != appActivity) {
                appActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FENLETIX.getInstance().call("analytics", "track", data);
                    }
                });
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
