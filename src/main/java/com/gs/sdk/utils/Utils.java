/*
 * Static helpers for the SDK. They work out the current process name through three fallbacks and
 * read config assets, checking them by file type or reading them plainly from the assets root and
 * then "sdk/". They also parse properties into a map, look up package info, hex-encode digests,
 * detect tablets and sign header maps with HMAC-SHA256 keyed by the PackUtils app key. No mutable
 * state is shared. The process and package helpers need the FENLETIX application or a top activity
 * to be available when they are called.
 */
package com.gs.sdk.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Xml;

import com.gs.sdk.FENLETIX;
import com.fenletix.core.util.env.utils.EnvUtils;
import com.alibaba.fastjson.JSON;
import com.fenletix.core.util.pack.ConfigCryptoUtils;
import com.fenletix.core.util.pack.PackUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Utils {
    /**
     * Fallback prefix used by openAsset when the asset is not at the root, e.g. "a.txt" is retried
     * as "sdk/a.txt".
     */
    private final static String _SDK_CONFIG_DIR = "sdk/";

    /**
     * 判断是否为主进程
     *
     * @return Boolean, true:为主进程 false:不为主进程
     */
    public static boolean isMainProcess() {
        Application app = FENLETIX.getInstance().getApp();
        String mainProcessName = app.getPackageName();
        // If all three lookups fail this is "", which never equals a package name, so the check
        // then reports false.
        String currentProcessName = getCurrentProcessName();
        return mainProcessName.equals(currentProcessName);
    }

    /**
     * 获取当前进程名称
     *
     * @return String, 当前进程名称
     */
    public static String getCurrentProcessName() {
        // Each strategy returns "" on failure, so the next one is tried; the reflection result is
        // returned as is, even if empty.
        String processName = getCurrentProcessNameByFile();
        if (!TextUtils.isEmpty(processName)) return processName;

        processName = getCurrentProcessNameByAms();
        if (!TextUtils.isEmpty(processName)) return processName;

        return getCurrentProcessNameByReflect();
    }

    /**
     * 通过文件获取进程名
     *
     * @return String, 当前进程名称
     */
    private static String getCurrentProcessNameByFile() {
        try {
            // The first field of /proc/<pid>/cmdline is the process name; trim() also strips
            // trailing NUL padding because NUL is below space. An empty file makes readLine return
            // null, and the resulting exception is caught as a failure.
            File file = new File("/proc/" + android.os.Process.myPid() + "/" + "cmdline");
            BufferedReader mBufferedReader = new BufferedReader(new FileReader(file));
            String processName = mBufferedReader.readLine().trim();
            mBufferedReader.close();
            return processName;
        } catch (Exception e) {
            LogUtils.eF("[utils] get process name by file failed: %s", e.getMessage());
            return "";
        }
    }

    /**
     * 通过ams获取进程名
     *
     * @return String, 当前进程名称
     */
    private static String getCurrentProcessNameByAms() {
        String processName = "";
        try {
            ActivityManager am = (ActivityManager) FENLETIX.getInstance().getApp().getSystemService(Context.ACTIVITY_SERVICE);
            if (am == null) return "";
            List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
            if (runningProcesses == null || runningProcesses.size() == 0) return processName;
            int myPid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo process : runningProcesses) {
                // Matches this process by pid; the first entry with a non-null name wins.
                if (process.pid == myPid && process.processName != null) {
                    processName = process.processName;
                    break;
                }
            }
        } catch (Exception ignored) {
        }
        return processName;
    }

    /**
     * 通过反射Application获取进程名
     *
     * @return String, 当前进程名称
     */
    private static String getCurrentProcessNameByReflect() {
        try {
            Application app = FENLETIX.getInstance().getApp();
            // Walks the Application to its loaded APK object, then the activity thread, then calls
            // getProcessName; any missing field, method or denied access lands in the catch and
            // yields "".
            Field loadedApkField = app.getClass().getField("mLoadedApk");
            loadedApkField.setAccessible(true);
            Object loadedApk = loadedApkField.get(app);
            Field activityThreadField = loadedApk.getClass().getDeclaredField("mActivityThread");
            activityThreadField.setAccessible(true);
            Object activityThread = activityThreadField.get(loadedApk);
            Method getProcessName = activityThread.getClass().getDeclaredMethod("getProcessName");
            return (String) getProcessName.invoke(activityThread);
        } catch (Exception e) {
            LogUtils.eF("[utils] get process name by reflect failed: %s", e.getMessage());
            return "";
        }
    }

    public static String getAssetConfigs(Context context, String cfgName) {
        return readAssetConfig(context, cfgName);
    }

    private static String readAssetConfig(Context context, String cfgName) {
        // The validator is chosen by file extension; when one exists, reading is handed to
        // ConfigCryptoUtils with it and an empty result becomes null, so the plain read below runs
        // only for other extensions.
        ConfigCryptoUtils.AssetContentValidator validator = createValidator(cfgName);
        if (validator != null) {
            String validContent = ConfigCryptoUtils.readAssetToString(context, cfgName, validator);
            return TextUtils.isEmpty(validContent) ? null : validContent;
        }

        try (InputStream is = openAsset(context, cfgName);
             BufferedReader reader = new BufferedReader(
                     new InputStreamReader(is, StandardCharsets.UTF_8))) {
            StringBuilder content = new StringBuilder();
            String line;
            // readLine drops line terminators, so lines are joined with no separator, e.g. "a\nb"
            // becomes "ab"; properties files avoid this because they take the validator path.
            while ((line = reader.readLine()) != null) {
                content.append(line);
            }
            return content.toString();
        } catch (Exception e) {
            LogUtils.eF("[utils] read asset file failed: %s", e.getMessage());
            return null;
        }
    }

    private static ConfigCryptoUtils.AssetContentValidator createValidator(String cfgName) {
        if (TextUtils.isEmpty(cfgName)) {
            return null;
        }
        // Lowercased so that "CONFIG.JSON" is matched like "config.json".
        String name = cfgName.toLowerCase();
        if (name.endsWith(".json")) {
            return new ConfigCryptoUtils.AssetContentValidator() {
                @Override
                public boolean isValid(String content) {
                    try {
                        JSON.parse(content);
                        return true;
                    } catch (Exception e) {
                        return false;
                    }
                }
            };
        }
        if (name.endsWith(".xml")) {
            return new ConfigCryptoUtils.AssetContentValidator() {
                @Override
                public boolean isValid(String content) {
                    try {
                        XmlPullParser parser = Xml.newPullParser();
                        parser.setInput(new StringReader(content));
                        int eventType = parser.getEventType();
                        boolean hasTag = false;
                        // Walks the whole document; content is valid only if it parses without
                        // error and has at least one start tag, so empty text is rejected.
                        while (eventType != XmlPullParser.END_DOCUMENT) {
                            if (eventType == XmlPullParser.START_TAG) {
                                hasTag = true;
                            }
                            eventType = parser.next();
                        }
                        return hasTag;
                    } catch (XmlPullParserException | IOException e) {
                        return false;
                    }
                }
            };
        }
        if (name.endsWith(".properties")) {
            return new ConfigCryptoUtils.AssetContentValidator() {
                @Override
                public boolean isValid(String content) {
                    try {
                        Properties props = new Properties();
                        props.load(new StringReader(content));
                        // Content that parses but yields no keys, such as only comment lines,
                        // counts as invalid.
                        return !props.isEmpty();
                    } catch (IOException e) {
                        return false;
                    }
                }
            };
        }
        // Any other extension gets no validator and is read as plain text.
        return null;
    }

    private static InputStream openAsset(Context context, String cfgName) throws IOException {
        try {
            // Tries the assets root first; if the "sdk/" retry also fails, its IOException reaches
            // the caller's catch, which returns null.
            return context.getAssets().open(cfgName);
        } catch (IOException e) {
            return context.getAssets().open(_SDK_CONFIG_DIR + cfgName);
        }
    }

    /**
     * Returns null for missing or empty content or any exception; otherwise it returns keys and
     * values with surrounding whitespace trimmed.
     */
    public static Map<String, String> getAssetPropConfig(Context context, String cfgName) {
        try {
            String content = readAssetConfig(context, cfgName);
            if (TextUtils.isEmpty(content)) {
                return null;
            }
            Properties props = new Properties();
            props.load(new StringReader(content));
            Map<String, String> result = new HashMap<>();
            for (Map.Entry<Object, Object> entry : props.entrySet()) {
                String key = entry.getKey().toString().trim();
                String value = entry.getValue().toString().trim();
                // Two keys can become equal only after trimming; the first one met in the
                // Properties iteration order is kept.
                if (!result.containsKey(key)) {
                    result.put(key, value);
                }
            }
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    public static String getDeviceId() {
        // Device id comes from the "device_id" env value, defaulting to "".
        return EnvUtils.getInstance().getStringFromEnv("device_id", "");
    }

    public static String getAppVersion() {
        // Needs GSActivityUtils.getTopActivity() to return an activity; a failed package lookup
        // leaves the version as "".
        PackageManager manager = GSActivityUtils.getTopActivity().getPackageManager();
        String version = "";
        try {
            PackageInfo info = manager.getPackageInfo(GSActivityUtils.getTopActivity().getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.eF("[utils] get app version failed: %s", e.getMessage());
        }
        return version;
    }

    public static String getAppInstallTime() {
        PackageManager manager = GSActivityUtils.getTopActivity().getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(GSActivityUtils.getTopActivity().getPackageName(), 0);
            // Install time in milliseconds since the epoch, as a decimal string; "" if the package
            // lookup fails.
            return String.valueOf(info.firstInstallTime);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isNullOrEmpty(String stringToCheck) {
        boolean isNullOrEmpty = false;
        // Whitespace-only input such as "  " also counts as empty.
        if ((stringToCheck == null) || (stringToCheck.trim().length() == 0)) {
            isNullOrEmpty = true;
        }
        return isNullOrEmpty;
    }

    /**
     * Returns the lowercase hex digest of the UTF-8 bytes, defaulting to MD5 when no algorithm is
     * given, so MD5 gives 32 characters. The result is null for null or blank input or when the
     * digest fails, e.g. for an unknown algorithm name.
     */
    public static String encrypt(String plainText, String algorithm) {
        String ret = null;

        if ((plainText != null) && (plainText.trim().length() != 0)) {
            algorithm = ((algorithm == null) || (algorithm.trim().length() == 0)) ? "MD5" : algorithm;
            try {
                MessageDigest md = MessageDigest.getInstance(algorithm);
                md.reset();
                md.update(plainText.getBytes("UTF-8"));
                byte[] encrypted = md.digest();
                ret = hex(encrypted);
            } catch (Exception e) {
                LogUtils.eF("[utils] encrypt failed: %s", e.getMessage());
            }
        }
        return ret;
    }

    private static String hex(byte[] buf) {
        StringBuilder temp = new StringBuilder();
        for (int i = 0; i < buf.length; i++) {
            // OR-ing with 0x100 forces three hex digits and substring keeps the last two, so
            // leading zeros survive: 0x0a becomes "10a" and then "0a".
            temp.append(Integer.toHexString((buf[i] & 0x000000ff) | 0x100).substring(1, 3));
        }
        return temp.toString();
    }

    public static void initDevice(Context context) {
    }

    public static boolean isTablet() {
        Configuration config = Resources.getSystem().getConfiguration();
        // Screen size classes LARGE and above count as tablet; the system configuration is read,
        // so no context is needed.
        return (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    // 给header签名
    public static String signHeader(Map<String, String> map) {
        final String algorithm = "HmacSHA256";
        SecretKeySpec signingKey = new SecretKeySpec(PackUtils.getInstance().getAppKey().getBytes(StandardCharsets.UTF_8), algorithm);
        List<Map.Entry<String, String>> entries = new ArrayList<>(map.entrySet());
        // Sorting by key makes the signed string independent of the map's iteration order; keys
        // must be non-null or the comparison throws.
        Collections.sort(entries, (e1, e2) -> e1.getKey().compareTo(e2.getKey()));

        StringBuilder queryBuilder = new StringBuilder();
        for (Map.Entry<String, String> entry : entries) {
            String key = entry.getKey().trim();
            // A null value is signed as the text "null".
            String value = String.valueOf(entry.getValue()).trim();
            // Each pair becomes "key=value\n", e.g. {b=2, a=1} gives "a=1\nb=2\n".
            queryBuilder.append(key).append("=").append(value).append("\n");
        }
        String query = queryBuilder.toString();
        String sign = "";
        try {
            Mac mac = Mac.getInstance(algorithm);
            mac.init(signingKey);
            // Base64 DEFAULT inserts newlines, which are stripped so the 32-byte HMAC yields a
            // single 44-character line.
            sign = android.util.Base64.encodeToString(mac.doFinal(query.getBytes(StandardCharsets.UTF_8)), android.util.Base64.DEFAULT).replace("\n", "");
        } catch (Exception e) {
            // Any failure, such as an invalid key or missing algorithm, returns "" instead of
            // throwing.
            return "";
        }
        return sign;
    }
}
