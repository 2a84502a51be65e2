/*
 * Reads certificate and oaidCert text from the app's assets. Each reader first asks
 * ConfigCryptoUtils.readAssetToString for the asset and, on a non-empty result, returns it with a
 * trailing newline added if absent; otherwise it falls back to reading the asset as plain text
 * line by line. Failures become an empty string instead of an exception, so callers test the
 * result for emptiness.
 */
package com.fenletix.core.util.env.oaid;

import android.content.Context;

import com.fenletix.core.util.log.GSLogger;
import com.fenletix.core.util.pack.ConfigCryptoUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class LoadCertUtils {
    public static String loadPemFromAssetFile(Context context, String certPath) {

        String ps = ConfigCryptoUtils.readAssetToString(context, certPath);
        if (!ps.isEmpty()) {
            return ensureTrailingNewLine(ps);
        }
        try {
            return readTextFileFromAssets(context, certPath);
        } catch (IOException e) {
            GSLogger.coreE("loadPemFromAssetFile failed: %s", e.getMessage());
            return "";
        }

    }

    /**
     * 读取 oaidCert（优先 sdk/oaidCert.txt，兼容 assets/oaidCert.txt）。
     */
    public static String readOaidCertFromAssetsWithFallback(Context context) {
        // The order sets priority: the copy under sdk wins over one at the assets root, and an
        // empty result or any exception moves on to the next path.
        String[] paths = new String[]{"sdk/oaidCert.txt", "oaidCert.txt"};
        for (String path : paths) {
            try {
                String cert = LoadCertUtils.readOaidCertFromAssets(context, path);
                if (!cert.isEmpty()) {
                    return cert;
                }
            } catch (Exception ignored) {
            }
        }
        GSLogger.coreW("oaidCert.txt not found");
        return "";
    }

    /**
     * 读取 oaidCert（如 sdk/oaidCert.txt）。
     */
    public static String readOaidCertFromAssets(Context context, String path) {
        String ps = ConfigCryptoUtils.readAssetToString(context, path);
        if (!ps.isEmpty()) {
            return ensureTrailingNewLine(ps);
        }
        try {
            return readTextFileFromAssets(context, path);
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * 读取 sdk 目录下第一个非空的 .cert.data / .cert.pem 证书内容。
     */
    public static String readFirstCertPemFromAssets(Context context) {
        String pemText = "";
        try {
            // Entries are checked in the order the asset manager lists them and the first matching
            // file with non-empty text wins; an IOException on any entry ends the whole scan,
            // which then returns empty.
            String[] certs = context.getAssets().list("sdk");
            if (certs == null) {
                return pemText;
            }
            for (String entry : certs) {
                if (entry.endsWith(".cert.data") || entry.endsWith(".cert.pem")) {
                    String path = "sdk/" + entry;
                    pemText = LoadCertUtils.readTextFileFromAssets(context, path);
                    if (!pemText.isEmpty()) {
                        break;
                    }
                }
            }
        } catch (IOException e) {
            GSLogger.coreE("read cert pem assets failed", e);
        }
        return pemText;
    }

    private static String readTextFileFromAssets(Context context, String path) throws IOException {
        String ps = ConfigCryptoUtils.readAssetToString(context, path);
        if (!ps.isEmpty()) {
            return ensureTrailingNewLine(ps);
        }
        // A .data asset is returned only through ConfigCryptoUtils; when that yields nothing it is
        // not read as plain text and the result is empty.
        if (path.endsWith(".data")) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        try (InputStream is = context.getAssets().open(path);
             BufferedReader br = new BufferedReader(new InputStreamReader(is))) {
            String line;
            // readLine drops line terminators, so each line is re-joined with a newline; the text
            // therefore ends with a newline unless the file is empty, matching
            // ensureTrailingNewLine.
            while ((line = br.readLine()) != null) {
                sb.append(line).append("\n");
            }
        }
        return sb.toString();
    }

    private static String ensureTrailingNewLine(String text) {
        return text.endsWith("\n") ? text : text + "\n";
    }
}
