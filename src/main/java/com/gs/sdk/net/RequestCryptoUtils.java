/*
 * Builds JSON request bodies that may be encrypted. When the developer param GS_REQUEST_ENCRYPT is
 * true, the plain JSON goes to a static tagEncrypt(String) found by reflection and is sent as
 * {"data": cipher}. Otherwise, or when encryption returns nothing, the plain JSON goes out
 * unchanged. The reflective lookup runs once, and its result, found or not, is kept for the life
 * of the class.
 */
package com.gs.sdk.net;

import android.text.TextUtils;

import com.gs.sdk.FENLETIX;
import com.gs.sdk.utils.LogUtils;
import com.fenletix.core.util.dev.SDKParams;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Method;
import java.util.Map;

public class RequestCryptoUtils {

    private static final String CONFIG_REQUEST_ENCRYPT = "GS_REQUEST_ENCRYPT";
    private static final String FIELD_DATA = "data";
    /**
     * Null after resolution means the class or method was not found; it is not looked up again.
     */
    private static Method sNativeEncryptMethod;
    /**
     * volatile, so a thread reading true outside the lock also sees the method stored before the
     * flag was set.
     */
    private static volatile boolean sNativeEncryptResolved;

    private RequestCryptoUtils() {
    }

    public static String buildJsonBody(Map<String, Object> params) {
        String plainBody = JSON.toJSONString(params);
        if (!isRequestEncryptEnabled()) {
            return plainBody;
        }
        String encryptedData = encrypt(plainBody);
        if (TextUtils.isEmpty(encryptedData)) {
            LogUtils.w("[net] request encrypt enabled but encrypt failed, fallback plain body");
            return plainBody;
        }
        JSONObject wrapper = new JSONObject();
        wrapper.put(FIELD_DATA, encryptedData);
        return wrapper.toJSONString();
    }

    /**
     * Same wrapping for a body that is already serialised. The string is not checked to be JSON.
     */
    public static String buildJsonBody(String plainBody) {
        if (!isRequestEncryptEnabled()) {
            return plainBody;
        }
        String encryptedData = encrypt(plainBody);
        if (TextUtils.isEmpty(encryptedData)) {
            LogUtils.w("[net] request encrypt enabled but encrypt failed, fallback plain body");
            return plainBody;
        }
        JSONObject wrapper = new JSONObject();
        wrapper.put(FIELD_DATA, encryptedData);
        return wrapper.toJSONString();
    }

    public static boolean isRequestEncryptEnabled() {
        try {
            SDKParams developParams = FENLETIX.getInstance().getDevelopParams();
            // A missing params object or any failure while reading it counts as disabled.
            return developParams != null && developParams.getBoolean(CONFIG_REQUEST_ENCRYPT, false);
        } catch (Throwable ignore) {
            return false;
        }
    }

    private static String encrypt(String plainText) {
        // Empty or null input comes back as it is. buildJsonBody then treats it as failed and
        // sends the plain body.
        if (TextUtils.isEmpty(plainText)) {
            return plainText;
        }
        Method method = getNativeEncryptMethod();
        if (method == null) {
            return null;
        }
        try {
            Object result = method.invoke(null, plainText);
            // A non-String return or any exception from the invoked method gives null, which leads
            // to the plain-body fallback.
            return result instanceof String ? (String) result : null;
        } catch (Throwable ignore) {
            return null;
        }
    }

    private static Method getNativeEncryptMethod() {
        // Double-checked locking, so only the first caller pays for the reflective lookup and
        // concurrent first callers resolve it once.
        if (!sNativeEncryptResolved) {
            synchronized (RequestCryptoUtils.class) {
                if (!sNativeEncryptResolved) {
                    try {
                        Class<?> cls = Class.forName("z.a.x.c.GameNetTool");
                        sNativeEncryptMethod = cls.getMethod("tagEncrypt", String.class);
                    } catch (Throwable ignore) {
                        sNativeEncryptMethod = null;
                    }
                    sNativeEncryptResolved = true;
                }
            }
        }
        return sNativeEncryptMethod;
    }
}
