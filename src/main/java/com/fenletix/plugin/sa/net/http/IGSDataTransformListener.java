/*
 * Receiver for upload results, identified by event id; GSCallbackListener calls it on the main
 * thread.
 */
package com.fenletix.plugin.sa.net.http;

//参数转换监听
public interface IGSDataTransformListener<T> {
    void onSuccess(String eventId);
    void onFailure( String eventId);
}
