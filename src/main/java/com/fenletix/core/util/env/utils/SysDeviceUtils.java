package com.fenletix.core.util.env.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Debug;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.fenletix.core.util.env.pool.EnvPool;
import com.fenletix.core.util.env.sensors.SensorDataManager;
import com.fenletix.core.util.log.GSLogger;
import com.fenletix.core.util.sp.SpUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * System Device Utilities
 * Handles the extraction of device-specific system information.
 */
public class SysDeviceUtils {
    private static final String PROC_CMDLINE_PATH = "/proc/%d/cmdline";
    private static final String CPU_MAX_FREQ_PATH = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";
    private static final String UNKNOWN = "unknown";

    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Get gravity sensor data
     * @return Gravity sensor data string
     */
    public static String getGravity_sensor() {
        return SensorDataManager.getInstance().getGravity_sensor();
    }

    /**
     * Get acceleration sensor data
     * @return Acceleration sensor data string
     */
    public static String getAcceleration_sensor() {
        return SensorDataManager.getInstance().getAcceleration_sensor();
    }

    /**
     * Get gyroscope sensor data
     * @return Gyroscope sensor data string
     */
    public static String getGyroscope_sensor() {
        return SensorDataManager.getInstance().getGyroscope_sensor();
    }

    /**
     * Get light sensor data
     * @return Light sensor data string
     */
    public static String getLight_sensor() {
        return SensorDataManager.getInstance().getLight_sensor();
    }

    /**
     * Get magnetic field sensor data
     * @return Magnetic field sensor data string
     */
    public static String getMagnetic_sensor() {
        return SensorDataManager.getInstance().getMagnetic_sensor();
    }

    /**
     * Get distance sensor data
     * @return Distance sensor data string
     */
    public static String getDistance_sensor() {
        return SensorDataManager.getInstance().getDistance_sensor();
    }

    /**
     * Get linear acceleration sensor data
     * @return Linear acceleration sensor data string
     */
    public static String getLinear_acceleration_sensor() {
        return SensorDataManager.getInstance().getLinear_acceleration_sensor();
    }

    /**
     * Get rotation vector sensor data
     * @return Rotation vector sensor data string
     */
    public static String getRotation_vector_sensor() {
        return SensorDataManager.getInstance().getRotation_vector_sensor();
    }

    /**
     * Get temperature sensor data
     * @return Temperature sensor data string
     */
    public static String getTemperature_sens() {
        return SensorDataManager.getInstance().getTemperature_sens();
    }

    /**
     * Fetch all sensor hardware data.
     * @param context Application context
     * @return Concatenated string of sensor hardware information
     */
    public static String getSensor_info(Context context) {
        if (context == null) {
            GSLogger.coreE("Context is null in getSensor_info");
            return "";
        }
        return getSensorHardwareInfo(context);
    }

    /**
     * Extract hardware metadata for all available system sensors.
     * @param context Application context
     * @return Formatted string containing sensor types and vendors
     */
    private static String getSensorHardwareInfo(Context context) {
        StringBuilder sb = new StringBuilder();
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager == null) {
            GSLogger.coreE("SensorManager is null");
            return "";
        }
        List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ALL);
        // Each sensor yields "type;vendor|", or just "vendor|" below API 20, where getStringType
        // is unavailable.
        for (Sensor sensor : sensors) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                sb.append(sensor.getStringType()).append(";");
            }
            sb.append(sensor.getVendor()).append("|");
        }
        return sb.toString();
    }

    /**
     * Retrieve the user-facing name of the application.
     * @param context Application context
     * @return App name or empty string on failure
     */
    public static String getAppName(Context context) {
        if (context == null) {
            GSLogger.coreE("Context is null in getAppName");
            return "";
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            return (String) packageManager.getApplicationLabel(packageManager.getApplicationInfo(context.getPackageName(), 0));
        } catch (PackageManager.NameNotFoundException e) {
            GSLogger.coreE("Error getting app name", e);
            return "";
        }
    }

    /**
     * Get the current system screen brightness level.
     * @param context Application context
     * @return Brightness value
     */
    public static String getBrightness(Context context) {
        if (context == null) {
            GSLogger.coreE("Context is null in getBrightness");
            return "0";
        }
        try {
            return String.valueOf(Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        } catch (Settings.SettingNotFoundException e) {
            GSLogger.coreE("Error getting brightness", e);
            return "0";
        }
    }

    /**
     * Scrape detailed power metrics from the system BatteryManager.
     * @param context Application context
     * @return Array containing [capacity, status, chargeCounter, currentAverage / currentNow]
     */
    public static String[] getBatteryCapacity(Context context) {
        String[] result = new String[]{"0", "0", "0", "0"};
        if (context == null) {
            GSLogger.coreE("Context is null in getBatteryCapacity");
            return result;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
                if (batteryManager == null) {
                    return result;
                }
                result[0] = String.valueOf(batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY));
                result[1] = String.valueOf(batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_STATUS));
                result[2] = String.valueOf(batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER));

                int currentAverage = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_AVERAGE);
                int currentNow = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
                // Integer division of the absolute average by the signed instantaneous current,
                // e.g. average -1200 and now 400 give 3, now -400 gives -3; now 0 returns the
                // absolute average, 1200.
                result[3] = String.valueOf((currentNow != 0) ? Math.abs(currentAverage) / currentNow : Math.abs(currentAverage));
            } catch (Exception e) {
                GSLogger.coreE("Error getting battery info", e);
            }
        }
        return result;
    }

    /**
     * Determine if the system supports Adaptive Scalable Texture Compression (ASTC).
     * @param context Application context
     * @return "1" if supported, "0" otherwise
     */
    public static String isASTCSupported(Context context) {
        if (context == null) {
            return "0";
        }
        PackageManager pm = context.getPackageManager();
        boolean isOpenGL3 = pm.hasSystemFeature("android.hardware.opengles.aep");
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
        int glVersionInt = configurationInfo.reqGlEsVersion;
        // reqGlEsVersion holds the major version in the upper 16 bits and the minor in the lower,
        // so 0x30002 is ES 3.2; either it or the AEP feature counts as ASTC support here.
        if (isOpenGL3 || glVersionInt >= 0x30002) {
            return "1";
        }
        return "0";
    }

    /**
     * Get the current system time in milliseconds.
     * @return Timestamp string
     */
    public static String getCurrentTimeMillis() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * Determine if the device is currently connected to a VPN.
     * @param context Application context
     * @return "1" if VPN is active, "0" otherwise
     */
    public static String isVPNConnected(Context context) {
        if (context == null) {
            GSLogger.coreE("Context is null in isVPNConnected");
            return "0";
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return "0";
        }
        int vpn = NetworkCapabilities.TRANSPORT_VPN;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Network[] network = cm.getAllNetworks();
            // Any VPN network counts, not only the active default network.
            for (Network net : network) {
                NetworkCapabilities caps = cm.getNetworkCapabilities(net);
                if (caps != null && caps.hasTransport(vpn)) {
                    return "1";
                }
            }
        } else {
            NetworkInfo[] networkInfo = cm.getAllNetworkInfo();
            if (networkInfo != null) {
                for (NetworkInfo info : networkInfo) {
                    if (info != null && info.getType() == ConnectivityManager.TYPE_VPN && info.isConnectedOrConnecting()) {
                        return "1";
                    }
                }
            }
        }
        return "0";
    }

    /**
     * Heuristic check for device root status by looking for known su binary paths.
     * @return "1" if rooted, "0" otherwise
     */
    public static String isDeviceRooted() {
        for (String path : ROOT_CHECK_PATHS) {
            // Only existence is checked, so "1" means a file named su sits in one of these
            // directories, not that it runs.
            if (new File(path + "su").exists()) return "1";
        }
        return "0";
    }

    private static final String[] ROOT_CHECK_PATHS = {
            "/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/",
            "/system/bin/failsafe/", "/data/local/xbin/", "/data/local/bin/",
            "/data/local/", "/system/sbin/", "/usr/bin/", "/vendor/bin/"
    };

    /**
     * Get the number of CPU cores available to the system.
     * @return Count as string
     */
    public static String getCpuNumber() {
        return String.valueOf(Runtime.getRuntime().availableProcessors());
    }

    /**
     * Fetch the maximum frequency of the primary CPU core.
     * @return Frequency in kHz
     */
    public static String getMaxCpuFreq() {
        String result = "0";
        try {
            // Reads via a cat subprocess and only cpu0; the value is kHz as text, and trim drops
            // the trailing newline.
            ProcessBuilder cmd = new ProcessBuilder("/system/bin/cat", CPU_MAX_FREQ_PATH);
            Process process = cmd.start();
            try (InputStream in = process.getInputStream()) {
                // A single read of up to 24 bytes; the file holds one decimal number.
                byte[] buffer = new byte[24];
                int read = in.read(buffer);
                // An empty stream keeps "0".
                if (read == -1) {
                    return result;
                }
                result = new String(buffer, 0, read).trim();
                if (TextUtils.isEmpty(result)) {
                    result = "0";
                }
            } finally {
                process.destroy();
            }
        } catch (Exception e) {
            GSLogger.coreE("Error getting CPU max freq", e);
        }
        return result;
    }

    /**
     * Get the name of the underlying chipset board target.
     * @return Board name string
     */
    public static String getBuildBoard() {
        return Build.BOARD;
    }

    /**
     * Get the primary CPU ABI (App Binary Interface).
     * @return ABI string e.g., "arm64-v8a"
     */
    public static String getBuildCPU_ABI() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String[] supportedAbis = Build.SUPPORTED_ABIS;
            if (supportedAbis != null && supportedAbis.length > 0) {
                // The first supported ABI is the device's preferred one.
                return supportedAbis[0];
            }
            return "";
        }
        return Build.CPU_ABI;
    }

    /**
     * Get the hardware name of the device.
     * @return Hardware name
     */
    public static String getBuildHardware() {
        return Build.HARDWARE;
    }

    /**
     * Check if a process is currently under debugger control.
     * @return "1" if debugger attached, "0" otherwise
     */
    public static String processDebugMessage() {
        return Debug.isDebuggerConnected() ? "1" : "0";
    }

    /**
     * Get the industrial name of the device.
     * @return Device name
     */
    public static String getBuildDevice() {
        return Build.DEVICE;
    }

    /**
     * Get the name of the device manufacturer.
     * @return Manufacturer string e.g. "Google"
     */
    public static String getBuildManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * Resolve the package name of the default browser application.
     * @param context Application context
     * @return Package name or "unknown"
     */
    public static String getDefaultBrowser(Context context) {
        if (context == null) {
            GSLogger.coreE("Context is null in getDefaultBrowser");
            return "unknown";
        }
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("http://"));
        // When several browsers exist and none is the default, the match can be the system chooser
        // rather than a browser.
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfo != null ? resolveInfo.activityInfo.packageName : "unknown";
    }

    /**
     * List all active (enabled) input methods installed on the system.
     * @param context Application context
     * @return Concatenated list of input method package names
     */
    public static String getInputMethodList(Context context) {
        if (context == null) {
            GSLogger.coreE("Context is null in getInputMethodList");
            return "";
        }
        StringBuilder sb = new StringBuilder();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            for (InputMethodInfo method : imm.getEnabledInputMethodList()) {
                sb.append(method.getPackageName()).append("|");
            }
        }
        return sb.toString();
    }

    public static String getKernelVersion() {
        Process process = null;
        BufferedReader reader = null;
        try {
            process = Runtime.getRuntime().exec("uname -r");
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            // Returns null when the command prints nothing; only IOException is caught.
            return reader.readLine();
        } catch (IOException e) {
            GSLogger.coreE("Error getting kernel version", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                    // Ignore close errors
                }
            }
            if (process != null) {
                // The process is destroyed in every path, after its reader is closed.
                process.destroy();
            }
        }
        return "";
    }

    public static String[] getOperatorMncAndMcc() {
        String operatorNumeric = getOperatorNumeric();
        operatorNumeric = operatorNumeric.replace("[", "").replace("]", "");

        String[] result = new String[2];
        // Only the length is checked: the first three characters go to index 0 and everything
        // after them to index 1, e.g. "[46001]" gives "460" and "01".
        if (!TextUtils.isEmpty(operatorNumeric) && !"unknown".equals(operatorNumeric) && operatorNumeric.length() >= 5) {
            result[0] = operatorNumeric.substring(0, 3);
            result[1] = operatorNumeric.substring(3);
        } else {
            result[0] = "unknown";
            result[1] = "unknown";
        }
        return result;
    }

    public static String getOperatorNumeric() {
        return getProp("gsm.operator.numeric", "unknown");
    }

    /**
     * SystemProperties is not public API, so it is reached by reflection; an unset property comes
     * back empty and maps to defaultValue, as does any Throwable, including hidden-API blocks.
     */
    private static String getProp(String key, String defaultValue) {
        String value = defaultValue;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getDeclaredMethod("get", String.class);
            // get is static, so the receiver passed to invoke is ignored.
            value = (String) get.invoke(c, key);
            if (TextUtils.isEmpty(value)) {
                value = defaultValue;
            }
        } catch (Throwable e) {
            GSLogger.coreE("Error getting system property, error=%s", e.getMessage());
            value = defaultValue;
        }
        return value;
    }

    /**
     * Detect if mock location providers are enabled on the device.
     * @param context Application context
     * @return "1" if mock locations are active, "0" otherwise
     */
    public static String getMockLocationState(Context context) {
        if (context == null) {
            GSLogger.coreE("Context is null in getMockLocationState");
            return "0";
        }

        String result = "0";
        // From M on, the raw setting string is returned, so it may be any stored value; a null
        // setting or any exception yields "0".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                try {
                    String providers = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);
                    // With the setting at "0" and GPS or network location enabled, "0" is returned
                    // at once without reading further.
                    if ("0".equals(providers)) {
                        for (String p : locationManager.getProviders(true)) {
                            if (LocationManager.GPS_PROVIDER.equals(p) || LocationManager.NETWORK_PROVIDER.equals(p)) {
                                return result;
                            }
                        }
                    }
                    if (providers != null) {
                        result = providers;
                    }
                } catch (Exception ignored) {
                }
                return result;
            }
        }
        // Below M the setting is read as an integer, defaulting to 0 when absent.
        return String.valueOf(Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, 0));
    }

    /**
     * Get the supported OpenGL ES version of the GPU.
     * @param context Application context
     * @return Version string e.g. "3.2"
     */
    public static String getGPUInfo(Context context) {
        if (context == null) {
            GSLogger.coreE("Context is null in getGPUInfo");
            return "";
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return "";
        }
        ConfigurationInfo ci = am.getDeviceConfigurationInfo();
        // Formats reqGlEsVersion as "major.minor".
        return ci.getGlEsVersion();
    }

    /**
     * Extract all permissions requested by the current application from its manifest.
     * @param context Application context
     * @return Formatted string of permissions
     */
    public static String getManifestPermissions(Context context) {
        if (context == null) {
            GSLogger.coreE("Context is null in getManifestPermissions");
            return "";
        }
        StringBuilder sb = new StringBuilder();
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (packageInfo.requestedPermissions != null) {
                for (String permission : packageInfo.requestedPermissions) {
                    sb.append(permission).append("|");
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            GSLogger.coreE("Error getting manifest permissions", e);
        }
        return sb.toString();
    }

    /**
     * Get the PID of the current process.
     * @return PID string
     */
    public static String getMyPid() {
        return String.valueOf(android.os.Process.myPid());
    }

    /**
     * Get the system-assigned name of the current process.
     * @return Process name
     */
    public static String getProcessName() {
        // myProcessName exists only from API 33; older versions read /proc instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return String.valueOf(android.os.Process.myProcessName());
        } else {
            return getProcess();
        }
    }

    /**
     * Read the command line of the current process to extract the process name.
     * @return Process command line string
     */
    public static String getProcess() {
        String cmdline = String.format(Locale.US, PROC_CMDLINE_PATH, android.os.Process.myPid());
        // cmdline is NUL-separated, and trim() removes the trailing NULs because it strips every
        // character at or below U+0020, e.g. pid 1234 reads "/proc/1234/cmdline".
        try (BufferedReader reader = new BufferedReader(new FileReader(cmdline))) {
            String line = reader.readLine();
            // An empty file or a read error falls back to the package name stored in EnvPool, or
            // "unknown".
            return line != null ? line.trim() :
                EnvPool.getInstance().getStringEnv("app_package_name", "unknown");
        } catch (IOException e) {
            GSLogger.coreE("Error getting process name", e);
            return EnvPool.getInstance().getStringEnv("app_package_name", "unknown");
        }
    }

    /**
     * Get the state of the primary SIM card.
     * @return SIM state string
     */
    public static String getSimState() {
        return getProp("gsm.sim.state", "unknown");
    }

    /**
     * Get the firmware version of the mobile radio.
     * @return Radio version string
     */
    public static String getBuildRadioVersion() {
        return Build.getRadioVersion();
    }

    /**
     * Get the physical density scaling factor for the screen.
     * @param context Application context
     * @return Density scale factor string
     */
    public static String getDisplay(Context context) {
        if (context == null) {
            GSLogger.coreE("Context is null in getDisplay");
            return "0";
        }
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return String.valueOf(displayMetrics.density);
    }

    /**
     * Get the build host property.
     * @return Host name
     */
    public static String getBuildHost() {
        return Build.HOST;
    }

    /**
     * Get the ID of the build.
     * @return Build ID
     */
    public static String getBuildID() {
        return Build.ID;
    }

    /**
     * Get the incremental version of the build.
     * @return Incremental version string
     */
    public static String getIncrementalVersion() {
        return Build.VERSION.INCREMENTAL;
    }

    /**
     * Fetch the total system uptime in milliseconds since boot.
     * @return Uptime as timestamp string
     */
    public static String getSystemOpenTime() {
        // elapsedRealtime keeps counting during deep sleep.
        return String.valueOf(SystemClock.elapsedRealtime());
    }

    /**
     * Attempt to detect known Xposed framework hooks in the current environment.
     * @return "1" if detected, "0" otherwise
     */
    public static String isXposed() {
        if (isXposedInstalled() || isXposedHooked()) {
            return "1";
        }
        return "0";
    }

    private static boolean isXposedInstalled() {
        try {
            // Finds the class only when it is visible to this class's loader.
            Class.forName("de.robv.android.xposed.XposedBridge");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    private static boolean isXposedHooked() {
        try {
            Class.forName("de.robv.android.xposed.XposedHelpers");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Generates a persistent randomized installation time identifier.
     * Uses SharedPreferences to ensure consistency across sessions.
     * Format: [InstallTimestamp]_[6DigitRandom]
     */
    public static String getInstallationTimeRand(Context context) {
        if (context == null) {
            GSLogger.coreE("Context is null in getInstallationTimeRand");
            return "";
        }
        // The "airisdk_shared" file name and key must stay unchanged, or a new value is generated
        // and the old one is lost.
        SharedPreferences sp = SpUtils.getInstance().getSp(context, "airisdk_shared");
        String rand = sp.getString("installation_time_rand", "");
        if (TextUtils.isEmpty(rand)) {
            // Gives 100000 to 999999; the value is written only once and survives until the
            // preferences are cleared.
            int randomNum = new Random().nextInt(900000) + 100000; // generates 6-digit number
            rand = BaseDeviceUtils.getInstallTime(context) + "_" + randomNum;
            // apply() writes asynchronously, but the in-memory preferences return the new value to
            // the next call at once.
            sp.edit().putString("installation_time_rand", rand).apply();
        }
        return rand;
    }

}
