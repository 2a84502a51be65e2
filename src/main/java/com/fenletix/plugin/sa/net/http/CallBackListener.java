/*
 * Callback contract that reports, by event id, whether one upload succeeded or failed.
 */
package com.fenletix.plugin.sa.net.http;

public interface CallBackListener {
    void onSuccess(String eventId);
    void onFailure(String eventId);
}
