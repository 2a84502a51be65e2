package com.fenletix.supremesdk.common;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends a failed call (I/O error or non-2xx status) once more to the parked domain of the domain
 * it went to. setUrl records each main/parked pair, so login and pay calls in flight at the same
 * time each find their own pair.
 */
public class RetryInterceptor implements Interceptor {

    private final Map<String, String> mParkedByMain = new ConcurrentHashMap<>();

    public RetryInterceptor() {
    }

    /**
     * An empty or missing parked domain means no retry for that main domain.
     */
    public void setUrl(String mainUrl, String parkedUrl) {
        if (mainUrl == null || mainUrl.isEmpty()) {
            return;
        }
        if (parkedUrl == null || parkedUrl.isEmpty() || parkedUrl.equals(mainUrl)) {
            mParkedByMain.remove(mainUrl);
        } else {
            mParkedByMain.put(mainUrl, parkedUrl);
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request parkedRequest = toParked(request);
        if (parkedRequest == null) {
            return chain.proceed(request);
        }
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            Logger.showLogD("request failed, retry on parked domain: " + e.getMessage());
            return chain.proceed(parkedRequest);
        }
        if (response.isSuccessful()) {
            return response;
        }
        Logger.showLogD("request failed with " + response.code() + ", retry on parked domain");
        response.close();
        return chain.proceed(parkedRequest);
    }

    /**
     * The request moved to the parked domain of the main domain its URL starts with, or null.
     */
    private Request toParked(Request request) {
        String url = request.url().toString();
        for (Map.Entry<String, String> entry : mParkedByMain.entrySet()) {
            if (url.startsWith(entry.getKey())) {
                String parkedUrl = entry.getValue() + url.substring(entry.getKey().length());
                return request.newBuilder().url(parkedUrl).build();
            }
        }
        return null;
    }
}
