/*
 * Collects device, app, locale, memory, storage, battery and network facts as strings, and builds
 * a device id that persists. Most getters log through GSLogger and return an empty string, "0"
 * values or a default on failure rather than throwing. Identifier values (uuid, gaid, device_id)
 * are cached in SharedPreferences through SpUtils, so the first call creates and stores them and
 * later calls reuse them. getDeviceId walks a fallback chain of environment values, each screened
 * by isIllegalDeviceId. Network type is delivered through AsynchronousCallback rather than
 * returned.
 */
package com.fenletix.core.util.env.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;

import com.fenletix.core.util.GSUtils;
import com.fenletix.core.util.env.emulator.EmulatorUtils;
import com.fenletix.core.util.env.oaid.GaIdHelper;
import com.fenletix.core.util.env.pool.EnvPool;
import com.fenletix.core.util.env.utils.callback.AsynchronousCallback;
import com.fenletix.core.util.log.GSLogger;
import com.fenletix.core.util.pack.PackUtils;
import com.fenletix.core.util.sp.SpUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public class BaseDeviceUtils {
    /**
     * Last capabilities seen by getNetworkType's callback, shared across calls; it is volatile
     * because it is written from the network callback, which need not run on the caller's thread.
     */
    private static volatile NetworkCapabilities cachedCapabilities;
    /**
     * Exact values that isIllegalDeviceId rejects as device ids; they are compared with equals, so
     * case and spacing must match.
     */
    public static final String[] ANALYTICS_ILLEGAL_DEVICE_ID = {"000000000unknown", "02:00:00:00:00:00", "9774d56d682e549c", "00000000-0000-0000-0000-000000000000"};

    public static String getAndroidId(Context context) {
        try {
            // Listed, empty or all-zero ids become "", so callers only need to check for
            // emptiness.
            String string = Settings.Secure.getString(context.getContentResolver(), "android_id");
            return isIllegalDeviceId(string) ? "" : string;
        } catch (Exception e) {
            GSLogger.coreE("getAndroidId error: %s", e.getMessage());
            return "";
        }
    }

    public static String getUuid(Context context) {
        // Stored in the "gs_analytics" preferences, so it is generated once and reused until app
        // data is cleared.
        String string = SpUtils.getInstance().getSp(context, "gs_analytics").getString("uuid", "");
        if (TextUtils.isEmpty(string)) {
            // The id is "U-" followed by a 36-character random UUID; apply persists it in the
            // background, while the in-memory preferences already hold it for the next call.
            string = "U-" + UUID.randomUUID();
            SpUtils.getInstance().saveStringWithApply(context, "gs_analytics", "uuid", string);
        }
        return string;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getDeviceVersionRelease() {
        return Build.VERSION.RELEASE;
    }

    public static String getAppId() {
        return PackUtils.getInstance().getAppId();
    }

    public static String getChannelId() {
        return PackUtils.getInstance().getChannelId();
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            GSLogger.coreE("getAppVersionName error: %s", e.getMessage());
            return "";
        }
    }

    /**
     * Builds lowercase hex of the MD5 of the UTF-8 bytes: 16 digest bytes give 32 characters, and
     * the "0" pad keeps a byte like 0x0a as "0a" rather than "a". It returns "" if the digest or
     * charset is unavailable.
     */
    static String String2MD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                if ((b & 255) < 16) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(b & 255));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            GSLogger.coreE("String2MD5 error: %s", e.getMessage());
            return "";
        }
    }

    public static String getAppVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // API 28 and up read the long version code; older levels fall back to the int field.
            return Build.VERSION.SDK_INT >= 28 ? String.valueOf(packageInfo.getLongVersionCode()) : String.valueOf(packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            GSLogger.coreE("getAppVersionCode error: %s", e.getMessage());
            return "";
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getBootTime() {
        // Wall-clock now minus time since boot gives the boot moment in epoch milliseconds, e.g.
        // now 1,000,000 and uptime 400,000 give "600000".
        return String.valueOf(System.currentTimeMillis() - SystemClock.elapsedRealtime());
    }

    public static String getBuildTime() {
        return String.valueOf(Build.TIME);
    }

    public static String getInstallTime(Context context) {
        try {
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime);
        } catch (PackageManager.NameNotFoundException e) {
            GSLogger.coreE("getInstallTime error: %s", e.getMessage());
            // On failure this returns "-1" rather than "".
            return String.valueOf(-1);
        }
    }

    public static String getCurrentTimezone(Context context) {
        // The raw offset ignores daylight saving, and integer division truncates toward zero:
        // UTC+5:30 (19,800,000 ms) gives "+5", UTC-3:30 gives "-3" and UTC gives "+0".
        int rawOffset = TimeZone.getDefault().getRawOffset() / 3600000;
        StringBuilder sb = new StringBuilder();
        sb.append(rawOffset >= 0 ? "+" : "");
        sb.append(rawOffset);
        return sb.toString();
    }

    public static String getSysCountry(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        // Uses the first configured locale on API 24 and up; the country is "" when the locale has
        // none.
        return (Build.VERSION.SDK_INT >= 24 ? configuration.getLocales().get(0) : configuration.locale).getCountry();
    }

    public static String getAvailMemory(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService("activity");
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // availMem is in bytes, so dividing by 1,048,576 gives megabytes with two decimals, e.g.
        // 2,147,483,648 bytes gives "2048.00"; formatting follows the default locale.
        return String.format("%.2f", Double.valueOf(memoryInfo.availMem / 1048576.0d));
    }

    public static String getTotalMemory(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService("activity");
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return String.format("%.2f", Double.valueOf(memoryInfo.totalMem / 1048576.0d));
    }

    public static String[] getSDCardMemory() {
        // result[0] is total and result[1] available external storage in MB; both stay "0" when
        // storage is not mounted or StatFs throws.
        String[] result = {"0", "0"};
        try {
            if (!"mounted".equals(Environment.getExternalStorageState())) {
                return result;
            }
            File externalStorageDirectory = Environment.getExternalStorageDirectory();
            StatFs statFs = new StatFs(externalStorageDirectory.getPath());
            long blockSizeLong = statFs.getBlockSizeLong();
            long blockCountLong = statFs.getBlockCountLong();
            long availableBlocksLong = statFs.getAvailableBlocksLong();
            // The product is taken as a double, so a large block count cannot overflow a long;
            // 4,096-byte blocks times 262,144 blocks give "1024.00".
            result[0] = String.format("%.2f", Double.valueOf((blockCountLong * (double) blockSizeLong) / 1048576.0d));
            result[1] = String.format("%.2f", Double.valueOf(((double) blockSizeLong * availableBlocksLong) / 1048576.0d));
            return result;
        } catch (Exception e) {
            GSLogger.coreE("getSDCardMemory error: %s", e.getMessage());
            return result;
        }
    }

    public static String getDisplay(Context context) {
        String[] size = {"" + context.getResources().getDisplayMetrics().widthPixels, "" + context.getResources().getDisplayMetrics().heightPixels};
        return size[0] + "x" + size[1];
    }

    public static String getOperatorAlpha() {
        // The value is read through getProp, so "unknown" covers both a missing property and a
        // reflection failure.
        return getProp("gsm.operator.alpha", "unknown");
    }

    public static String getLanguage() {
        Locale locale;
        String lowerCase;
        try {
            // Without the application from GSUtils, the language falls back to the JVM default
            // locale.
            Application application = GSUtils.getInstance().getApplication();
            if (application == null) {
                return Locale.getDefault().getLanguage().toLowerCase();
            }
            if (Build.VERSION.SDK_INT >= 24) {
                locale = application.getApplicationContext().getResources().getConfiguration().getLocales().get(0);
            } else {
                locale = application.getApplicationContext().getResources().getConfiguration().locale;
            }
            String language = locale.getLanguage().toLowerCase();
            // toLanguageTag needs API 21, so older levels and every non-Chinese language keep the
            // plain lowercase code.
            if (Build.VERSION.SDK_INT < 21 || !locale.getLanguage().equals("zh")) {
                lowerCase = language;
            } else {
                // Chinese: simplified unless the tag says traditional or the country is not CN
                lowerCase = (locale.toLanguageTag().contains("zh-Hans") || !(locale.toLanguageTag().contains("zh-Hant") || !locale.getCountry().equals("CN"))) ? "zh-Hans" : "zh-Hant";
            }
            // The code "in" is mapped to "id". Traces for Chinese: "zh-CN" gives "zh-Hans", and
            // "zh-TW" or "zh-Hant-CN" gives "zh-Hant".
            return lowerCase.equals("in") ? "id" : lowerCase;
        } catch (Exception e) {
            GSLogger.coreE("getLanguage error: %s", e.getMessage());
            return Locale.getDefault().getLanguage().toLowerCase();
        }
    }

    /**
     * This path for levels below API 24 uses NetworkInfo: type 1 reports "WIFI", type 0 reports
     * "4G", and an exception reports "Unknown". With no connected network, or with any other type,
     * the callback is never invoked, so a caller waiting on it gets no answer in those cases.
     */
    public static void getNetworkTypeWithLowSDK(Context context, AsynchronousCallback asynchronousCallback) {
        try {
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
            if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
                return;
            }
            int type = activeNetworkInfo.getType();
            if (type == 1) {
                asynchronousCallback.onSuccess("WIFI");
            } else if (type == 0) {
                asynchronousCallback.onSuccess("4G");
            }
        } catch (Exception ignored) {
            asynchronousCallback.onSuccess("Unknown");
        }
    }

    public static String getSDKVersion() {
        // Reads the version from the pack's SDK params, using the literal default when the key is
        // absent.
        return PackUtils.getInstance().getSDKParams().getString("GS_analytics_version", "2.5.0");
    }

    public static String isTablet() {
        // The low four bits of screenLayout hold the screen size class; a class of 3 or more
        // reports "1".
        return (Resources.getSystem().getConfiguration().screenLayout & 15) >= 3 ? "1" : "0";
    }

    public static String isEmulator(Context context) {
        return EmulatorUtils.isEmulator(context) ? "1" : "0";
    }

    /**
     * Reports through the callback rather than returning: at once with "Unknown" when there is no
     * active network, otherwise from the first onAvailable or onLost of a default-network callback
     * that unregisters itself. Below API 24 it hands off to getNetworkTypeWithLowSDK.
     */
    public static void getNetworkType(final Context context, final AsynchronousCallback asynchronousCallback) {
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
        if (Build.VERSION.SDK_INT < 24) {
            getNetworkTypeWithLowSDK(context, asynchronousCallback);
            return;
        }
        // A one-element array lets the anonymous callback refer to itself when unregistering,
        // which a local variable cannot do before it is assigned.
        final ConnectivityManager.NetworkCallback[] networkCallbackArr = new ConnectivityManager.NetworkCallback[1];
        // One-shot callback: reports the current network type, then unregisters itself
        networkCallbackArr[0] = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                try {
                    // Refreshes the shared cache when this network's capabilities differ from it;
                    // a null result replaces the cache with null, which reports "Unknown".
                    if (BaseDeviceUtils.cachedCapabilities == null || !BaseDeviceUtils.cachedCapabilities.equals(connectivityManager.getNetworkCapabilities(network))) {
                        BaseDeviceUtils.cachedCapabilities = connectivityManager.getNetworkCapabilities(network);
                    }
                    if (BaseDeviceUtils.cachedCapabilities == null) {
                        asynchronousCallback.onSuccess("Unknown");
                    } else if (BaseDeviceUtils.cachedCapabilities.hasTransport(1)) {
                        asynchronousCallback.onSuccess("WIFI");
                    } else if (BaseDeviceUtils.cachedCapabilities.hasTransport(0)) {
                        asynchronousCallback.onSuccess("4G");
                    } else {
                        asynchronousCallback.onSuccess("Unknown");
                    }
                } catch (Throwable t) {
                    GSLogger.coreE("get network type error: %s", t.getMessage());
                    asynchronousCallback.onSuccess("Unknown");
                } finally {
                    // Unregistering in finally keeps the callback one-shot even if reporting
                    // throws; a failure to unregister is ignored.
                    try {
                        connectivityManager.unregisterNetworkCallback(networkCallbackArr[0]);
                    } catch (Exception ignored) {
                    }
                }
            }

            @Override
            public void onLost(Network network) {
                try {
                    connectivityManager.unregisterNetworkCallback(networkCallbackArr[0]);
                } catch (Exception ignored) {
                }
                asynchronousCallback.onSuccess("Unknown");
            }
        };
        // The check runs before registering, so a device with no network gets an answer instead of
        // waiting for an onAvailable that may never arrive.
        if (connectivityManager.getActiveNetwork() == null) {
            asynchronousCallback.onSuccess("Unknown");
            return;
        }
        // A default-network callback receives onAvailable for the current default network soon
        // after registration, and that triggers the report.
        connectivityManager.registerDefaultNetworkCallback(networkCallbackArr[0]);
    }

    /**
     * Reads a system property by reflection on the hidden SystemProperties class; an empty value
     * or any Throwable yields defaultValue.
     */
    private static String getProp(String key, String defaultValue) {
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            String value = (String) cls.getDeclaredMethod("get", String.class).invoke(cls, key);
            return TextUtils.isEmpty(value) ? defaultValue : value;
        } catch (Throwable t) {
            GSLogger.coreE("getProp error: %s, %s", key, t.getMessage());
            return defaultValue;
        }
    }

    public static String[] getBatteryCapacity(Context context) {
        // Four string slots start as "0"; a null context, a missing BatteryManager or an API level
        // below 21 leaves all of them at "0".
        String[] result = {"0", "0", "0", "0"};
        if (context == null) {
            return result;
        }
        BatteryManager batteryManager = (BatteryManager) context.getSystemService("batterymanager");
        if (batteryManager == null) {
            return result;
        }
        if (Build.VERSION.SDK_INT >= 21) {
            result[0] = "" + batteryManager.getIntProperty(4);
            result[1] = "" + batteryManager.getIntProperty(6);
            result[2] = "" + batteryManager.getIntProperty(1);
            int averageCurrent = batteryManager.getIntProperty(3);
            int currentNow = batteryManager.getIntProperty(2);
            if (currentNow != 0) {
                // Slot 3 holds the absolute value of property 3 divided by property 2 using long
                // division, e.g. -1,500 and 500 give "3"; a zero divisor leaves just the absolute
                // value.
                result[3] = String.valueOf(Math.abs((long) averageCurrent) / currentNow);
            } else {
                result[3] = String.valueOf(Math.abs((long) averageCurrent));
            }
        }
        return result;
    }

    public static String getGaid(Context context) {
        // Cached under "oneId"/"one_gaid", so the advertising id is looked up only when nothing is
        // stored.
        String string = SpUtils.getInstance().getString(context, "oneId", "one_gaid", "");
        if (TextUtils.isEmpty(string)) {
            try {
                string = GaIdHelper.getAdvertisingIdInfo(context).getId();
            } catch (Exception ignored) {
                // With this fallback the stored value can be a "U-" id rather than an advertising
                // id, and later calls keep returning it.
                string = getUuid(context);
            }
            // commit writes synchronously, so the value is on disk before the method returns.
            SpUtils.getInstance().saveStringWithCommit(context, "oneId", "one_gaid", string);
        }
        return string;
    }

    /**
     * Prefers an id from the "resource_cfg" preferences, choosing the key by isMainland, and
     * copies any value found into "gs_analytics"/"device_id"; otherwise it returns what is already
     * stored there, or "".
     */
    static String getDeviceIdWithSp(Context context) {
        SharedPreferences sp = SpUtils.getInstance().getSp(context, "resource_cfg");
        String string = "";
        if (sp != null) {
            if (PackUtils.getInstance().isMainland()) {
                string = sp.getString("pref.deviceid.key.bf", "");
            } else {
                string = sp.getString("analyticshwsdk.deviceid", "");
            }
        }
        if (!TextUtils.isEmpty(string)) {
            SpUtils.getInstance().saveStringWithCommit(context, "gs_analytics", "device_id", string);
            return string;
        }
        return SpUtils.getInstance().getString(context, "gs_analytics", "device_id", string);
    }

    /**
     * When the stored id is missing or rejected, it tries env "android_id", then "gaid" outside
     * mainland or "oaid" inside, then "sdk_uuid", then "T-" plus the current millis. For example,
     * on mainland with a rejected android_id, an empty oaid and sdk_uuid "U-abc", the result is
     * "U-abc".
     */
    public static String getDeviceId(Context context) {
        String deviceIdWithSp = getDeviceIdWithSp(context);
        if (TextUtils.isEmpty(deviceIdWithSp) || isIllegalDeviceId(deviceIdWithSp)) {
            deviceIdWithSp = EnvPool.getInstance().getStringEnv("android_id", "");
            if (!PackUtils.getInstance().isMainland()) {
                if (isIllegalDeviceId(deviceIdWithSp)) {
                    deviceIdWithSp = EnvPool.getInstance().getStringEnv("gaid", "");
                }
            } else if (isIllegalDeviceId(deviceIdWithSp)) {
                deviceIdWithSp = EnvPool.getInstance().getStringEnv("oaid", "");
            }
            if (isIllegalDeviceId(deviceIdWithSp)) {
                deviceIdWithSp = EnvPool.getInstance().getStringEnv("sdk_uuid", "");
            }
            if (isIllegalDeviceId(deviceIdWithSp)) {
                // A "T-" timestamp always passes the check because it contains non-zero
                // characters, so the chain ends here.
                deviceIdWithSp = "T-" + System.currentTimeMillis();
            }
            // The result is persisted synchronously, so the next call reads it back through
            // getDeviceIdWithSp instead of rebuilding it.
            SpUtils.getInstance().saveStringWithCommit(context, "gs_analytics", "device_id", deviceIdWithSp);
        }
        return deviceIdWithSp;
    }

    /**
     * True for null or empty, for any listed value, and for ids made only of '0' and '-'.
     */
    public static boolean isIllegalDeviceId(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return true;
        }
        for (String illegalId : ANALYTICS_ILLEGAL_DEVICE_ID) {
            if (illegalId.equals(deviceId)) {
                return true;
            }
        }
        return isDeviceIdAllZero(deviceId);
    }

    /**
     * True when every character is '0' or '-': "0000-0000" is true, "00a0" is false, and an empty
     * string is true. A null argument throws, so callers must screen it first.
     */
    public static boolean isDeviceIdAllZero(String deviceId) {
        boolean z = false;
        for (int i = 0; i < deviceId.length(); i++) {
            if (deviceId.charAt(i) != '0' && deviceId.charAt(i) != '-') {
                z = true;
            }
        }
        return !z;
    }

    /**
     * Returns length zeros, e.g. 4 gives "0000"; zero or a negative length gives "".
     */
    public static String getIllegalContent(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append("0");
        }
        return sb.toString();
    }
}
