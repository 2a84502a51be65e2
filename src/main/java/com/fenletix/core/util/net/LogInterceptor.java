package com.fenletix.core.util.net;

import com.fenletix.core.util.log.GSLogger;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Network interceptor of HttpService: logs each request and the status it got, with the URL
 * masked. The body is left unread.
 */
public class LogInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long start = System.nanoTime();
        GSLogger.coreD("http request, method=%s, url=%s", request.method(), GSLogger.mask(request.url().toString()));
        Response response = chain.proceed(request);
        GSLogger.coreD("http response, code=%s, url=%s, costMs=%s", response.code(),
                GSLogger.mask(request.url().toString()), (System.nanoTime() - start) / 1000000);
        return response;
    }
}
