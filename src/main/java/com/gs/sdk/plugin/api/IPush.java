package com.gs.sdk.plugin.api;

/**
 * Push plugin (type 10; several may be loaded). Each reports on method_push: 110/111 registerApns,
 * 112/113 sendLocalNotification, 114/115 cancelLocalNotification (success/failure).
 */
public interface IPush {

    void registerApns();

    void cancelLocalNotification();

    /**
     * @param notification the notification's content (JSON)
     */
    void sendLocalNotification(String notification);
}
