package com.fenletix.service;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class ParamsEncode {
    private static class SingletonHolder {
        private static final ParamsEncode instance = new ParamsEncode();
    }
    public static ParamsEncode getInstance() {
        return SingletonHolder.instance;
    }
    /**
     * 模拟 JavaScript 的 encodeURIComponent 函数
     * @param component 要编码的字符串
     * @return 编码后的字符串
     */
    public String encodeURIComponent(String component) {
        try {
            // 使用 URI 类实现 RFC 3896 规范的编码
            URI uri = new URI(null, null, null, -1, "/" + component, null, null);
            // toASCIIString percent-encodes non-ASCII as UTF-8 and quotes spaces. Characters legal
            // in a path, such as !, stay unencoded here, unlike in the fallback; reserved ones are encoded below.
            return uri.toASCIIString().substring(1)
                    .replace(";", "%3B").replace(",", "%2C").replace("/", "%2F")
                    .replace(":", "%3A").replace("@", "%40").replace("&", "%26")
                    .replace("=", "%3D").replace("+", "%2B").replace("$", "%24");
        } catch (URISyntaxException e) {
            // 如果编码失败，使用手动方式作为回退
            return manualEncodeURIComponent(component);
        }
    }

    /**
     * 手动实现 RFC 3896 规范的编码
     * @param component 要编码的字符串
     * @return 编码后的字符串
     */
    private String manualEncodeURIComponent(String component) {
        // Only this fallback returns null for null input.
        if (component == null) {
            return null;
        }

        StringBuilder encoded = new StringBuilder();
        for (int i = 0; i < component.length(); ) {
            int cp = component.codePointAt(i);
            i += Character.charCount(cp);
            if (Character.isBmpCodePoint(cp) && isUnreserved((char) cp)) {
                encoded.append((char) cp);
            } else {
                // 将字符转换为 UTF-8 字节
                byte[] bytes = new String(Character.toChars(cp)).getBytes(StandardCharsets.UTF_8);
                for (byte b : bytes) {
                    encoded.append('%');
                    // A byte is signed, so shifting a negative value sign-extends; the mask keeps
                    // 0–15. For example, 'é' gives bytes C3 A9 and "%C3%A9".
                    encoded.append(toHexChar((b >> 4) & 0xF));
                    encoded.append(toHexChar(b & 0xF));
                }
            }
        }
        return encoded.toString();
    }

    /**
     * 检查字符是否是未保留字符（不需要编码）
     * @param c 要检查的字符
     * @return 如果是未保留字符返回 true，否则返回 false
     */
    private boolean isUnreserved(char c) {
        return (c >= 'A' && c <= 'Z') || 
               (c >= 'a' && c <= 'z') || 
               (c >= '0' && c <= '9') || 
               c == '-' || 
               c == '_' || 
               c == '.' || 
               c == '~';
    }

    /**
     * 将 0-15 的数字转换为十六进制字符
     * @param i 要转换的数字
     * @return 对应的十六进制字符
     */
    private char toHexChar(int i) {
        // Valid only for 0–15 and yields uppercase, so 11 gives 'B'.
        return (char) (i < 10 ? i + '0' : i - 10 + 'A');
    }

    // 测试示例
    public void main(String[] args) {
        // 测试中文字符和特殊字符的编码
        String original = "Hello! 世界";
        String encoded = encodeURIComponent(original);
        System.out.println("RFC 3896 编码结果: " + encoded);

        // 与 Java 内置的 URLEncoder 进行对比（但注意 URLEncoder 使用 +  表示空格，而 RFC 3896 使用 %20）
        try {
            String urlEncoder = URLEncoder.encode(original, "UTF-8");
            System.out.println("URLEncoder 编码结果: " + urlEncoder);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
