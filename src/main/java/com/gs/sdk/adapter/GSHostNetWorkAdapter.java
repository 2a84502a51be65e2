/*
 * Sends the host SDK's HTTP requests through the OkHttpUtils builders and reports each result to
 * the caller's Handler as a Message: what 0 with the response string on success, what 1 with an
 * error text on failure. Every implemented request method first merges the map from FENLETIX
 * getOneID into the headers. postRequest and getRequest send params as string form or query
 * fields. postContentRequest and postContentJsonRequest send a JSON body built by
 * RequestCryptoUtils.buildJsonBody. getContentRequest, checkRequest and delayInitSDK do nothing,
 * and isSupportMethod accepts every feature name.
 */
package com.gs.sdk.adapter;

import android.os.Handler;
import android.os.Message;

import com.gs.sdk.FENLETIX;
import com.gs.sdk.net.OkHttpUtils;
import com.gs.sdk.net.RequestCryptoUtils;
import com.gs.sdk.net.builder.GetBuilder;
import com.gs.sdk.net.builder.PostFormBuilder;
import com.gs.sdk.net.callback.StringCallback;
import com.gs.sdk.net.constants.MediaTypeConstant;
import okhttp3.Call;
import com.gs.sdk.plugin.api.IHostNetWork;
import com.gs.sdk.utils.LogUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 网络基类
 */
public abstract class GSHostNetWorkAdapter implements IHostNetWork {

    @Override
    public void postRequest(String url, Map<String, Object> params, Map<String, Object> headerMaps, final Handler requestHandle) {
        // A null or empty header map is replaced by a fresh HashMap, so the one-id entries still
        // have somewhere to go. A non-empty caller map is written into in place, so the caller
        // sees the added keys afterwards.
        if (headerMaps == null || headerMaps.isEmpty()) {
            headerMaps = new HashMap<String, Object>();
        }
        Map<String, String> strMap = FENLETIX.getInstance().getOneID();
        LogUtils.dF("[net] postRequest oneid: %s", LogUtils.secureJson(strMap));
        // One-id entries overwrite any caller header with the same key. Each value is turned into
        // text with "" + value, so a null value is sent as the string "null".
        for (Iterator<String> iterator = strMap.keySet().iterator(); iterator.hasNext(); ) {
            String next = iterator.next();
            headerMaps.put(next, "" + strMap.get(next));
        }
        PostFormBuilder postFormBuilder = OkHttpUtils
                .post()
                .url(url);

        // Unlike headerMaps, params is not null-checked; a null params map fails inside
        // object2string when it reads keySet.
        postFormBuilder.params(object2string(params)).headers(object2string(headerMaps)).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // what 1 carries the exception's message text, which can itself be null.
                Message message = new Message();
                message.obj = e.getMessage();
                message.what = 1;
                requestHandle.sendMessage(message);
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.dF("[net] postRequest response: %s", LogUtils.secureJson(response));
                // A null body is reported as a failure with a fixed message, so the handler never
                // gets what 0 with a null obj from this method.
                if (response == null) {
                    Message message = new Message();
                    message.obj = "Network request failed！";
                    message.what = 1;
                    requestHandle.sendMessage(message);
                } else {
                    Message message = new Message();
                    message.obj = response;
                    message.what = 0;
                    requestHandle.sendMessage(message);
                }
            }
        });
    }

    @Override
    public void getRequest(String url, Map<String, Object> params, Map<String, Object> headerMaps, final Handler requestHandle) {
        if (headerMaps == null || headerMaps.isEmpty()) {
            headerMaps = new HashMap<String, Object>();
        }
        Map<String, String> strMap = FENLETIX.getInstance().getOneID();
        LogUtils.dF("[net] getRequest oneid: %s", LogUtils.secureJson(strMap));
        for (Iterator<String> iterator = strMap.keySet().iterator(); iterator.hasNext(); ) {
            String next = iterator.next();
            headerMaps.put(next, "" + strMap.get(next));
        }

        GetBuilder builder = OkHttpUtils
                .get()
                .url(url);
        builder.params(object2string(params)).headers(object2string(headerMaps)).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Message message = new Message();
                message.obj = e.getMessage();
                message.what = 1;
                requestHandle.sendMessage(message);
            }

            @Override
            public void onResponse(String response, int id) {
                // Unlike postRequest, the GET path has no null check and forwards the body with
                // what 0 even when it is null.
                Message message = new Message();
                message.obj = response;
                message.what = 0;
                requestHandle.sendMessage(message);
            }
        });
    }

    @Override
    public void postContentRequest(String url, Map<String, Object> params, Map<String, Object> headerMaps, final Handler requestHandle) {
        if (headerMaps == null || headerMaps.isEmpty()) {
            headerMaps = new HashMap<String, Object>();
        }
        Map<String, String> strMap = FENLETIX.getInstance().getOneID();
        for (Iterator<String> iterator = strMap.keySet().iterator(); iterator.hasNext(); ) {
            String next = iterator.next();
            headerMaps.put(next, "" + strMap.get(next));
        }
        // params is serialised to JSON and sent as the raw request body with the JSON media type,
        // so it does not pass through object2string. It is logged only through encryptSensitive.
        String json2string = RequestCryptoUtils.buildJsonBody(params);
        LogUtils.dF("[net] FENLETIX request params: %s", LogUtils.encryptSensitive(json2string));
        OkHttpUtils.postString()
                .mediaType(MediaTypeConstant.MEDIA_TYPE_JSON)
                .url(url)
                .content(json2string)
                .headers(object2string(headerMaps))
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Message message = new Message();
                message.obj = e.getMessage();
                message.what = 1;
                requestHandle.sendMessage(message);
            }

            @Override
            public void onResponse(String response, int id) {
                Message message = new Message();
                message.obj = response;
                message.what = 0;
                requestHandle.sendMessage(message);
            }
        });
    }

    /**
     * Sends nothing, so a handler passed here never receives a message.
     */
    @Override
    public void getContentRequest(String url, Map<String, Object> params, Map<String, Object> headerMaps, Handler requestHandle) {

    }

    @Override
    public void postContentJsonRequest(String url, String params, Map<String, Object> headerMaps, final Handler requestHandle) {

        if (headerMaps == null || headerMaps.isEmpty()) {

            headerMaps = new HashMap<String, Object>();

        }

        Map<String, String> strMap =  FENLETIX.getInstance().getOneID();
        for (String key : strMap.keySet()) {

            // String.valueOf gives the same text as "" + value in the other methods, including
            // "null" for a null value.
            headerMaps.put(key, String.valueOf(strMap.get(key)));
        }

        LogUtils.dF("[net] FENLETIX request url: %s",url);
        // params arrives here already as a String, and buildJsonBody is applied to it just as to
        // the map in postContentRequest.
        String jsonBody = RequestCryptoUtils.buildJsonBody(params);
        LogUtils.dF("[net] FENLETIX request body: %s", LogUtils.encryptSensitive(jsonBody));
        LogUtils.dF("[net] FENLETIX request headers: %s",  LogUtils.secureJson(headerMaps));

        OkHttpUtils.postString()
                .mediaType(MediaTypeConstant.MEDIA_TYPE_JSON)
                .url(url)
                .content(jsonBody)
                .headers(object2string(headerMaps))
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

                // The failure is logged through FENLETIX printErrorInfo before the handler is
                // told, and only the exception message reaches the handler.
                LogUtils.dF("[net] FENLETIX request failed: %s",FENLETIX.getInstance().printErrorInfo(e));

                Message message = new Message();
                message.obj = e.getMessage();
                message.what = 1;
                requestHandle.sendMessage(message);

            }

            @Override
            public void onResponse(String response, int id) {

                LogUtils.dF("[net] FENLETIX request success: %s", LogUtils.encryptSensitive(response));

                // Same null mapping as postRequest: a null body becomes what 1 with the fixed
                // failure text.
                if (response == null) {
                    Message message = new Message();
                    message.obj = "Network request failed！";
                    message.what = 1;
                    requestHandle.sendMessage(message);
                } else {
                    Message message = new Message();
                    message.obj = response;
                    message.what = 0;
                    requestHandle.sendMessage(message);
                }

            }
        });
    }


    @Override
    public void checkRequest(String url) {

    }

    @Override
    public void delayInitSDK() {

    }

    @Override
    public boolean isSupportMethod(String featureMethod) {

        // Returns true for any name, including null, so callers cannot use this to find the no-op
        // methods above.
        return true;
    }

    /************************************************* 工具 *********************************************/

    protected Map<String, String> object2string(Map<String, Object> param) {
        // Builds a new map and leaves the input unchanged. Each value goes through String.valueOf,
        // so {amount: 5, flag: null} becomes {amount: "5", flag: "null"}. A null input map throws
        // when keySet is read.
        Map<String, String> stringParam = new HashMap<String, String>();
        for (Iterator<String> iterator = param.keySet().iterator(); iterator.hasNext(); ) {
            String next = iterator.next();
            stringParam.put(next, String.valueOf(param.get(next)));
        }
        return stringParam;
    }

}
