package com.gs.sdk.net;

import com.gs.sdk.net.builder.GetBuilder;
import com.gs.sdk.net.builder.PostFormBuilder;
import com.gs.sdk.net.builder.PostStringBuilder;

import okhttp3.OkHttpClient;

/**
 * Entry point of the small chained-builder HTTP helper: get(), post() and postString() start a
 * request, and every request runs on the one shared OkHttpClient held here.
 */
public class OkHttpUtils {

    private static volatile OkHttpClient sClient;

    private OkHttpUtils() {
    }

    /**
     * Installs the client used by every later request. Each call replaces the previous client, so
     * the last caller wins.
     */
    public static void initClient(OkHttpClient okHttpClient) {
        sClient = okHttpClient;
    }

    /**
     * The client from initClient, or a default OkHttpClient made on first use when initClient was
     * never called (or was called with null).
     */
    public static OkHttpClient getOkHttpClient() {
        OkHttpClient client = sClient;
        if (client == null) {
            synchronized (OkHttpUtils.class) {
                if (sClient == null) {
                    sClient = new OkHttpClient();
                }
                client = sClient;
            }
        }
        return client;
    }

    /**
     * GET request; params go into the URL query.
     */
    public static GetBuilder get() {
        return new GetBuilder();
    }

    /**
     * POST request with params sent as a form body.
     */
    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    /**
     * POST request whose body is a given string with a given media type.
     */
    public static PostStringBuilder postString() {
        return new PostStringBuilder();
    }
}
