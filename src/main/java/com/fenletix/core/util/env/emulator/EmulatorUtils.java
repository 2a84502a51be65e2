/*
 * Reports an emulator when any one Android build property shows a marker known from emulator
 * images. All checks use lowercased text, so case does not matter.
 */
package com.fenletix.core.util.env.emulator;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

/**
 * Tells an emulator from a device by the build properties that emulator images carry.
 */
public final class EmulatorUtils {

    private EmulatorUtils() {
    }

    public static boolean isEmulator(Context context) {
        String fingerprint = lower(Build.FINGERPRINT);
        String model = lower(Build.MODEL);
        String hardware = lower(Build.HARDWARE);
        String product = lower(Build.PRODUCT);
        // Any single match is enough, except brand and device, which must both start with
        // "generic".
        return fingerprint.startsWith("generic") || fingerprint.startsWith("unknown")
                || fingerprint.contains("emulator") || model.contains("google_sdk")
                || model.contains("emulator") || model.contains("android sdk built for")
                || lower(Build.MANUFACTURER).contains("genymotion")
                || (lower(Build.BRAND).startsWith("generic") && lower(Build.DEVICE).startsWith("generic"))
                || hardware.contains("goldfish") || hardware.contains("ranchu") || hardware.contains("vbox")
                || product.contains("sdk_gphone") || product.equals("google_sdk") || product.contains("vbox");
    }

    private static String lower(String value) {
        // A null build field becomes "", which matches none of the tests. Locale.ROOT keeps the
        // lowercasing independent of the device language, for example of Turkish dotted and
        // dotless i.
        return value == null ? "" : value.toLowerCase(Locale.ROOT);
    }
}
