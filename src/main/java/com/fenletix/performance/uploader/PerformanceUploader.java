/*
 * Sends a batch of performance records as one JSON array in an HTTP POST and reports whether the
 * server answered 2xx. The target URL is built from a base prefix, resolved once and cached, plus
 * the common app id. The prefix comes from the host configuration, then from an assets JSON file,
 * then from a built-in default. Before any request, the endpoint must pass a scheme check: HTTPS
 * anywhere, HTTP only to a fixed set of local hosts. upload retries with doubling delays by
 * sleeping on the calling thread, so it blocks for the whole retry sequence.
 */
package com.fenletix.performance.uploader;

import android.app.Application;
import android.content.Context;

import com.gs.sdk.FENLETIX;
import com.gs.sdk.utils.Utils;
import com.fenletix.core.util.log.GSLogger;
import com.fenletix.core.util.pack.HostUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 性能指标上传器
 * <p>
 * 仅承担"上传" HTTP 工作，不管业务调度、不管队列。
 * <p>
 * 上传协议：
 * <ul>
 *   <li>POST JSON，body = 数据数组序列化；</li>
 *   <li>失败重试：指数退避 1s, 2s, 4s, 8s 上限 30s；</li>
 *   <li>上传地址前缀通过 {@code HostUtils.getInstance().getHostParams("safe")} 读取，
 *       读到的 safeDomain 字符串会规范化为以 {@code /android/} 结尾、
 *       无 appId 后缀的前缀，实际上传地址 = 前缀 + commonAppId。端点须为 HTTPS，
 *       HTTP 仅允许 127.0.0.1 / localhost / 10.0.2.2 / 10.0.3.2 用于本地诊断。</li>
 * </ul>
 */
public class PerformanceUploader {

    private static final String TAG = "GSPerformance";
    private static final String UPLOAD_TAG = "GSPerf.Upload";
    /**
     * Hosts compared after lowercasing. An HTTP endpoint is accepted only when its host is exactly
     * one of these.
     */
    private static final Set<String> LOOPBACK_HOSTS = new HashSet<>(Arrays.asList(
            "127.0.0.1",
            "localhost",
            "10.0.2.2",
            "10.0.3.2"
    ));

    /**
     * SDK_Safe 远端域名兜底值。仅当 {@link HostUtils} 与 assets 解析都失败时使用。
     */
    private static final String DEFAULT_SAFE_UPLOAD_BASE_URL = "https://perf-upload.example/android/";

    /**
     * This field is not volatile and getInstance does not synchronize.
     */
    private static PerformanceUploader instance;

    /** SDK_Safe 上报地址懒缓存，首次访问时解析一次后复用 */
    private volatile String safeUploadBaseUrl;

    public static PerformanceUploader getInstance() {
        if (instance == null) {
            instance = new PerformanceUploader();
        }
        return instance;
    }

    /**
     * 获取 SDK_Safe 上报地址前缀，首次访问时按以下顺序解析并缓存：
     * <ol>
     *   <li>{@link HostUtils#getHostParams(String)} 中的 {@code safe → safeDomain}；</li>
     *   <li>assets/sdk/sdk_params.json（或 assets/sdk_params.json）的 {@code mainBody.services.safe.safeDomain}；</li>
     *   <li>{@link #DEFAULT_SAFE_UPLOAD_BASE_URL} 兜底。</li>
     * </ol>
     * 解析结果会规范化为以 {@code /android/} 结尾且不带 appId 的 URL 前缀，
     * commonAppId 在每次上报时现拼。
     */
    public String getSafeUploadBaseUrl() {
        // The double-checked read means resolution runs at most once even when several threads
        // call this at the same time.
        String base = safeUploadBaseUrl;
        if (base != null) {
            return base;
        }
        synchronized (this) {
            if (safeUploadBaseUrl == null) {
                safeUploadBaseUrl = resolveSafeBaseUrl();
            }
            return safeUploadBaseUrl;
        }
    }

    private String resolveSafeBaseUrl() {
        String domain = readSafeDomainFromHostUtils();
        if (isValidDomain(domain)) {
            GSLogger.i(UPLOAD_TAG, "safeDomain 来自 HostUtils 配置：" + domain);
            return normalizeBaseUrl(domain);
        }

        domain = readSafeDomainFromAssets();
        if (isValidDomain(domain)) {
            GSLogger.i(UPLOAD_TAG, "safeDomain 来自 assets 兜底解析：" + domain);
            return normalizeBaseUrl(domain);
        }

        GSLogger.w(TAG, "safeDomain 多源解析均失败，使用默认域名 " + DEFAULT_SAFE_UPLOAD_BASE_URL);
        // The default is returned without normalizeBaseUrl because it already ends with /android/.
        return DEFAULT_SAFE_UPLOAD_BASE_URL;
    }

    private static String readSafeDomainFromHostUtils() {
        try {
            Map<String, Object> safe = HostUtils.getInstance().getHostParams("safe");
            if (safe == null) {
                return null;
            }
            Object v = safe.get("safeDomain");
            // Non-String or blank values count as missing. The value is trimmed before use.
            return v instanceof String && !((String) v).trim().isEmpty() ? ((String) v).trim() : null;
        } catch (Throwable t) {
            GSLogger.w(TAG, "从 HostUtils 读取 safeDomain 异常：" + t.getMessage());
            return null;
        }
    }

    private static String readSafeDomainFromAssets() {
        try {
            Application app = FENLETIX.getInstance().getApp();
            if (app == null) {
                return null;
            }
            // The nested path is tried first, and the root-level file only when the first read
            // gives null or empty text.
            String json = readAssetText(app, "sdk/sdk_params.json");
            if (json == null || json.isEmpty()) {
                json = readAssetText(app, "sdk_params.json");
            }
            if (json == null || json.isEmpty()) {
                return null;
            }
            JSONObject root = new JSONObject(json);
            // getJSONObject throws when a level is missing, and the catch below turns that into
            // null, so any gap in mainBody.services.safe means this source is skipped.
            JSONObject mainBody = root.getJSONObject("mainBody");
            JSONObject services = mainBody.getJSONObject("services");
            JSONObject safe = services.getJSONObject("safe");
            String domain = safe.optString("safeDomain", "").trim();
            return domain.isEmpty() ? null : domain;
        } catch (Throwable t) {
            GSLogger.w(TAG, "从 assets 解析 safeDomain 异常：" + t.getMessage());
            return null;
        }
    }

    private static String readAssetText(Context context, String path) {
        return Utils.getAssetConfigs(context, path);
    }

    private static boolean isValidDomain(String domain) {
        return domain != null && (domain.startsWith("https://") || domain.startsWith("http://"));
    }

    /**
     * 把解析到的 safeDomain 规范化为以 {@code /android/} 结尾的前缀。
     * <p>
     * 例：{@code "https://perf-upload.example/android"} →
     *     {@code "https://perf-upload.example/android/"}
     */
    private static String normalizeBaseUrl(String domain) {
        String base = domain.trim();
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        if (base.endsWith("/android")) {
            return base + "/";
        }
        return base + "/android/";
    }

    /**
     * 上传一批性能数据。
     *
     * @param endpoint    上报端点；appId 可用时被忽略，统一使用 SDK_Safe 上报地址
     * @param payloads    要上传的数据列表
     * @param timeoutMs   单次连接/读流的超时毫秒数
     * @param maxRetries  最大重试次数（不含首次）
     * @return true 表示 2xx；false 表示重试耗尽/网络异常/序列化失败/端点不允许
     */
    public boolean upload(String endpoint, List<Map<String, Object>> payloads,
                          int timeoutMs, int maxRetries) {
        if (payloads == null || payloads.isEmpty()) {
            return false;
        }
        // The request URL almost never equals the endpoint argument; it is used only when no app
        // id is available.
        String requestEndpoint = resolveSafeUploadEndpoint(endpoint);
        // Also rejects the empty string that resolveSafeUploadEndpoint returns when both the app
        // id and endpoint are missing.
        if (!isAllowedEndpoint(requestEndpoint)) {
            GSLogger.w(TAG, "upload endpoint must use HTTPS, or HTTP loopback for local diagnostics, skipping: " + requestEndpoint);
            return false;
        }

        String bodyJson = serializePayloads(payloads);
        if (bodyJson == null) {
            return false;
        }

        GSLogger.d(UPLOAD_TAG, "[上传] 发起上传：" + payloads.size()
                + " 条，endpoint=" + requestEndpoint + "，最大重试=" + maxRetries);

        // Delays before retries are 1s, 2s, 4s, 8s, 16s, and then 30s for each later retry. With
        // maxRetries 3 the waits add up to 7s, on top of the request time. A negative maxRetries
        // makes no request at all.
        long backoffMs = 1000L;
        for (int attempt = 0; attempt <= maxRetries; attempt++) {
            if (attempt > 0) {
                GSLogger.d(UPLOAD_TAG, "[上传] 第 " + attempt + "/" + maxRetries
                        + " 次重试，等待 " + backoffMs + "ms");
                try {
                    Thread.sleep(backoffMs);
                } catch (InterruptedException ie) {
                    // The interrupt flag is restored so that code above this call can still see
                    // the interruption, and the batch is reported as failed.
                    Thread.currentThread().interrupt();
                    return false;
                }
                // Doubling is capped, so the delay never exceeds 30,000 ms and cannot overflow
                // however many retries are allowed.
                backoffMs = Math.min(backoffMs * 2, 30_000L);
            }
            if (doPost(requestEndpoint, bodyJson, timeoutMs, attempt, maxRetries)) {
                return true;
            }
        }
        GSLogger.w(UPLOAD_TAG, "[上传] 全部重试耗尽，上传失败：" + payloads.size() + " 条");
        return false;
    }

    /**
     * Performance 模块不维护独立上报域名。
     * <p>
     * 统一复用 safeDomain + commonAppId，调用方传入的 endpoint 不参与最终上传地址拼接；
     * 若取不到 appId 则降级使用调用方传入值。
     */
    private String resolveSafeUploadEndpoint(String endpoint) {
        String safeBaseUrl = getSafeUploadBaseUrl();
        String appId = "";
        try {
            appId = FENLETIX.getInstance().getCommonAppId();
        } catch (Throwable ignored) {
            // 取不到 appId 时按兜底策略降级为调用方 endpoint
        }
        // Without an app id the SDK base cannot be used, so the caller's endpoint is returned as
        // given, or an empty string when it is null.
        if (appId == null || appId.isEmpty()) {
            return endpoint == null ? "" : endpoint;
        }
        // This only logs. The caller's endpoint is discarded whenever an app id exists, including
        // when it already starts with the base prefix.
        if (endpoint != null && !endpoint.isEmpty() && !endpoint.startsWith(safeBaseUrl)) {
            GSLogger.d(UPLOAD_TAG, "[上传] 忽略 Performance 自定义 endpoint，统一使用 SDK_Safe 上报域名");
        }
        return safeBaseUrl + appId;
    }

    /**
     * 把 List<Map<String,Object>> 序列化为外层 JSON 数组字符串。失败返回 null。
     */
    private String serializePayloads(List<Map<String, Object>> payloads) {
        try {
            JSONArray arr = new JSONArray();
            for (Map<String, Object> m : payloads) {
                // Each map becomes a nested JSONObject element, so the body is an array of
                // objects, not an array of strings. Any conversion failure drops the whole batch
                // instead of a single record.
                arr.put(mapToJson(m));
            }
            return arr.toString();
        } catch (Throwable t) {
            GSLogger.w(UPLOAD_TAG, "[上传] 序列化失败，丢弃本批次：" + t.getMessage());
            return null;
        }
    }

    /** Map<String,Object> -> JSONObject 递归转换，null 值跳过 */
    private static JSONObject mapToJson(Map<String, Object> map) throws Exception {
        JSONObject obj = new JSONObject();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Map) {
                // Same rules as the persistence layer's converter: nested maps and lists are
                // recursed into, and null values are omitted. Unlike that converter, it throws
                // instead of returning "{}".
                obj.put(entry.getKey(), mapToJson((Map<String, Object>) value));
            } else if (value instanceof List) {
                obj.put(entry.getKey(), listToJson((List<?>) value));
            } else if (value != null) {
                // String / Number / Boolean 等基础类型：JSONObject.put 接受任意 Object
                obj.put(entry.getKey(), value);
            }
        }
        return obj;
    }

    private static JSONArray listToJson(List<?> list) throws Exception {
        JSONArray arr = new JSONArray();
        for (Object item : list) {
            if (item instanceof Map) {
                arr.put(mapToJson((Map<String, Object>) item));
            } else if (item != null) {
                arr.put(item);
            }
        }
        return arr;
    }

    /**
     * 执行单次 POST，返回是否 2xx
     */
    private boolean doPost(String endpoint, String bodyJson, int timeoutMs, int attempt, int maxRetries) {
        GSLogger.d(UPLOAD_TAG, "[HTTP] 第 " + (attempt + 1) + "/" + (maxRetries + 1)
                + " 次请求，bodyBytes=" + bodyJson.length());
        HttpURLConnection conn = null;
        try {
            URL url = new URL(endpoint);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(timeoutMs);
            // The same timeout applies separately to connecting and to reading, and again on each
            // attempt.
            conn.setReadTimeout(timeoutMs);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");

            byte[] bodyBytes = bodyJson.getBytes(StandardCharsets.UTF_8);
            // The length is taken from the UTF-8 bytes, not the string, so the declared length
            // matches what is written. The body is streamed with no internal buffering.
            conn.setFixedLengthStreamingMode(bodyBytes.length);
            try (OutputStream os = conn.getOutputStream()) {
                os.write(bodyBytes);
            }

            int code = conn.getResponseCode();
            if (code >= 200 && code < 300) {
                GSLogger.i(UPLOAD_TAG, "[HTTP] 请求成功，responseCode=" + code);
                return true;
            }
            GSLogger.w(UPLOAD_TAG, "[HTTP] 请求失败，responseCode=" + code);
            // Any non-2xx code, including 3xx and 4xx, counts as a failure, so upload retries it
            // just like a network error.
            drainErrorStream(conn);
            return false;
        } catch (Throwable t) {
            GSLogger.w(UPLOAD_TAG, "[HTTP] 请求异常：" + t.getMessage());
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private boolean isAllowedEndpoint(String endpoint) {
        if (endpoint == null || endpoint.isEmpty()) {
            return false;
        }
        String lowerCase = endpoint.toLowerCase(Locale.US);
        if (lowerCase.startsWith("https://")) {
            return true;
        }
        if (!lowerCase.startsWith("http://")) {
            return false;
        }
        try {
            URL url = new URL(endpoint);
            String host = url.getHost();
            return host != null && LOOPBACK_HOSTS.contains(host.toLowerCase(Locale.US));
        } catch (Throwable ignored) {
            return false;
        }
    }

    /** 读空并关闭错误流 */
    private void drainErrorStream(HttpURLConnection conn) {
        InputStream es = conn.getErrorStream();
        // getErrorStream returns null when the response carries no error body, so there is nothing
        // to read.
        if (es == null) {
            return;
        }
        try {
            byte[] buffer = new byte[4096];
            //noinspection StatementWithEmptyBody
            while (es.read(buffer) != -1) {
                // drain
            }
        } catch (Throwable ignore) {
            // ignore
        }
        try {
            es.close();
        } catch (Throwable ignore) {
            // ignore
        }
    }
}
