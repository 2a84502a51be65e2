/*
 * Provides hash helpers plus request signing. getRequestParamString sorts parameters by key and
 * joins them as key=value pairs with no separator. It then signs the joined string with
 * HMAC-SHA256 keyed by the pack's app key and returns lowercase hex. sha512 and string2md5 produce
 * lowercase hex digests apart from the signing path.
 */
package com.fenletix.core.util.env.utils;

import com.fenletix.core.util.log.GSLogger;
import com.fenletix.core.util.pack.PackUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtils {
    private static final String HMAC_SHA256 = "HmacSHA256";

    /**
     * Builds lowercase hex of the SHA-512 of the UTF-8 text, 128 characters. On error it logs and
     * returns what was built so far, which is "" when the digest cannot be created.
     */
    public static String sha512(String text) {
        StringBuilder sb = new StringBuilder();
        try {
            byte[] digest = MessageDigest.getInstance("sha-512").digest(text.getBytes(StandardCharsets.UTF_8));
            for (byte b : digest) {
                if ((b & 255) < 16) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(b & 255));
            }
        } catch (Throwable t) {
            GSLogger.coreE("sha512 error: %s", t.getMessage());
        }
        return sb.toString();
    }

    /**
     * Uses the same hex encoding as BaseDeviceUtils.String2MD5, but UTF-8 comes from
     * StandardCharsets, so only a missing algorithm returns "".
     */
    public static String string2md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                if ((b & 255) < 16) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(b & 255));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException ignored) {
            return "";
        }
    }

    /**
     * Returns the HMAC as 64 lowercase hex characters, or null when any step throws.
     */
    private static String hmacSha256(String data, String key) {
        try {
            Mac mac = Mac.getInstance(HMAC_SHA256);
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), HMAC_SHA256));
            byte[] doFinal = mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : doFinal) {
                // %02x on a Byte keeps two digits per byte, e.g. -1 prints "ff".
                sb.append(String.format("%02x", Byte.valueOf(b)));
            }
            return sb.toString();
        } catch (Exception e) {
            GSLogger.coreE("HMAC-SHA256 error: %s", e.getMessage());
            return null;
        }
    }

    public static String getRequestParamString(Map<String, Object> map) {
        if (map == null || map.isEmpty()) {
            return "";
        }
        // Sorting works on a copied entry list, so the caller's map keeps its order;
        // String.compareTo places uppercase keys before lowercase ones.
        List<Map.Entry<String, Object>> arrayList = new ArrayList<>(map.entrySet());
        Collections.sort(arrayList, new Comparator<Map.Entry<String, Object>>() {
            @Override
            public int compare(Map.Entry<String, Object> entry, Map.Entry<String, Object> entry2) {
                return entry.getKey().compareTo(entry2.getKey());
            }
        });
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : arrayList) {
            // Keys are trimmed only after sorting, and null values become "", so {b=2, a=1,
            // c=null} is signed as "a=1b=2c=".
            String trim = entry.getKey().trim();
            String str = "";
            if (entry.getValue() != null) {
                str = entry.getValue().toString();
            }
            sb.append(trim);
            sb.append("=");
            sb.append(str);
        }
        String appKey = PackUtils.getInstance().getAppKey();
        // Whitespace at the ends of the joined string is trimmed before signing, and a null app
        // key is replaced before the call; the result is null when the HMAC fails.
        return hmacSha256(sb.toString().trim(), appKey != null ? appKey : "");
    }
}
