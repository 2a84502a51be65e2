package com.gs.sdk.plugin.api;

import com.gs.sdk.IPlugin;

/**
 * Analytics plugin (type 5; several may be loaded). GSAnalytics sends each event to every one.
 */
public interface IAnalytics extends IPlugin {

    /**
     * Custom event; value is the JSON of the event's properties.
     */
    void event(String event, String value);

    void login();

    void login(String userId);

    void logout();

    void logout(String userId);

    void exitGame();

    void create();

    void create(String serverId);

    void levelUp(String level);

    void levelUp(String level, String serverId);

    void payStart(String price, String productName, String orderId, String serverId);

    void payStart(String price, String productName, String orderId, String serverId, String payType);

    void payFailed(String price, String productName, String orderId, String serverId);

    void payFailed(String price, String productName, String orderId, String serverId, String payType);

    void payComplete(String price, String productName, String orderId, String serverId);

    void payComplete(String price, String productName, String orderId, String serverId, String payType);

    void requestEvent();

    /**
     * Pre-event step, by step id.
     */
    void preEvent(String stepId);
}
