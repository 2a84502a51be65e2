/*
 * Reads configuration files from the app's assets, preferring an encrypted ".data" sibling that it
 * authenticates and decrypts, and falling back to the plain file otherwise. Encrypted input
 * carries a salt, an IV and an HMAC-SHA256 tag ahead of AES-CBC ciphertext; one key, derived as
 * SHA-256 of a seed and the salt, both checks the tag and decrypts. Every failure, whether a
 * missing asset, short input, tag mismatch or cipher error, yields an empty array or "", and
 * callers take empty to mean "not available". Each asset lookup tries the given path first and
 * then the same name under "sdk/". Every attempt on a .data file is reported through EventUtils as
 * a success or failure action.
 */
package com.fenletix.core.util.pack;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 配置二进制文件解密工具。
 * <p>
 * 运行时统一从 assets 读取二进制文件，校验 HMAC 后进行 AES 解密。
 */
public final class ConfigCryptoUtils {

    private static final int IV_SIZE = 16;
    private static final int HMAC_SIZE = 32;
    private static final int KEY_PART2_SIZE = 16; // SALT_SIZE
    /**
     * 16 + 32 + 16 = 64 bytes of fixed header before the ciphertext begins.
     */
    private static final int HEADER_SIZE = IV_SIZE + HMAC_SIZE + KEY_PART2_SIZE;

    private static final String AES = "AES";
    private static final String AES_CBC_PKCS5_PADDING = "AES/CBC/PKCS5Padding";
    private static final String SHA_256 = "SHA-256";
    private static final String HMAC_SHA_256 = "HmacSHA256";
    private static final String DATA_SUFFIX = ".data";
    private static final String SDK_CONFIG_DIR = "sdk/";

    /**
     * Environment variable consulted by resolveSeed when no explicit seed is given.
     */
    private static final String CONFIG_SEED_ENV = "CONFIG_SEED";

    /**
     * Last seed tried by resolveSeed, after the explicit argument and the environment variable.
     */
    private static final String DEFAULT_SEED = "YOUR_CONFIG_SEED";

    /**
     * Status values passed to EventUtils.sendAction for .data decryption outcomes.
     */
    private static final int ACTION_SUCCESS = 0;
    private static final int ACTION_FAIL = 1;

    /**
     * Single empty array returned for every failure path, so callers must not write into results.
     */
    private static final byte[] EMPTY_BYTES = new byte[0];

    private ConfigCryptoUtils() {
    }

    public static byte[] decryptConfig(byte[] inputBytes) {
        // A null seed falls through resolveSeed to the environment variable and then the default.
        return decryptBytes(inputBytes, null);
    }

    public static byte[] decryptConfig(byte[] inputBytes, String seed) {
        return decryptBytes(inputBytes, seed);
    }

    public static String decryptConfigToString(byte[] inputBytes) {
        return decryptConfigToString(inputBytes, null);
    }

    public static String decryptConfigToString(byte[] inputBytes, String seed) {
        byte[] plainText = decryptConfig(inputBytes, seed);
        // An empty decrypt result, whether from failure or from an empty plaintext, becomes ""
        // rather than a decoded empty string.
        return plainText.length > 0 ? new String(plainText, StandardCharsets.UTF_8) : "";
    }

    public static byte[] decryptAsset(Context context, String fileName) {
        return decryptAsset(context, fileName, null);
    }

    public static byte[] decryptAsset(Context context, String fileName, String seed) {
        return decryptBytes(readAssetBytes(context, fileName), seed);
    }

    public static String decryptAssetToString(Context context, String fileName) {
        return decryptAssetToString(context, fileName, null);
    }

    public static String decryptAssetToString(Context context, String fileName, String seed) {
        byte[] plainText = decryptAsset(context, fileName, seed);
        return plainText.length > 0 ? new String(plainText, StandardCharsets.UTF_8) : "";
    }

    public static byte[] readAssetBytesWithDataFallback(Context context, String fileName) {
        return readAssetBytesWithDataFallback(context, fileName, null);
    }

    /**
     * For example "sdk_config.properties" is tried first as "sdk_config.data" and, if that is
     * absent or decrypts to nothing, as the plain file.
     */
    public static byte[] readAssetBytesWithDataFallback(Context context, String fileName, String seed) {
        String dataFileName = toDataAssetPath(fileName);
        if (assetExists(context, dataFileName)) {
            byte[] dataBytes = decryptAsset(context, dataFileName, seed);
            // An empty result cannot tell a failed decrypt from an empty plaintext; both count as
            // failure and fall back.
            if (dataBytes.length > 0) {
                EventUtils.getInstance().sendAction(ACTION_SUCCESS, "解析.data成功：" + dataFileName);
                return dataBytes;
            }
            EventUtils.getInstance().sendAction(ACTION_FAIL, "解析.data失败：" + dataFileName);
        }
        // A ".data" name that did not decrypt has no plain sibling: its raw bytes are not config.
        if (fileName != null && fileName.endsWith(DATA_SUFFIX)) {
            return EMPTY_BYTES;
        }
        // Plain assets are returned as stored, with no decryption attempted.
        return readAssetBytes(context, fileName);
    }

    public static String readAssetToString(Context context, String fileName) {
        return readAssetToString(context, fileName, (String) null);
    }

    public static String readAssetToString(Context context, String fileName, String seed) {
        byte[] fileData = readAssetBytesWithDataFallback(context, fileName, seed);
        return fileData.length > 0 ? new String(fileData, StandardCharsets.UTF_8) : "";
    }

    public static String readAssetToString(
            Context context,
            String fileName,
            AssetContentValidator validator) {
        return readAssetToString(context, fileName, null, validator);
    }

    public static String readAssetToString(
            Context context,
            String fileName,
            String seed,
            AssetContentValidator validator) {
        // Same order as readAssetBytesWithDataFallback, except that decrypted text must also pass
        // the validator before it is accepted.
        String dataFileName = toDataAssetPath(fileName);
        if (assetExists(context, dataFileName)) {
            String content = decryptAssetToString(context, dataFileName, seed);
            if (isValidContent(content, validator)) {
                EventUtils.getInstance().sendAction(ACTION_SUCCESS, "解析.data成功：" + dataFileName);
                return content;
            }
            EventUtils.getInstance().sendAction(ACTION_FAIL, "解析.data失败：" + dataFileName);
        }
        // Mirrors the byte version: a .data name that fails has no plain file to fall back to.
        if (fileName != null && fileName.endsWith(DATA_SUFFIX)) {
            return "";
        }

        byte[] fileData = readAssetBytes(context, fileName);
        return fileData.length > 0 ? new String(fileData, StandardCharsets.UTF_8) : "";
    }

    public static byte[] decryptBytes(byte[] inputBytes, String seed) {
        if (inputBytes == null) {
            return EMPTY_BYTES;
        }

        // Exactly 64 bytes would leave no ciphertext, so input must be longer; an 80-byte input
        // gives 16 bytes of ciphertext.
        if (inputBytes.length <= HEADER_SIZE) {
            return EMPTY_BYTES;
        }

        try {
            // 数据布局：salt(16) | iv(16) | hmac(32) | 密文
            byte[] salt = Arrays.copyOfRange(inputBytes, 0, KEY_PART2_SIZE);
            // Offsets follow the layout above: IV at 16..32, tag at 32..64, ciphertext from 64 to
            // the end.
            byte[] iv = Arrays.copyOfRange(inputBytes, KEY_PART2_SIZE, KEY_PART2_SIZE + IV_SIZE);
            byte[] expectedMac = Arrays.copyOfRange(inputBytes, KEY_PART2_SIZE + IV_SIZE, HEADER_SIZE);
            byte[] encryptedContent = Arrays.copyOfRange(inputBytes, HEADER_SIZE, inputBytes.length);

            String activeSeed = resolveSeed(seed);

            // SHA-256 output is 32 bytes, so the same key serves as an AES-256 key and as the HMAC
            // key.
            byte[] finalKey = deriveFinalKey(activeSeed, salt);
            if (finalKey.length == 0) {
                return EMPTY_BYTES;
            }

            byte[] actualMac = createHmac(finalKey, iv, encryptedContent);
            // The tag is checked before decryption, so altered ciphertext never reaches the
            // cipher; MessageDigest.isEqual compares in time that does not depend on where the
            // bytes first differ.
            if (!MessageDigest.isEqual(expectedMac, actualMac)) {
                return EMPTY_BYTES;
            }

            Cipher decryptCipher = Cipher.getInstance(AES_CBC_PKCS5_PADDING);
            SecretKeySpec keySpec = new SecretKeySpec(finalKey, AES);
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            decryptCipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            // PKCS5 padding is stripped here; bad padding throws and is turned into an empty
            // result by the catch.
            return decryptCipher.doFinal(encryptedContent);
        } catch (Exception ignored) {
            return EMPTY_BYTES;
        }
    }

    /**
     * The tag covers the IV and then the ciphertext; the salt is not fed in, but a changed salt
     * changes the derived key, so the tag check fails anyway.
     */
    private static byte[] createHmac(byte[] key, byte[] iv, byte[] encryptedContent) throws Exception {
        Mac mac = Mac.getInstance(HMAC_SHA_256);
        SecretKeySpec macKey = new SecretKeySpec(key, HMAC_SHA_256);
        mac.init(macKey);
        mac.update(iv);
        mac.update(encryptedContent);
        return mac.doFinal();
    }

    /**
     * Resolves the seed again so direct callers get the same fallback chain; the digest covers the
     * seed's UTF-8 bytes followed by the salt.
     */
    public static byte[] deriveFinalKey(String seed, byte[] salt) {
        if (salt == null) {
            return EMPTY_BYTES;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance(SHA_256);
            digest.update(resolveSeed(seed).getBytes(StandardCharsets.UTF_8));
            digest.update(salt);
            return digest.digest();
        } catch (Exception ignored) {
            return EMPTY_BYTES;
        }
    }

    private static byte[] readAssetBytes(Context context, String fileName) {
        if (context == null) {
            return EMPTY_BYTES;
        }
        if (fileName == null || fileName.length() == 0) {
            return EMPTY_BYTES;
        }

        byte[] direct = readAssetBytesFromPath(context, fileName);
        // An empty direct read, from a missing or a zero-length file, triggers a retry under
        // "sdk/" unless the name already starts there; for example "a.data" is tried as "a.data"
        // and then as "sdk/a.data".
        if (direct.length > 0 || fileName.startsWith(SDK_CONFIG_DIR)) {
            return direct;
        }

        return readAssetBytesFromPath(context, SDK_CONFIG_DIR + fileName);
    }

    public static boolean assetExists(Context context, String fileName) {
        if (context == null) {
            return false;
        }
        if (fileName == null || fileName.length() == 0) {
            return false;
        }

        if (assetExistsAtPath(context, fileName)) {
            return true;
        }

        // Uses the same two-path lookup as readAssetBytes, so existence and reading agree on which
        // file is meant.
        return !fileName.startsWith(SDK_CONFIG_DIR)
                && assetExistsAtPath(context, SDK_CONFIG_DIR + fileName);
    }

    private static boolean assetExistsAtPath(Context context, String fileName) {
        // The asset is opened only to test that it exists; try-with-resources closes it at once.
        try (InputStream inputStream = context.getAssets().open(fileName)) {
            return true;
        } catch (IOException ignored) {
            return false;
        }
    }

    /**
     * Swaps the extension for ".data": "sdk/app.properties" becomes "sdk/app.data",
     * "dir.v2/config" becomes "dir.v2/config.data", and a name already ending in ".data" is kept.
     */
    private static String toDataAssetPath(String fileName) {
        if (fileName == null || fileName.length() == 0 || fileName.endsWith(DATA_SUFFIX)) {
            return fileName;
        }

        int slashIndex = fileName.lastIndexOf('/');
        int dotIndex = fileName.lastIndexOf('.');
        // Only a dot after the last slash counts as an extension, so dots in directory names are
        // left alone.
        if (dotIndex > slashIndex) {
            return fileName.substring(0, dotIndex) + DATA_SUFFIX;
        }

        return fileName + DATA_SUFFIX;
    }

    private static boolean isValidContent(String content, AssetContentValidator validator) {
        // A null validator accepts any non-empty text.
        return content != null && content.length() != 0 && (validator == null || validator.isValid(content));
    }

    private static byte[] readAssetBytesFromPath(Context context, String fileName) {
        try (InputStream inputStream = context.getAssets().open(fileName)) {
            try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
                // Copies in 4096-byte chunks until read returns -1; any IOException, including a
                // missing asset, yields the empty array.
                byte[] buffer = new byte[4096];
                int readCount;
                while ((readCount = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, readCount);
                }
                return outputStream.toByteArray();
            }
        } catch (IOException ignored) {
            return EMPTY_BYTES;
        }
    }

    private static String resolveSeed(String seed) {
        // Resolution order is a non-empty argument, then a non-empty CONFIG_SEED environment
        // variable, then DEFAULT_SEED, so the result is never null.
        if (seed != null && seed.length() > 0) {
            return seed;
        }

        String seedFromEnv = System.getenv(CONFIG_SEED_ENV);
        if (seedFromEnv != null && seedFromEnv.length() > 0) {
            return seedFromEnv;
        }

        return DEFAULT_SEED;
    }

    public interface AssetContentValidator {
        boolean isValid(String content);
    }
}
