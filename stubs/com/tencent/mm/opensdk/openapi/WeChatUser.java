// Part of the WeChat OpenSDK stand-in (no such class in the real SDK): the WeChat user signed in
// on this device, and the one-time codes WeChat gives an app for that user. A code is the user's
// openid for the app, a dot and a random part; the game's server stand-in reads the openid back.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public final class WeChatUser {

    private WeChatUser() {
    }

    /** The device a context runs on, as WeChat tells devices apart. */
    public static String device(Context context) {
        return String.valueOf(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    /** The openid for the app of the WeChat user signed in on the device. */
    public static String openId(String appId, String device) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((appId + ":" + device).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder("o");
            for (int i = 0; i < 12; i++) {
                hex.append(String.format("%02x", digest[i]));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new code for the app, good for one sign-in on its server. */
    public static String authCode(String appId, String device) {
        return openId(appId, device) + "." + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
    }
}
