package com.fenletix.supremesdk.common;

import android.content.Context;
import android.util.Base64;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Field encryption for passwords and phone numbers, and the optional native signers that
 * HttpHelperV2 tries before its own HMAC / MD5 signing.
 */
public class EncryptUtilsV2 {

    private static final String NATIVE_TOOL = "z.a.x.c.GameNetTool";

    /**
     * AES/ECB/PKCS5Padding with the 16-byte MD5 digest of the UTF-8 app key as the key; the
     * cipher text goes out as standard Base64 without line breaks. The server decrypts it the same
     * way. A null text, or any failure, gives "".
     */
    public static String encrypt(String plain, String appKey) {
        if (plain == null) {
            return "";
        }
        try {
            byte[] key = MessageDigest.getInstance("MD5")
                    .digest(String.valueOf(appKey).getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            byte[] out = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            Logger.showLogD("encrypt failed: " + e.getMessage());
            return "";
        }
    }

    /**
     * The header signature from the native tool's static gHeaderSign(Map, String); "" when the
     * tool is absent or gives nothing.
     */
    public static String reflectGHeaderSign(Map<String, String> headers, String appKey) {
        try {
            Method method = Class.forName(NATIVE_TOOL).getMethod("gHeaderSign", Map.class, String.class);
            Object sign = method.invoke(null, headers, appKey);
            return sign instanceof String ? (String) sign : "";
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * The body signature from the native tool's static gUnify(Context, Map, String); "" when the
     * tool is absent or gives nothing.
     */
    public static String reflectGUnify(Context context, Map<String, Object> params, String appKey) {
        try {
            Method method = Class.forName(NATIVE_TOOL).getMethod("gUnify", Context.class, Map.class, String.class);
            Object sign = method.invoke(null, context, params, appKey);
            return sign instanceof String ? (String) sign : "";
        } catch (Throwable e) {
            return "";
        }
    }
}
