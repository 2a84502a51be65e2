/*
 * Times each OkHttp call passing through this interceptor and hands one NetworkRequestInfo per
 * call to a ProbeCallback. The record holds the URL, method, start timestamp, request body size
 * and optional task and request-id headers, then the protocol, receive timestamp, latency and
 * status once the call returns. For a successful response the whole body is read into memory to
 * measure its size, and a rebuilt response carrying those same bytes is returned in place of the
 * original. Both successful and unsuccessful responses reach the callback; a call whose proceed
 * step throws reports nothing.
 */
package com.fenletix.core.util.net.interceptor;

import android.text.TextUtils;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import com.fenletix.core.util.log.GSLogger;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NetworkInterceptor implements Interceptor {

    /**
     * May be null, in which case records are built but silently dropped by callbackData.
     */
    private ProbeCallback callback;

    public NetworkInterceptor(ProbeCallback callback) {
        this.callback = callback;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // 获取原始请求
        Request originalRequest = chain.request();
        // 记录请求开始时间
        long startTime = System.currentTimeMillis();

        NetworkRequestInfo info = new NetworkRequestInfo();
        // 请求url
        info.setUrl(originalRequest.url().toString());
        // 请求方法
        info.setMethod(originalRequest.method());
        // 请求时间
        info.setRequest_ts(String.valueOf(startTime));
        // 请求体大小
        info.setRequest_size(String.valueOf(calculateRequestBodySize(originalRequest)));
        // 任务信息，从请求头中读取
        try {
            // The three task headers are copied only when task_id is present and non-empty;
            // task_name is passed through unicodeToChinese, so a missing task_name is stored as
            // "".
            String taskId = originalRequest.header("task_id");
            if (!TextUtils.isEmpty(taskId)) {
                info.setTask_id(originalRequest.header("task_id"));
                info.setTask_name(unicodeToChinese(originalRequest.header("task_name")));
                info.setRecord_id(originalRequest.header("record_id"));
            }
            String requestID = originalRequest.header("X-Request-Id");
            if (!TextUtils.isEmpty(requestID)) {
                info.setRequestID(requestID);
            }

        } catch (Exception e) {
            // A failure while reading headers is only logged, and the request still goes ahead
            // with whatever fields were already set.
            GSLogger.coreD("get network probe task info exception, error=%s", e.getMessage());
        }
        try {
            // 执行被代理的请求
            Response response = chain.proceed(originalRequest);
            // 记录响应结束时间
            long endTime = System.currentTimeMillis();
            // 请求协议
            info.setProtocol(response.protocol().name());
            // 响应接受时间
            info.setReceived_ts(String.valueOf(endTime));
            // 计算请求时延
            long latency = endTime - startTime;
            // Wall-clock milliseconds, for example a start of 1000 and an end of 1250 give "250".
            info.setHttp_latency(String.valueOf(latency));
            // 响应码
            info.setHttp_status(String.valueOf(response.code()));
            // 检查请求是否成功
            if (response.isSuccessful()) {
                // 安全地获取响应体，避免重复读取
                ResponseBody responseBody = response.body();
                // Stays empty for a missing body, so the reported size is 0.
                byte[] responseBytes = new byte[0];

                // 读取完整的响应内容
                if (responseBody != null) {
                    // bytes() consumes the original body, so the response must be rebuilt with
                    // these bytes before it is returned.
                    responseBytes = responseBody.bytes();
                }
                // 响应体大小
                info.setResponse_size(String.valueOf(responseBytes.length));
                // 传递请求信息给回调
                callbackData(info);
                // 创建带有完整响应内容的 ResponseBody
                ResponseBody newResponseBody = ResponseBody.create(
                        responseBody != null ? responseBody.contentType() : null,
                        responseBytes
                );
                // 构建新的Response对象，包含完整的响应内容
                Response newResponse = response.newBuilder()
                        .body(newResponseBody)
                        .build();
                // 关闭原始响应以释放资源
                response.close();
                // The caller receives the rebuilt response, whose body is the in-memory copy
                // rather than the closed network stream.
                return newResponse;
            } else {
                // 请求失败，仍然传递信息给回调
                callbackData(info);
            }
            // Non-successful responses are returned untouched with their body unread, so
            // response_size is never set for them.
            return response;
        } catch (IOException e) {
            // IOExceptions keep their type for the caller; any other exception, checked or not, is
            // wrapped in a RuntimeException at the next catch.
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }



    /*
     将请求信息回调到外部
     */
    private void callbackData(NetworkRequestInfo netWorkRequestInfo) {
        if (callback != null) {
            callback.onDataCollected(netWorkRequestInfo);
        }
    }

    /**
     * 计算请求体大小（字节）
     */
    private long calculateRequestBodySize(Request request) {
        // A request with no body, such as a typical GET, counts as 0 bytes.
        if (request.body() == null) {
            return 0;
        }

        // The body is serialised into an okio Buffer only to count its bytes; a write failure also
        // reports 0.
        Buffer buffer = new Buffer();
        try {
            request.body().writeTo(buffer);
            return buffer.size();
        } catch (IOException e) {
            return 0;
        } finally {
            buffer.close();
        }
    }

    /**
     * 将 \\uXXXX 形式的转义序列转换为中文，如果报错则保持原样
     */
    public String unicodeToChinese(String Str) {
        // Null and empty input both become "", which is why a missing task_name header is stored
        // as an empty string.
        if (Str == null || Str.isEmpty()) {
            return "";
        }
        try {
            // Matches a literal backslash, 'u' and exactly four hex digits; text with no such
            // escape comes back unchanged.
            Pattern pattern = Pattern.compile("\\\\u([0-9a-fA-F]{4})");
            Matcher matcher = pattern.matcher(Str);
            StringBuffer sb = new StringBuffer();

            while (matcher.find()) {
                int unicodeValue = Integer.parseInt(matcher.group(1), 16);
                char character = (char) unicodeValue;
                // Quoted, so a decoded '$' or '\' is taken as itself, not as a group reference.
                matcher.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf(character)));
            }
            matcher.appendTail(sb);
            return sb.toString();
        } catch (Exception e) {
            // 出错时保持原样
            return Str;
        }
    }
}
