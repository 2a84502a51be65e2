/*
 * Bridges wrapper calls to the SDK singleton FENLETIX and to Android. Device and channel data come
 * back as JSON strings. The clipboard, brightness, install, screenshot, album, settings and exit
 * calls act on the device, and several of them report outcomes through FENLETIX's success and fail
 * listeners with a numeric code and a method tag. Device values are read from EnvUtils' cached env
 * store. The params field is shared by readDeviceInfo and getChannelInfo, so whichever ran last
 * decides what it holds.
 */
package com.gs.sdk.plugin.wrapper;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.gs.sdk.FENLETIX;
import com.gs.sdk.utils.GSActivityUtils;
import com.gs.sdk.utils.ImageSaveUtil;
import com.gs.sdk.utils.LogUtils;
import com.gs.sdk.utils.SafeInsetsUtil;
import com.gs.sdk.utils.ScreenshotObserver;
import com.fenletix.core.util.env.location.LocationUtils;
import com.fenletix.core.util.env.utils.EnvUtils;
import com.fenletix.core.util.env.utils.callback.LocationCallback;
import com.fenletix.core.util.env.utils.callback.RefreshCallback;
import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

public class GSWrapperTools {
    /**
     * Shared by readDeviceInfo, which stores the caller's map here and fills it, and
     * getChannelInfo, which replaces it with a fresh map; getDeviceInfo serializes whatever this
     * holds after its read.
     */
    private Map<String, String> params;
    /**
     * The one observer registered by registerScreenShot, kept so that a repeated call can
     * unregister it before adding a new one.
     */
    private ScreenshotObserver screenshotObserver;

    /**
     * Pretty-prints a JSON object string with an indent of four for the log; input that does not
     * parse as a JSON object, such as an array or plain text, is returned unchanged.
     */
    private String printLog(String originalString) {
        String result = originalString;
        try {
            JSONObject jsonObject = new JSONObject(originalString);
            result = jsonObject.toString(4);
        } catch (Exception ignore) { }
        return result;
    }

    /**
     * Returns the device info JSON at once from the cached env values; the refresh it starts only
     * logs when done, so refreshed values show up on a later call.
     */
    public String getDeviceInfo(Map<String, String> params) {
        return getDeviceInfo(params, new RefreshCallback() {
            @Override
            public void onSuccess() {
                LogUtils.d("[wrapper] device info refresh success");
            }
        });
    }

    /**
     * The device info of getDeviceInfo, read again from the env and reported on method_get_info
     * (code 0) once the env refresh that getDeviceInfo starts has ended.
     */
    public void getDeviceInfoAsync(final Map<String, String> params) {
        getDeviceInfo(params, new RefreshCallback() {
            @Override
            public void onSuccess() {
                LogUtils.d("[wrapper] device info refresh success");
                readDeviceInfo(params);
                FENLETIX.getInstance().onSuccessListenerResult(0, "method_get_info", JSON.toJSONString(params));
            }
        });
    }

    /**
     * Shared by both public variants: fills the map, then starts an env refresh that calls back
     * into the caller's RefreshCallback.
     */
    private String getDeviceInfo(Map<String, String> params, RefreshCallback refreshed) {
        readDeviceInfo(params);
        // The refresh starts only after every value has been read, so this call returns the
        // values cached before the refresh.
        EnvUtils.getInstance().refreshEnvInfo(FENLETIX.getInstance().getContext(), refreshed);
        // Serializes this.params, which readDeviceInfo has just set to the caller's map, so the
        // JSON matches the map the caller holds.
        return JSON.toJSONString(this.params);
    }

    /**
     * Writes each device value into the caller's map and keeps that map as this.params, so the
     * caller sees the same entries that are serialized. The three flags turn "1" into "true" and
     * anything else, including a missing value that defaults to "0", into "false"; other env
     * values default to an empty string. Some env values are written under two keys, such as
     * android_id as both androidId and android_id, and os_version as both sdkVersionName and
     * os_version.
     */
    private void readDeviceInfo(Map<String, String> params) {
        this.params = params;
        if (EnvUtils.getInstance().getStringFromEnv("is_emulator", "0").equals("1")) {
            this.params.put("isEmulator", "true");
        } else {
            this.params.put("isEmulator", "false");
        }
        if (EnvUtils.getInstance().getStringFromEnv("is_tablet", "0").equals("1")) {
            this.params.put("isTablet", "true");
        } else {
            this.params.put("isTablet", "false");
        }
        if (EnvUtils.getInstance().getStringFromEnv("root", "0").equals("1")) {
            this.params.put("isDeviceRooted", "true");
        } else {
            this.params.put("isDeviceRooted", "false");
        }
        this.params.put("coneid", EnvUtils.getInstance().getStringFromEnv("coneid", ""));
        this.params.put("soneid", EnvUtils.getInstance().getStringFromEnv("soneid", ""));
        this.params.put("androidId", EnvUtils.getInstance().getStringFromEnv("android_id", ""));
        this.params.put("sdkVersionName", EnvUtils.getInstance().getStringFromEnv("os_version", ""));
        this.params.put("sdkVersionCode", EnvUtils.getInstance().getStringFromEnv("app_version_code", ""));
        this.params.put("manufacturer", EnvUtils.getInstance().getStringFromEnv("manufacturer", ""));

        this.params.put("appPackageName", EnvUtils.getInstance().getStringFromEnv("app_package_name", ""));
        this.params.put("appName", EnvUtils.getInstance().getStringFromEnv("app_name", ""));
        this.params.put("appVersionName", EnvUtils.getInstance().getStringFromEnv("app_version", ""));
        this.params.put("appVersionCode", EnvUtils.getInstance().getStringFromEnv("app_version_code", ""));
        // The user IDs come from the SDK's current ut result rather than from the env, so they
        // reflect the login state at the moment this runs.
        this.params.put("platform_uid", FENLETIX.getInstance().getUtResult().getSdkUserID());
        this.params.put("os_type", EnvUtils.getInstance().getStringFromEnv("os_type", ""));
        this.params.put("language", EnvUtils.getInstance().getStringFromEnv("language", ""));

        this.params.put("user_id", FENLETIX.getInstance().getUtResult().getUserId());
        this.params.put("device_id", EnvUtils.getInstance().getStringFromEnv("device_id", ""));
        this.params.put("android_id", EnvUtils.getInstance().getStringFromEnv("android_id", ""));
        this.params.put("cpsid", EnvUtils.getInstance().getStringFromEnv("cpsid", ""));
        this.params.put("os_version", EnvUtils.getInstance().getStringFromEnv("os_version", ""));
        this.params.put("deviceModel", EnvUtils.getInstance().getStringFromEnv("device_model", ""));
        this.params.put("isConnectVPN", EnvUtils.getInstance().getStringFromEnv("vpn", ""));
        this.params.put("user_type", "FENLETIX");
        this.params.put("net_type", EnvUtils.getInstance().getStringFromEnv("net_type", ""));
        this.params.put("oaid", EnvUtils.getInstance().getStringFromEnv("oaid", ""));
        this.params.put("gaid", EnvUtils.getInstance().getStringFromEnv("gaid", ""));
        this.params.put("battery_capacity", EnvUtils.getInstance().getStringFromEnv("battery_capacity", ""));
        // Signal strength as a 0–100 level from getWifiPower, stored as a string.
        this.params.put("net_intensity", String.valueOf(getWifiPower(FENLETIX.getInstance().getContext())));
        // The pretty-printed JSON passes through encryptSensitive before it is logged.
        LogUtils.dF("[wrapper] device info result: %s", LogUtils.encryptSensitive(printLog(JSON.toJSONString(this.params))));
    }

    /**
     * Returns the second character of the channel store ID as a string, so "ab12" gives "b"; a
     * null, empty or one-character ID gives "".
     */
    public String getChannelIdType() {
        String storeId = FENLETIX.getInstance().getChannelStoreId();
        if (!TextUtils.isEmpty(storeId) && storeId.length() >= 2) {
            return String.valueOf(storeId.charAt(1));
        }
        return "";
    }

    /**
     * Builds a new map of app and channel identifiers from the SDK and returns it as JSON; it also
     * replaces the params field, so the field no longer refers to any device info map stored there
     * before.
     */
    public String getChannelInfo() {
        params = new HashMap<>();
        params.put("appId", FENLETIX.getInstance().getAppID());
        params.put("appKey", FENLETIX.getInstance().getAppKey());
        params.put("channelId", FENLETIX.getInstance().getCurrChannel());
        params.put("subChannel", FENLETIX.getInstance().getAdChannel());
        params.put("humeChannel", FENLETIX.getInstance().getHumeChannel());
        params.put("channelType", getChannelIdType());
        params.put("channel", FENLETIX.getInstance().getChannelName());
        params.put("channelVersion", FENLETIX.getInstance().getChannelVersion());
        return JSON.toJSONString(params);
    }

    /**
     * Returns a 0–100 level: 100 when the env net type is "4G", otherwise the Wi-Fi RSSI scaled by
     * calculateSignalLevel onto 101 levels, 0 to 100.
     */
    private int getWifiPower(Context context) {
        WifiManager wifiMgr = (WifiManager) context.getSystemService("wifi");
        WifiInfo wifiinfo = wifiMgr.getConnectionInfo();
        // dbm is read before the branch, but only the linear fallback below uses it.
        int dbm = wifiinfo.getRssi();

        String netType = EnvUtils.getInstance().getStringFromEnv("net_type", "");
        if (netType.equals("4G")) {
            return 100;
        } else {
            if (Build.VERSION.SDK_INT >= 14) {
                return WifiManager.calculateSignalLevel(wifiinfo.getRssi(), 101);
            } else {
                // Linear map from -100 dBm to 0 and from -55 dBm to 100: -80 dBm gives (-80 + 100)
                // × 100 / 45 ≈ 44.4, which is truncated to 44.
                if (dbm <= -100) {
                    return 0;
                } else if (dbm >= -55) {
                    return 100;
                } else {
                    float result = 0.0F;
                    result = (float)(dbm - -100) * 100.0F / 45.0F;
                    return (int)result;
                }
            }
        }
    }

    /**
     * Reports the top activity's safe insets from SafeInsetsUtil as a JSON object with left,
     * right, top and bottom values.
     */
    public String getSafeInset() {
        Activity activity = GSActivityUtils.getTopActivity();
        Rect rect = SafeInsetsUtil.getSafeInsets(activity);
        com.alibaba.fastjson.JSONObject kv = new com.alibaba.fastjson.JSONObject();
        kv.put("left", rect.left);
        kv.put("right", rect.right);
        kv.put("top", rect.top);
        kv.put("bottom", rect.bottom);
        return kv.toJSONString();
    }

    public String getSystemLang() {
        return EnvUtils.getInstance().getStringFromEnv("language", "");
    }

    /**
     * Asynchronous: the IP info arrives through the LocationUtils callback and is reported on
     * method_tools as code 76 with parsed JSON, or as 77 with the raw text.
     */
    public void getClientIPInfo() {
        LocationUtils.getInstance().getClientIPInfo(new LocationCallback() {
            @Override
            public void onSuccess(String s) {
                try {
                    // A reply that does not parse as a JSON object throws here and is reported as
                    // a failure with the raw text instead.
                    FENLETIX.getInstance().onSuccessListenerResult(76, "method_tools", JSON.parseObject(s));
                } catch (Throwable t) {
                    FENLETIX.getInstance().onFailListenerResult(77, "method_tools", s);
                }
            }

            @Override
            public void onFailed(String s) {
                FENLETIX.getInstance().onFailListenerResult(77, "method_tools", s);
            }
        });
    }

    /**
     * Copies the map's "value" entry as plain text; the clipboard is left untouched if the service
     * is unavailable.
     */
    public void copyToClipboard(HashMap<String, String> map) {
        ClipboardManager clipboardManager = (ClipboardManager) FENLETIX.getInstance().getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("ClipboardManager", map.get("value"));
        if (clipboardManager != null) {
            clipboardManager.setPrimaryClip(clipData);
        }
    }

    /**
     * Sets the top activity window's brightness from the map's "value", a fraction clamped to 0–1,
     * so "1.5" becomes 1.0 and "-0.2" becomes 0.0. Without a "value" key nothing happens, and a
     * value that does not parse is caught and only logged.
     */
    public void setScreenLight(HashMap<String, String> map) {
        if (map.containsKey("value")) {
            try {
                String value = map.get("value");
                float brightness = Float.parseFloat(Objects.requireNonNull(value));
                LogUtils.dF("[wrapper] set screen brightness: %s", brightness);
                // 处理亮度范围
                if (brightness < 0.0f) {
                    brightness = 0.0f;
                } else if (brightness > 1.0f) {
                    brightness = 1.0f;
                }
                LogUtils.dF("[wrapper] set screen brightness, final: %s", brightness);
                Window window = GSActivityUtils.getTopActivity().getWindow();
                WindowManager.LayoutParams layoutParams = window.getAttributes();

                // The window attribute changes the brightness for this activity only and needs no
                // permission.
                layoutParams.screenBrightness = brightness;
                window.setAttributes(layoutParams);
                // Before Android M the system setting is also written, on its 0–255 scale: 0.5
                // becomes (int) 127.5 = 127. A SecurityException there is logged and leaves the
                // window change in place.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    try {
                        Settings.System.putInt(GSActivityUtils.getTopActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, (int) (brightness * 255));
                    } catch (SecurityException e) {
                        LogUtils.dF("[wrapper] set screen brightness failed: %s", e.getMessage());
                    }
                }
            } catch (Throwable e) {
                LogUtils.dF("[wrapper] set screen brightness failed: %s", e.getMessage());
            }
        }
    }

    /**
     * Reads the same env flag that readDeviceInfo reports as isEmulator.
     */
    public boolean isDeviceEmulate() {
        return EnvUtils.getInstance().getStringFromEnv("is_emulator", "0").equals("1");
    }

    /**
     * Whether the device is rooted: the env's "root" flag, the one getDeviceInfo reports as
     * isDeviceRooted.
     */
    public boolean isJailBreak() {
        return EnvUtils.getInstance().getStringFromEnv("root", "0").equals("1");
    }

    /**
     * Hands the APK at apkPath to the system installer (a PackageInstaller session; the installer
     * asks the player to confirm). 72 on method_tools once it is handed over with apkPath; 73 when
     * the file is missing or the installer refuses it.
     */
    public void installApp(Map<String, String> params) {
        String apkPath = params.get("apkPath");
        // An empty or null path counts as a missing file, and so does a path to a directory.
        File apk = TextUtils.isEmpty(apkPath) ? null : new File(apkPath);
        if (apk == null || !apk.isFile()) {
            FENLETIX.getInstance().onFailListenerResult(73, "method_tools", "安装包不存在");
            return;
        }
        Context context = FENLETIX.getInstance().getContext();
        try {
            PackageInstaller installer = context.getPackageManager().getPackageInstaller();
            // The session is created first so that a failure while writing or committing can be
            // abandoned by its ID.
            int sessionId = installer.createSession(new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL));
            try {
            try (PackageInstaller.Session session = installer.openSession(sessionId)) {
                try (InputStream in = new FileInputStream(apk);
                     OutputStream out = session.openWrite("base.apk", 0, apk.length())) {
                    // Copies the APK into the session in 64 KiB chunks. The declared size is the
                    // file length, and fsync persists the written bytes before commit.
                    byte[] buffer = new byte[64 * 1024];
                    int read;
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                    session.fsync(out);
                }
                // The installer reports to this receiver; when it needs the player's consent it
                // hands over the screen that asks for it.
                String action = context.getPackageName() + ".INSTALL_STATUS";
                // The receiver is registered before commit so that the installer's status
                // broadcast can reach it.
                registerInstallStatus(context, action);
                Intent status = new Intent(action).setPackage(context.getPackageName());
                // From Android S a PendingIntent must state its mutability; this one is mutable so
                // the installer can add status extras to the intent. Using the session ID as
                // request code keeps intents for different sessions distinct, and
                // FLAG_UPDATE_CURRENT refreshes an intent that already exists.
                int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
                session.commit(PendingIntent.getBroadcast(context, sessionId, status, flags | PendingIntent.FLAG_UPDATE_CURRENT).getIntentSender());
            }
            } catch (Throwable e) {
                // Drops the partly written session so it does not linger, then rethrows so the
                // outer catch reports code 73.
                installer.abandonSession(sessionId);
                throw e;
            }
            // Code 72 means the session was committed, not that installation finished; that result
            // reaches only the receiver, which logs it.
            Map<String, String> result = new HashMap<>();
            result.put("apkPath", apkPath);
            FENLETIX.getInstance().onSuccessListenerResult(72, "method_tools", JSON.toJSONString(result));
        } catch (Throwable e) {
            LogUtils.dF("[wrapper] install app failed: %s", FENLETIX.getInstance().printErrorInfo(e));
            FENLETIX.getInstance().onFailListenerResult(73, "method_tools", "安装失败");
        }
    }

    /**
     * Registers a receiver on the application context for the given action. While the installer
     * reports pending user action, the receiver launches the enclosed confirmation screen in a new
     * task and stays registered. Any other status, success or failure, unregisters it, and a
     * missing status counts as failure.
     */
    private void registerInstallStatus(Context context, String action) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
                LogUtils.dF("[wrapper] install status: %d", status);
                if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
                    Intent confirm = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                    if (confirm != null) {
                        c.startActivity(confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                } else {
                    c.getApplicationContext().unregisterReceiver(this);
                }
            }
        };
        IntentFilter filter = new IntentFilter(action);
        // From Android 13 a runtime receiver must state whether it is exported; this one is not.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.getApplicationContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.getApplicationContext().registerReceiver(receiver, filter);
        }
    }

    /**
     * Saves the image file at the map's "imagePath" to the shared Pictures album. From Android Q
     * it goes through MediaStore without a storage permission. On M to P the write-storage
     * permission must already be granted, or code 79 is reported; older versions write directly.
     * An empty path does nothing and reports nothing.
     */
    public void savePicToAlbum(HashMap<String, String> map) {
        String filePath = map.get("imagePath");
        if (!TextUtils.isEmpty(filePath)) {
            File imageFile = new File(filePath);
            String absolutePath = imageFile.getAbsolutePath();
            Bitmap bitmap = BitmapFactory.decodeFile(absolutePath);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                saveImageToGallery(bitmap);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (FENLETIX.getInstance().getContext().checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    saveImageLegacy(bitmap);
                } else {
                    FENLETIX.getInstance().onFailListenerResult(79, "method_tools", "权限还没有申请");
                }
            } else {
                saveImageLegacy(bitmap);
            }
        }
    }

    /**
     * Watches the external images collection, including descendant URIs, with a ScreenshotObserver
     * bound to the current top activity. An earlier observer is unregistered first, so repeated
     * calls leave only one.
     */
    public void registerScreenShot() {
        if (screenshotObserver != null) {
            GSActivityUtils.getTopActivity().getContentResolver().unregisterContentObserver(screenshotObserver);
        }
        screenshotObserver = new ScreenshotObserver(new Handler(),GSActivityUtils.getTopActivity());
        GSActivityUtils.getTopActivity().getContentResolver().registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, screenshotObserver);
    }

    /**
     * Captures the window's root view through the drawing cache and saves it as an 80-quality JPEG
     * in the album. It reports code 74 with the file path on method_screenshot, or 75 with an
     * empty message if saving or the path lookup fails.
     */
    public void screenShots() {
        View view = FENLETIX.getInstance().getContext().getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);//开启截图
        Bitmap bmp = view.getDrawingCache();
        // The new bitmap is made from the cache while caching is still on, before the next line
        // switches it off.
        Bitmap newBmp = Bitmap.createBitmap(bmp);
        view.setDrawingCacheEnabled(false);//关闭截图
        Uri uri = ImageSaveUtil.saveAlbum(GSActivityUtils.getTopActivity(), newBmp,
                Bitmap.CompressFormat.JPEG, 80, true);
        if (uri != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("imagePath", ImageSaveUtil.getRealFilePath(GSActivityUtils.getTopActivity(), uri));
                FENLETIX.getInstance().onSuccessListenerResult(74, "method_screenshot", jsonObject.toString());
            } catch (Throwable t) {
                FENLETIX.getInstance().onFailListenerResult(75, "method_screenshot", "");
            }
        } else {
            FENLETIX.getInstance().onFailListenerResult(75, "method_screenshot", "");
        }
    }

    /**
     * Finishes all activities through GSActivityUtils and then ends the process with status 0, so
     * no code after this call runs.
     */
    public void exitApp() {
        GSActivityUtils.finishAllActivities(true);
        System.exit(0);
    }

    /**
     * The "package:" URI selects this app's own details page in system settings, opened with the
     * new-task flag.
     */
    public void openSystemSetting() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse("package:" + FENLETIX.getInstance().getContext().getPackageName());
        intent.setData(uri);
        FENLETIX.getInstance().getContext().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Inserts a new Pictures entry named IMG_<current millis>.jpg through MediaStore and writes
     * the bitmap into it as a quality-100 JPEG. The entry is marked pending while it is written,
     * so other apps do not see a half-written file, and unmarked afterwards. Reports 78 on
     * success, and 79 when the insert returns no URI or any step throws; the stream is closed in
     * every case.
     */
    private void saveImageToGallery(Bitmap bitmap) {
        String fileName = "IMG_" + System.currentTimeMillis() + ".jpg";
        OutputStream fos = null;
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            contentValues.put(MediaStore.MediaColumns.IS_PENDING, 1);
        }
        ContentResolver resolver = FENLETIX.getInstance().getContext().getContentResolver();
        Uri imageUri;
        try {
            imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            if (imageUri != null) {
                fos = resolver.openOutputStream(imageUri);
                // A null stream or a false return from compress is turned into an exception, so
                // both reach the same failure report.
                if (fos == null || !bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                    throw new IOException("bitmap compress failed");
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && imageUri != null) {
                    contentValues.clear();
                    contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0);
                    resolver.update(imageUri, contentValues, null, null);
                }
                FENLETIX.getInstance().onSuccessListenerResult(78, "method_tools", "保存成功");
            } else {
                FENLETIX.getInstance().onFailListenerResult(79, "method_tools", "保存失败");
            }
        } catch (Throwable e) {
            LogUtils.dF("[wrapper] save image failed: %s", FENLETIX.getInstance().printErrorInfo(e));
            FENLETIX.getInstance().onFailListenerResult(79, "method_tools", "保存失败");
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    LogUtils.dF("[wrapper] save image failed: %s", FENLETIX.getInstance().printErrorInfo(e));
                }
            }
        }
    }

    /**
     * Writes the bitmap straight into the public Pictures directory as IMG_<current millis>.jpg,
     * then asks the media scanner to index it so galleries list it. Success reports 78 with an
     * empty message, unlike the MediaStore path; failures report 79.
     */
    private void saveImageLegacy(Bitmap bitmap) {
        File picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        String fileName = "IMG_" + System.currentTimeMillis() + ".jpg";
        File imageFile = new File(picturesDir, fileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(imageFile);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                throw new IOException("bitmap compress failed");
            }
            fos.flush();
            MediaScannerConnection.scanFile(FENLETIX.getInstance().getContext(), new String[]{imageFile.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
            FENLETIX.getInstance().onSuccessListenerResult(78, "method_tools", "");
        } catch (Throwable e) {
            LogUtils.dF("[wrapper] save image failed: %s", FENLETIX.getInstance().printErrorInfo(e));
            FENLETIX.getInstance().onFailListenerResult(79, "method_tools", "保存失败");
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Throwable e1) {
                    LogUtils.dF("[wrapper] save image failed: %s", FENLETIX.getInstance().printErrorInfo(e1));
                }
            }
        }
    }
}
