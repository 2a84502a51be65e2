/*
 * Sends one JSON payload as a UTF-8 POST body over HttpURLConnection and reports the outcome to a
 * CallBackListener, keyed by the payload's own event_id. Callers set the URL, data and listener
 * and then call execute(), which writes the bytes that setData prepared, so setData must come
 * before execute. onSuccess is reached only when the status is 200 and the response JSON has a
 * result equal to 0; other statuses, bodies and exceptions are reported through onFailure. The
 * connect and read timeouts are chosen once, in the constructor, from isOverSea().
 */
package com.fenletix.plugin.sa.net.http;

import com.gs.sdk.FENLETIX;
import com.alibaba.fastjson.JSONObject;
import com.fenletix.core.util.log.GSLogger;
import com.fenletix.plugin.sa.utils.GSSafeLogger;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GSHttpRequest implements IHttpRequest {

    private static final String TAG = "FENLETIX-Tools-Network";

    private String url;
    private String data;
    private byte[] dataBytes;
    private int retryCount;
    private CallBackListener callBackListener;
    /**
     * Starts at 5000 ms; the constructor sets 8000 when isOverSea() is true. Used for both the
     * connect and the read timeout.
     */
    private int timeOut = 5000;
    /**
     * Held in a field so that execute's finally block can disconnect the connection opened in that
     * call.
     */
    private HttpURLConnection urlConnection;

    public GSHttpRequest() {
        // execute includes this value in its log line.
        retryCount = 1;
        if (isOverSea()) {
            this.timeOut = 8000;

        } else {
            this.timeOut = 5000;

        }
    }


    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Looks at characters 1 and 2 of the common app id: "02" gives true, while "01", any other
     * pair, a null id or an id shorter than 3 characters give false. Example: an id "A02x" yields
     * substring(1,3) = "02", so true and an 8000 ms timeout.
     */
    public boolean isOverSea() {
        String appId = FENLETIX.getInstance().getCommonAppId();
        if (appId != null && appId.length() >= 3) {
            String areaCode = appId.substring(1, 3);
            if ("01".equals(areaCode)) {
                return false;
            }
            return "02".equals(areaCode);
        } else {
            return false;
        }
    }

    @Override
    public void setData(String data) {
        this.data = data;
        putClipboard(data);
        try {
            // Encoded here once so execute can write the body directly; if this throws, the error
            // is only logged and dataBytes keeps its earlier value.
            dataBytes = data.getBytes("utf-8");
        } catch (Exception e) {
            GSLogger.d(TAG, FENLETIX.getInstance().printErrorInfo(new RuntimeException("数据转换异常")));
        }

    }

    @Override
    public void setListener(CallBackListener callBackListener) {
        this.callBackListener = callBackListener;
    }

    @Override
    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    private void putClipboard(String data){

    }


    @Override
    public void execute() {
        try {
            GSLogger.d(TAG, "第 " + retryCount+" 次，网络请求链接：" + url + "参数：" + data + "，超时时间：" + timeOut);
            // A malformed URL, a connect or read timeout, or a parse error from here on lands in
            // the catch below and is reported as a failure.
            URL THttpUrl = new URL(url);
            urlConnection = (HttpURLConnection) THttpUrl.openConnection();
            urlConnection.setConnectTimeout(timeOut);
            urlConnection.setUseCaches(false);
            urlConnection.setInstanceFollowRedirects(true);
            urlConnection.setReadTimeout(timeOut);
            urlConnection.setDoInput(true);
            // Output must be enabled before getOutputStream, or HttpURLConnection will not hand
            // out a request body stream.
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            urlConnection.connect();
            OutputStream os = urlConnection.getOutputStream();
            BufferedOutputStream bos = new BufferedOutputStream(os);
            bos.write(dataBytes);
            // Flushing pushes the buffered body onto the connection before the streams close, so
            // the whole body is sent before getResponseCode waits for the reply.
            bos.flush();
            os.close();
            bos.close();
            // Blocks until the server answers or the read timeout elapses; a timeout throws into
            // the catch.
            int lastCode = urlConnection.getResponseCode();
            if (lastCode == HttpURLConnection.HTTP_OK) {//写成功去读
                //将结果转成字符串去解析
                InputStream in = urlConnection.getInputStream();
                String responseStr = getContent(in);
                JSONObject resultJsonObject = JSONObject.parseObject(responseStr);
                // A 200 reply without a result key still counts as a failure. Example:
                // {"result":0} reaches onSuccess, while {"result":3} or {} reaches onFailure.
                if (resultJsonObject.containsKey("result")) {
                    int result = resultJsonObject.getInteger("result");
                    if (result == 0) {
                        // The event id is parsed from the request data, not the response, so the
                        // listener learns which payload this outcome belongs to.
                        callBackListener.onSuccess(getEventID(data));
                        GSSafeLogger.logCore("上传成功: " + responseStr);
                    } else {
                        GSSafeLogger.logCore("上传失败: " + responseStr);
                        callBackListener.onFailure(getEventID(data));
                    }
                }else{
                    GSSafeLogger.logCore("上传失败: " + responseStr);
                    callBackListener.onFailure(getEventID(data));
                }
            } else {
                GSSafeLogger.logCore("请求错误："+urlConnection.getResponseCode());
                callBackListener.onFailure(getEventID(data));
            }
        } catch (Exception e) {
            GSSafeLogger.logCore(FENLETIX.getInstance().printErrorInfo(e));
            callBackListener.onFailure(getEventID(data));
        } finally {
            // Runs on success and on failure alike so the connection is released.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * 从InputStream中读取数据，转换成字符串返回
     */
    private String getContent(InputStream inputStream) {
        // Reads line by line with the default charset and appends "\n" after each line, so a body
        // "{...}" comes back as "{...}\n", which the JSON parser treats as whitespace. A read
        // error keeps the lines read so far, and the finally block closes the stream in both
        // cases.
        String result = null;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));     //获取输入流
            StringBuilder response = new StringBuilder();      //按行读取，再拼接成总字符串
            String line;
            try {
                while ((line = reader.readLine()) != null) {    //循环读取内容到总字符串变量
                    response.append(line + "\n");
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    inputStream.close();        //关闭输入流
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            result = response.toString();   //将StringBuilder类型转成String类型
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;

    }

    /**
     * Parses the request JSON and returns its event_id value as a string; each callback path calls
     * this, so the payload is parsed again each time.
     */
    public String getEventID(String data){
        JSONObject jsonObject = JSONObject.parseObject(data);
        return jsonObject.getString("event_id");
    }


}
