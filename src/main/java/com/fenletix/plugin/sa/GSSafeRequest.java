package com.fenletix.plugin.sa;

import com.gs.sdk.FENLETIX;
import com.alibaba.fastjson.JSONObject;
import com.fenletix.performance.uploader.PerformanceUploader;
import com.fenletix.plugin.sa.net.GSEventNet;
import com.fenletix.plugin.sa.net.OnNetResponseListener;
import com.fenletix.plugin.sa.net.ResponseBean;
import com.fenletix.plugin.sa.net.http.IGSDataTransformListener;

/**
 * Lazy singleton with double-checked locking. ENetHelper is volatile so other threads see a fully
 * constructed instance.
 */
public class GSSafeRequest {
    private static volatile GSSafeRequest ENetHelper;
    private static boolean isLoading = false; // 统一管理是否正在请求


    /**
     * 获取Net实例
     *
     * @return Net
     */
    public static GSSafeRequest create() {
        if (ENetHelper == null) {
            synchronized (GSSafeRequest.class) {
                if (ENetHelper == null) {
                    ENetHelper = new GSSafeRequest();
                }
            }
        }
        return ENetHelper;
    }

    /**
     * 构造方法
     */
    private GSSafeRequest() {

    }

    public void sendEvent(JSONObject param, OnNetResponseListener responseListener) {
        loadData(param, responseListener);
    }

    /**
     * The URL is the upload base URL followed directly by the app id, with no separator added.
     * isLoading is one flag shared by all requests, not a count. It goes true on each send and
     * false on whichever callback arrives.
     */
    public void loadData(JSONObject param, final OnNetResponseListener responseListener) {
        isLoading = true;
        GSEventNet.getInstance().sendSafeRequest(PerformanceUploader.getInstance().getSafeUploadBaseUrl() + FENLETIX.getInstance().getCommonAppId(), param, new IGSDataTransformListener<ResponseBean>() {
            @Override
            public void onSuccess(String s) {
                if (responseListener != null) {
                    responseListener.onPushSuccess(s);
                }
                isLoading = false;
            }

            @Override
            public void onFailure(String errString) {
                if (responseListener != null) {
                    // The listener receives the transport's string in the eventId parameter, not
                    // the payload's event_id.
                    responseListener.onPushFailed(errString);
                }
                isLoading = false;
            }
        });
    }

    public static boolean getIsLoading() {
        return isLoading;
    }
}
