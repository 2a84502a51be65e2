package com.fenletix.supremesdk.common;

import com.gs.sdk.utils.Utils;

/**
 * Digests for request signing, on top of the GS SDK's digest helper.
 */
public class EncryptUtils {

    /**
     * Lower-case hex MD5 of the UTF-8 text; "" for empty text.
     */
    public static String MD5(String text) {
        return encrypt(text, "MD5");
    }

    /**
     * Lower-case hex digest with the given algorithm ("md5", "SHA-256", ...); "" for empty text.
     */
    public static String encrypt(String text, String algorithm) {
        String digest = Utils.encrypt(text, algorithm);
        return digest == null ? "" : digest;
    }

    /**
     * The app key as the signers use it. The key is kept in plain text in sdk_config.properties
     * (GS_APPKEY), so it is returned as given; no decoding is done here.
     */
    public static String secToNor(String appKey) {
        return appKey == null ? "" : appKey;
    }
}
