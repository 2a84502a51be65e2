package com.gs.sdk.net.request;

import android.os.Handler;
import android.os.Looper;

import com.gs.sdk.net.OkHttpUtils;
import com.gs.sdk.net.callback.StringCallback;
import com.gs.sdk.net.exception.ResponeseCodeException;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * A built request, ready to run on the shared OkHttpClient. execute sends it off the calling
 * thread and reports the outcome on the Android main thread: the body text to onResponse for a
 * 2xx status, otherwise an exception to onError (ResponeseCodeException for any other status).
 */
public class RequestCall {

    /**
     * Builders set no request id, so every callback receives 0.
     */
    private static final int DEFAULT_ID = 0;

    private final OkHttpRequest okHttpRequest;

    public RequestCall(OkHttpRequest okHttpRequest) {
        this.okHttpRequest = okHttpRequest;
    }

    /**
     * Runs the request asynchronously. Exactly one callback method is called, always on the main
     * thread. A request that cannot be built (bad URL or header, null content) and a
     * RuntimeException thrown by an interceptor also end in onError, so they reach the caller
     * instead of killing a worker thread; in that case the Call passed on may be null.
     */
    public void execute(final StringCallback callback) {
        final Call call;
        final OkHttpClient client;
        try {
            client = OkHttpUtils.getOkHttpClient();
            call = client.newCall(okHttpRequest.generateRequest());
        } catch (RuntimeException e) {
            sendError(null, e, callback);
            return;
        }
        // The call runs synchronously on OkHttp's own worker pool. Call.enqueue would let a
        // RuntimeException from an interceptor escape on the worker thread without a callback.
        client.dispatcher().executorService().execute(new Runnable() {
            @Override
            public void run() {
                runCall(call, callback);
            }
        });
    }

    private void runCall(Call call, StringCallback callback) {
        Response response = null;
        try {
            response = call.execute();
            if (call.isCanceled()) {
                sendError(call, new IOException("Canceled"), callback);
                return;
            }
            if (!response.isSuccessful()) {
                sendError(call, new ResponeseCodeException(response.code()), callback);
                return;
            }
            ResponseBody body = response.body();
            // The body is read here, off the main thread. A response without a body gives a null
            // string.
            String result = body == null ? null : body.string();
            sendResponse(result, callback);
        } catch (Exception e) {
            sendError(call, e, callback);
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }

    private static void sendResponse(final String result, final StringCallback callback) {
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(result, DEFAULT_ID);
            }
        });
    }

    private static void sendError(final Call call, final Exception e, final StringCallback callback) {
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, DEFAULT_ID);
            }
        });
    }

    /**
     * Looked up on each use rather than kept, so a reset main looper (as in tests) is picked up.
     */
    private static Handler mainHandler() {
        return new Handler(Looper.getMainLooper());
    }
}
