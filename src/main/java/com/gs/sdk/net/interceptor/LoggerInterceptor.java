package com.gs.sdk.net.interceptor;

import com.gs.sdk.utils.LogUtils;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

/**
 * Logs each request (method, URL, headers, text body) and its response (status, and with
 * showResponse the text body) through LogUtils. Headers go through LogUtils.secureJson and bodies
 * through LogUtils.encryptSensitive, as the callers log them. A response body that is read for the
 * log is put back as a new body with the same bytes, so the caller can still read it.
 */
public class LoggerInterceptor implements Interceptor {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final boolean showResponse;

    /**
     * @param showResponse whether to read and log the response body as well
     */
    public LoggerInterceptor(boolean showResponse) {
        this.showResponse = showResponse;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        logRequest(request);
        long start = System.nanoTime();
        Response response = chain.proceed(request);
        long costMs = (System.nanoTime() - start) / 1000000;
        return logResponse(response, costMs);
    }

    private void logRequest(Request request) {
        LogUtils.dF("[net] request %s %s", request.method(), request.url());
        Headers headers = request.headers();
        if (headers.size() > 0) {
            LogUtils.dF("[net] request headers: %s", LogUtils.secureJson(toMap(headers)));
        }
        RequestBody body = request.body();
        if (body == null) {
            return;
        }
        MediaType contentType = body.contentType();
        // One-shot and duplex bodies can be written only once, and that write belongs to the
        // network; a non-text body is not worth printing.
        if (body.isOneShot() || body.isDuplex() || !isText(contentType)) {
            LogUtils.dF("[net] request body: (%s) not printed", contentType);
            return;
        }
        try {
            Buffer buffer = new Buffer();
            body.writeTo(buffer);
            String text = buffer.readString(charsetOf(contentType));
            LogUtils.dF("[net] request body: %s", LogUtils.encryptSensitive(text));
        } catch (IOException e) {
            LogUtils.dF("[net] request body not readable: %s", e.getMessage());
        }
    }

    private Response logResponse(Response response, long costMs) throws IOException {
        LogUtils.dF("[net] response %d %s, url=%s, costMs=%d", response.code(), response.message(),
                response.request().url(), costMs);
        if (!showResponse) {
            return response;
        }
        ResponseBody body = response.body();
        if (body == null) {
            return response;
        }
        MediaType contentType = body.contentType();
        // A body without a content type is printed too: the JSON APIs of this SDK do not always
        // declare one.
        if (contentType != null && !isText(contentType)) {
            LogUtils.dF("[net] response body: (%s) not printed", contentType);
            return response;
        }
        byte[] bytes = body.bytes();
        LogUtils.dF("[net] response body: %s", LogUtils.encryptSensitive(new String(bytes, charsetOf(contentType))));
        return response.newBuilder()
                .body(ResponseBody.create(contentType, bytes))
                .build();
    }

    private static Map<String, String> toMap(Headers headers) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < headers.size(); i++) {
            map.put(headers.name(i), headers.value(i));
        }
        return map;
    }

    private static Charset charsetOf(MediaType contentType) {
        if (contentType == null) {
            return UTF_8;
        }
        return contentType.charset(UTF_8);
    }

    private static boolean isText(MediaType contentType) {
        if (contentType == null) {
            return false;
        }
        if ("text".equals(contentType.type())) {
            return true;
        }
        String subtype = contentType.subtype();
        return subtype.contains("json")
                || subtype.contains("xml")
                || subtype.contains("html")
                || subtype.contains("javascript")
                || subtype.equals("x-www-form-urlencoded");
    }
}
