/*
 * Gives the device model and first usable IPv4 address, builds the text a v1 sign hashes, and
 * hides the soft keyboard. Signing runs in order: sortMap puts the parameters in key order, then
 * getSign joins them and appends the key; nothing here keeps state.
 */
package com.fenletix.supremesdk.common;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Small device and request helpers of the login pages.
 */
public class Utils {

    public static String getDeviceType() {
        // A null model becomes "" so callers can send it as a field without a check.
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    /**
     * The first IPv4 address of an interface that is up and not loopback, or "127.0.0.1".
     */
    public static String getIpAddress() {
        // Any exception while listing interfaces or addresses ends the search and falls through to
        // the loopback default.
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // IPv6 addresses are skipped, and the first match in enumeration order wins.
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Logger.showLogD("read ip failed: " + e.getMessage());
        }
        return "127.0.0.1";
    }

    /**
     * The same entries sorted by key.
     */
    public static SortedMap<String, String> sortMap(Map<String, String> map) {
        // String keys compare by char value, so upper case sorts first: keys b, a, B come out as
        // B, a, b.
        return new TreeMap<>(map);
    }

    /**
     * The text to hash for a v1 sign: "k1=v1&k2=v2" in the map's order, then the key.
     */
    public static String getSign(SortedMap<String, String> sortedMap, String key) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : sortedMap.entrySet()) {
            if (builder.length() > 0) {
                builder.append("&");
            }
            builder.append(entry.getKey()).append("=").append(entry.getValue());
        }
        // The key is appended with no separator: {a=1, b=2} with key "K" gives "a=1&b=2K", and an
        // empty map gives just "K".
        return builder.append(key).toString();
    }

    public static void hideSoftInput(Activity activity, View view) {
        if (activity == null || view == null) {
            return;
        }
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
