/*
 * Static helpers that give the JavaScript layer device and app facts as plain strings and
 * booleans. Context-based helpers read the context from Cocos2dxActivity, log any failure and
 * return "" or false instead of throwing. isEmulator lowercases Build fields and one system
 * property, then adds up weighted matches. getGameParams hands off to GameParams, which calls back
 * into getAppVersion.
 */
package org.cocos2dx.javascript;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AndroidUtils {
    private static final String TAG = "AndroidUtils";

    /**
     * 获取应用版本号
     * @return 版本名称
     */
    public static String getAppVersion() {
        // The context comes from the Cocos activity and can be null, for example before that
        // activity exists. In that case this helper and the other context-based helpers return ""
        // or do nothing.
        Context context = Cocos2dxActivity.getContext();
        if (context == null) {
            Log.e(TAG, "Context is null");
            return "";
        }

        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            // Flags 0 asks for no extra package data. versionName can be null, which is turned
            // into "" so callers never see null.
            return packageInfo.versionName != null ? packageInfo.versionName : "";
        } catch (Exception e) {
            Log.e(TAG, "Failed to get app version", e);
            return "";
        }
    }

    /**
     * 获取设备所在地区
     * @return 国家代码
     */
    public static String getDeviceRegion() {
        try {
            Locale locale = Locale.getDefault();
            // For a locale such as zh_CN, getCountry gives "CN". A locale with no country gives
            // "".
            return locale != null && locale.getCountry() != null ? locale.getCountry() : "";
        } catch (Exception e) {
            Log.e(TAG, "Failed to get device region", e);
            return "";
        }
    }

    /**
     * 获取设备的唯一标识符
     * @return 设备UUID
     */
    public static String getDeviceUUID() {
        Context context = Cocos2dxActivity.getContext();
        if (context == null) {
            Log.e(TAG, "Context is null");
            return "";
        }

        try {
            // Returns the raw ANDROID_ID secure setting with no formatting, not a generated UUID.
            String androidId = Settings.Secure.getString(
                    context.getContentResolver(),
                    Settings.Secure.ANDROID_ID
            );
            return androidId != null ? androidId : "";
        } catch (Exception e) {
            Log.e(TAG, "Failed to get device UUID", e);
            return "";
        }
    }

    /**
     * 复制文本到剪贴板
     * @param text 要复制的文本
     */
    public static void copyToClipboard(String text) {
        Context context = Cocos2dxActivity.getContext();
        if (context == null) {
            Log.e(TAG, "Context is null");
            return;
        }

        try {
            ClipboardManager clipboard = (ClipboardManager)
                    context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard == null) {
                Log.e(TAG, "ClipboardManager is null");
                return;
            }

            // Null text becomes an empty clip, so the clipboard is always replaced. "text" is only
            // the clip label.
            ClipData clip = ClipData.newPlainText("text", text != null ? text : "");
            clipboard.setPrimaryClip(clip);
        } catch (Exception e) {
            Log.e(TAG, "Failed to copy to clipboard", e);
        }
    }

    /**
     * 打开URL
     * @param url 要打开的链接
     */
    public static void openURL(String url) {
        try {
            // Any exception from PublicationSDK is logged together with the URL and then dropped,
            // so a failed open is silent to the caller.
            PublicationSDK.openUrl(url);
        } catch (Exception e) {
            Log.e(TAG, "Failed to open URL: " + url, e);
        }
    }

    /**
     * 获取游戏参数
     * @return 游戏参数JSON字符串
     */
    public static String getGameParams() {
        // A fresh JSON string is built on every call, so changes to GameParams fields show up on
        // the next call.
        return GameParams.getParams().toString();
    }


    /**
     * Each matching signal adds points, and a total of 3 or more means emulator. A qemu value of
     * "1" alone gives 3, so true. A generic fingerprint alone gives 2, so false. An x86 ABI with a
     * "xiaomi" brand gives 2 + 2 = 4, so true.
     */
    public static boolean isEmulator() {
        try {
            String fingerprint = toLower(Build.FINGERPRINT);
            String model = toLower(Build.MODEL);
            String brand = toLower(Build.BRAND);
            String device = toLower(Build.DEVICE);
            String product = toLower(Build.PRODUCT);
            String manufacturer = toLower(Build.MANUFACTURER);
            String hardware = toLower(Build.HARDWARE);
            String board = toLower(Build.BOARD);
            String cpuAbi = toLower(Build.CPU_ABI);
            String cpuAbi2 = toLower(Build.CPU_ABI2);
            // All values are lowercased with Locale.ROOT so they can be compared with the
            // lowercase keywords below, whatever the device locale.
            String qemu = toLower(getSystemProperty("ro.kernel.qemu"));

            boolean x86Abi = containsAny(cpuAbi, "x86") || containsAny(cpuAbi2, "x86");
            String[] supportedAbis = Build.SUPPORTED_ABIS;
            // SUPPORTED_ABIS is only scanned when neither CPU_ABI field already showed x86.
            if (!x86Abi && supportedAbis != null) {
                for (String abi : supportedAbis) {
                    if (containsAny(toLower(abi), "x86")) {
                        x86Abi = true;
                        break;
                    }
                }
            }

            int score = 0;
            if ("1".equals(qemu)) {
                score += 3;
            }
            if (containsAny(fingerprint, "generic", "unknown")) {
                score += 2;
            }
            if (containsAny(model, "emulator", "google_sdk", "android sdk built for x86", "sdk_gphone",
                    "bluestacks", "nox", "mumu", "ldplayer")) {
                score += 2;
            }
            if (containsAny(manufacturer, "genymotion", "bluestacks", "nox", "mumu", "microvirt", "netease")) {
                score += 2;
            }
            if (containsAny(hardware, "goldfish", "ranchu", "vbox86", "nox", "ttvm")) {
                score += 2;
            }
            if (containsAny(product, "sdk", "emulator", "simulator", "vbox86p", "mumu", "nox")) {
                score += 2;
            }
            // Both brand and device must start with "generic". One of them alone adds nothing.
            if (brand.startsWith("generic") && device.startsWith("generic")) {
                score += 2;
            }
            if (containsAny(board, "nox", "ttvm")) {
                score += 1;
            }
            if (x86Abi) {
                score += 2;
            }
            // An x86 device reporting a mainstream phone brand is likely spoofed.
            if (x86Abi && isSpoofedPhoneBrand(brand, manufacturer)) {
                score += 2;
            }

            return score >= 3;
        } catch (Exception e) {
            Log.e(TAG, "Failed to check emulator status", e);
            // Any failure while reading properties counts as a real device.
            return false;
        }
    }

    /**
     * Calls the hidden SystemProperties.get(key, "") through reflection. Any failure gives "", so
     * the qemu check then scores nothing.
     */
    private static String getSystemProperty(String key) {
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class, String.class);
            Object value = get.invoke(null, key, "");
            return value != null ? value.toString() : "";
        } catch (Exception e) {
            return "";
        }
    }

    private static String toLower(String value) {
        // Mapping null to "" keeps the later startsWith and contains calls free of null values.
        return value == null ? "" : value.toLowerCase(Locale.ROOT);
    }

    private static boolean isSpoofedPhoneBrand(String brand, String manufacturer) {
        // The brand and manufacturer are checked against the same list of names. A substring match
        // in either one is enough.
        return containsAny(brand, "honor", "huawei", "xiaomi", "redmi", "oppo", "vivo",
                "realme", "oneplus", "samsung", "iqoo", "meizu")
                || containsAny(manufacturer, "honor", "huawei", "xiaomi", "redmi", "oppo", "vivo",
                "realme", "oneplus", "samsung", "iqoo", "meizu");
    }

    private static boolean containsAny(String value, String... keywords) {
        // Matching is by plain substring, so "nox" also matches "noxplayer". An empty value, or an
        // empty keyword, never matches.
        if (value == null || value.isEmpty()) {
            return false;
        }
        for (String keyword : keywords) {
            if (keyword != null && !keyword.isEmpty() && value.contains(keyword)) {
                return true;
            }
        }
        return false;
    }
}
