/*
 * Retries an OkHttp request whenever proceeding throws, recursing with a rising count until
 * maxRetry is reached, then proceeds once more without catching so the failure reaches the caller.
 */
package com.gs.sdk.net.interceptor;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import com.gs.sdk.utils.LogUtils;

import java.io.IOException;

public class RetryIntercepter implements Interceptor {
  public int maxRetry;

  public RetryIntercepter(int maxRetry) {
    this.maxRetry = maxRetry;
  }

  @Override
  public Response intercept(Chain chain) throws IOException {
    return retry(chain, 0);
  }

  private Response retry(Chain chain, int retryCount) throws IOException {
    Response response = null;
    Request request = chain.request();
    try {
      LogUtils.dF("[net] retry request, count=%d", retryCount);
      response = chain.proceed(request);
    }catch (Exception e){
      if (maxRetry > retryCount){
        return retry(chain, retryCount+1);
      }
    }
    // With maxRetry 2 and every call failing, the tries at counts 0, 1 and 2 are caught, and this
    // line makes a fourth, uncaught try.
    return  (response == null) ? chain.proceed(request): response;

  }
}
