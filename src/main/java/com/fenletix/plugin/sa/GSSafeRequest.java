package com.fenletix.plugin.sa;

import com.gs.sdk.FENLETIX;
import com.alibaba.fastjson.JSONObject;
import java.util.concurrent.atomic.AtomicInteger;
import com.fenletix.performance.uploader.PerformanceUploader;
import com.fenletix.plugin.sa.net.GSEventNet;
import com.fenletix.plugin.sa.net.OnNetResponseListener;
import com.fenletix.plugin.sa.net.ResponseBean;
import com.fenletix.plugin.sa.net.http.IGSDataTransformListener;

/**
 * Lazy singleton with double-checked locking. instance is volatile so other threads see a fully
 * constructed instance.
 */
public class GSSafeRequest {
    private static volatile GSSafeRequest instance;
    private static final AtomicInteger pendingCount = new AtomicInteger(0);


    /**
     * 获取Net实例
     *
     * @return Net
     */
    public static GSSafeRequest getInstance() {
        if (instance == null) {
            synchronized (GSSafeRequest.class) {
                if (instance == null) {
                    instance = new GSSafeRequest();
                }
            }
        }
        return instance;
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
     * Pending requests are counted across all callers; getIsLoading stays true until every sent
     * request has had its callback.
     */
    public void loadData(JSONObject param, final OnNetResponseListener responseListener) {
        pendingCount.incrementAndGet();
        GSEventNet.getInstance().sendSafeRequest(PerformanceUploader.getInstance().getSafeUploadBaseUrl() + FENLETIX.getInstance().getCommonAppId(), param, new IGSDataTransformListener<ResponseBean>() {
            @Override
            public void onSuccess(String s) {
                if (responseListener != null) {
                    responseListener.onPushSuccess(s);
                }
                pendingCount.decrementAndGet();
            }

            @Override
            public void onFailure(String errString) {
                if (responseListener != null) {
                    // The listener receives the transport's string in the eventId parameter, not
                    // the payload's event_id.
                    responseListener.onPushFailed(errString);
                }
                pendingCount.decrementAndGet();
            }
        });
    }

    public static boolean getIsLoading() {
        return pendingCount.get() > 0;
    }
}
