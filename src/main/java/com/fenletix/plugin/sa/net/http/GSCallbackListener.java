/*
 * Moves a CallBackListener call, which may arrive on any thread, onto the Android main thread by
 * posting a Runnable to a main-looper Handler, and there forwards the same event id to the wrapped
 * IGSDataTransformListener. A null wrapped listener turns both callbacks into no-ops.
 */
package com.fenletix.plugin.sa.net.http;

import android.os.Handler;
import android.os.Looper;

/**
 * 主线程回调接口
 */
public class GSCallbackListener<T> implements CallBackListener {

    private final IGSDataTransformListener gsDataTransformListener;
    /**
     * Bound to the main looper, so posted callbacks run on the UI thread whichever thread builds
     * or calls this object.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public GSCallbackListener(IGSDataTransformListener gsDataTransformListener) {
        this.gsDataTransformListener = gsDataTransformListener;
    }


    @Override
    public void onSuccess(final String eventId) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked inside the Runnable, at delivery time; eventId is captured as a final
                // parameter.
                if (gsDataTransformListener != null) {
                    gsDataTransformListener.onSuccess(eventId);
                }
            }
        });

    }

    @Override
    public void onFailure(final String eventId) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                if (gsDataTransformListener != null) {
                    gsDataTransformListener.onFailure(eventId);
                }
            }
        });
    }
}
