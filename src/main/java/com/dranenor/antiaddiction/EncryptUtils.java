/*
 * Encrypts and decrypts with Triple-DES in ECB mode with PKCS7 padding, either as raw bytes or as
 * Base64 text, and makes MD5 and SHA-512 hex digests. The string overloads wrap the byte versions
 * and print any exception instead of throwing it, returning null when encoding fails or an empty
 * string when decoding fails. The two map signers sort the parameters by key and join them as
 * key=value with no separators, then append the app key and hash the result.
 */
package com.dranenor.antiaddiction;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public class EncryptUtils {
    private static final String KEY_ALGORITHM = "DESede";
    private static final String DEFAULT_CIPHER_ALGORITHM = "DESede/ECB/PKCS7Padding";

    /**
     * @param key  加密钥匙  必须24位
     * @param data 要加密的内容
     * @throws Exception
     */
    public static byte[] des3EncodeECB(byte[] key, byte[] data)
            throws Exception {
        // DESedeKeySpec needs at least 24 key bytes and uses only the first 24; a shorter key
        // throws InvalidKeyException.
        DESedeKeySpec dks = new DESedeKeySpec(key);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(KEY_ALGORITHM);
        SecretKey securekey = keyFactory.generateSecret(dks);
        Cipher cipher = Cipher.getInstance(DEFAULT_CIPHER_ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, securekey);
        return cipher.doFinal(data);
    }

    /**
     * @param key  加密钥匙  必须24位
     * @param data 要加密的内容
     */
    public static String des3EncodeECB(String key, String data) {
        String encoded = null;
        try {
            // The key is taken as UTF-8 bytes, while the data uses the platform default charset.
            byte[] encodeData = des3EncodeECB(key.getBytes("UTF-8"), data.getBytes());
            // Base64.DEFAULT wraps lines and ends with a newline, so the returned text can contain
            // line breaks; on any failure the method returns null.
            encoded = new String(Base64.encode(encodeData, Base64.DEFAULT), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encoded;
    }

    /**
     * @param key  解密钥匙 必须24位
     * @param data 要解密的内容
     * @throws Exception
     */
    public static byte[] des3DecodeECB(byte[] key, byte[] data)
            throws Exception {
        DESedeKeySpec dks = new DESedeKeySpec(key);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(KEY_ALGORITHM);
        SecretKey securekey = keyFactory.generateSecret(dks);
        Cipher cipher = Cipher.getInstance(DEFAULT_CIPHER_ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, securekey);

        return cipher.doFinal(data);
    }

    /**
     * @param key  解密钥匙 必须24位
     * @param data 要解密的内容
     */
    public static String des3DecodeECB(String key, String data) {
        String decoded = "";
        try {
            // The input is Base64-decoded first; bad Base64, a wrong key or bad padding is caught
            // and the result stays an empty string.
            byte[] dataBytes = des3DecodeECB(key.getBytes("UTF-8"), Base64.decode(data, Base64.DEFAULT));
            decoded = new String(dataBytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decoded;
    }

    /*md5加密*/
    public static String MD5(String data) {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
            byte[] bytes = md.digest(data.getBytes("UTF-8"));
            StringBuilder ret = new StringBuilder(bytes.length * 2);
            for (byte aByte : bytes) {
                int i = aByte;
                // Java bytes are signed, so negative values are shifted into 0..255, and values
                // below 16 get a leading zero so each byte gives two hex digits: -1 becomes 255
                // and then ff, and 10 becomes 0a, for 32 characters in all.
                if (i < 0) i += 256;
                if (i < 16) {
                    ret.append("0");
                }
                ret.append(Integer.toHexString(i));
            }
            return ret.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 or UTF-8 is unavailable.
        return null;
    }

    /**
     * 生成MD5
     *
     * @param map
     */
    public static String encryptMd5(Map<String, String> map, String appKey) {
        //1. 参数排序  a->z
        TreeMap<String, String> treeMap = new TreeMap<>(map);
        //2. 参数拼接   key=value
        StringBuilder stringBuilder = new StringBuilder();
        // Keys come in ascending String order, so {b=2, a=1} with app key k hashes the text
        // a=1b=2k; a null value is appended as the text null.
        for (Map.Entry<String, String> next : treeMap.entrySet()) {
            stringBuilder.append(next.getKey()).append("=").append(next.getValue());
        }
        //3. AppKey
        stringBuilder.append(appKey);
        //4. MD5 32小写
        return EncryptUtils.MD5(stringBuilder.toString());
    }

    /**
     * 生成SHA-512
     *
     * @param map
     * @throws NoSuchAlgorithmException
     */
    public static String encryptSHA512(Map<String, String> map, String appKey) throws NoSuchAlgorithmException {
        //1. 参数排序  a->z
        TreeMap<String, String> treeMap = new TreeMap<>(map);
        //2. 参数拼接   key=value
        StringBuilder stringBuilder = new StringBuilder();
        for (Map.Entry<String, String> next : treeMap.entrySet()) {
            stringBuilder.append(next.getKey()).append("=").append(next.getValue());
        }
        //3. AppKey
        stringBuilder.append(appKey);
        //4. SHA-512 小写
        MessageDigest md = MessageDigest.getInstance("SHA-512");
        // The joined text uses the platform default charset here, while MD5 uses UTF-8.
        md.update(stringBuilder.toString().getBytes());
        byte[] bytes = md.digest();
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // %02x prints a byte's unsigned value as two lowercase hex digits, giving 128
            // characters for the 64-byte digest.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
