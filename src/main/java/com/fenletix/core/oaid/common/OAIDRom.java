/*
 * Decides which vendor ROM the device runs, so a caller can pick an OAID source. Most checks
 * compare the trimmed, lowercased Build.MANUFACTURER and Build.BRAND against exact names through
 * isMaker. Others test for a non-empty system property read by getProperty, or combine both kinds
 * of test. No check keeps state: each one reads Build and the properties again on every call, so
 * the checks can be called in any order.
 */
package com.fenletix.core.oaid.common;

import android.content.Context;
import android.os.Build;

import java.lang.reflect.Method;
import java.util.Locale;

/**
 * ROM / manufacturer detection for OaidFactory, from Build.MANUFACTURER and Build.BRAND plus the
 * system properties each ROM sets.
 */
public final class OAIDRom {

    private OAIDRom() {
    }

    public static boolean isLenovo() {
        return isMaker("lenovo", "zuk");
    }

    public static boolean isMotorola() {
        return isMaker("motorola");
    }

    public static boolean isMeizu() {
        // Build.DISPLAY is matched by substring, so a display string such as "Flyme 8.0.0" counts
        // even when maker and brand say otherwise.
        return isMaker("meizu") || lower(Build.DISPLAY).contains("flyme");
    }

    public static boolean isNubia() {
        return isMaker("nubia");
    }

    public static boolean isXiaomi() {
        return isMaker("xiaomi", "redmi");
    }

    public static boolean isMiui() {
        // Tests the ROM property rather than the maker, so it is true on any device whose build
        // sets it, whatever Build reports.
        return hasProperty("ro.miui.ui.version.name");
    }

    public static boolean isBlackShark() {
        return isMaker("blackshark");
    }

    public static boolean isSamsung() {
        return isMaker("samsung");
    }

    public static boolean isVivo() {
        return isMaker("vivo") || hasProperty("ro.vivo.os.version");
    }

    public static boolean isASUS() {
        return isMaker("asus");
    }

    public static boolean isHonor() {
        return isMaker("honor");
    }

    public static boolean isEmui() {
        return hasProperty("ro.build.version.emui");
    }

    public static boolean isHuawei() {
        return isMaker("huawei");
    }

    public static boolean isOppo() {
        // realme counts as OPPO here. The opporom property also catches builds whose maker and
        // brand are neither name.
        return isMaker("oppo", "realme") || hasProperty("ro.build.version.opporom");
    }

    public static boolean isOnePlus() {
        return isMaker("oneplus");
    }

    /**
     * Coolpad by name, or any device that ships the Coolpad device-id service.
     */
    public static boolean isCoolpad(Context context) {
        if (isMaker("coolpad")) {
            return true;
        }
        try {
            // A missing package makes getPackageInfo throw NameNotFoundException, which the catch
            // turns into false. A null context also gives false.
            return context != null
                    && context.getPackageManager().getPackageInfo("com.coolpad.deviceidsupport", 0) != null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Coosea (Prize) ROMs report PRIZE as the ODM manufacturer.
     */
    public static boolean isCoosea() {
        // getProperty returns "" rather than null, and lower keeps it "", so a missing property
        // compares unequal without a null check.
        return "prize".equals(lower(getProperty("ro.odm.manufacturer")));
    }

    public static boolean isFreeme() {
        return hasProperty("ro.build.freeme.label");
    }

    public static boolean is360OS() {
        // The property test matches by substring: "360UI 2.0" lowercases to a string that contains
        // "360ui".
        return isMaker("360", "qiku") || lower(getProperty("ro.build.uiversion")).contains("360ui");
    }

    public static boolean isZTE() {
        return isMaker("zte");
    }

    public static boolean isXtc() {
        return isMaker("xtc");
    }

    public static boolean isPico() {
        return isMaker("pico");
    }

    /**
     * True when Build.MANUFACTURER or Build.BRAND equals one of the names, ignoring case.
     */
    private static boolean isMaker(String... names) {
        // Both values are lowercased with Locale.ROOT before the loop, so the names passed in must
        // already be lowercase: isMaker("Xiaomi") would never match.
        String manufacturer = lower(Build.MANUFACTURER);
        String brand = lower(Build.BRAND);
        for (String name : names) {
            // This is exact equality, not a substring test: a brand of "redmi note" would not
            // match "redmi".
            if (name.equals(manufacturer) || name.equals(brand)) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasProperty(String key) {
        // Empty means the property is absent or unreadable. A value of only whitespace also counts
        // as absent, because getProperty trims it.
        return !getProperty(key).isEmpty();
    }

    /**
     * android.os.SystemProperties.get(key, "") through reflection; "" when it cannot be read.
     */
    public static String getProperty(String key) {
        try {
            // SystemProperties is not part of the public SDK, so it is reached by name. Any
            // failure on the way, including a missing class or method, falls to the catch and
            // yields "".
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class, String.class);
            String value = (String) get.invoke(null, key, "");
            return value == null ? "" : value.trim();
        } catch (Throwable e) {
            return "";
        }
    }

    private static String lower(String value) {
        // Locale.ROOT makes the result independent of the device language; under a Turkish locale
        // "I" would otherwise lowercase to a dotless ı.
        return value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
    }
}
