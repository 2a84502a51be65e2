package com.gs.sdk.plugin.api;

import com.gs.sdk.IPlugin;
import com.gs.sdk.params.ActionParams;

import java.util.Map;

/**
 * Behaviour-event plugin (type 11). isTest marks events sent from a test build.
 */
public interface IAction extends IPlugin {

    void register(boolean isTest, ActionParams.User user);

    void login(boolean isTest, ActionParams.User user);

    void createRole(boolean isTest, ActionParams.Role role);

    void enterGame(boolean isTest, ActionParams.Role role);

    void levelUp(boolean isTest, ActionParams.Role role);

    void purchase(boolean isTest, ActionParams.Role role, ActionParams.Product product);

    void buy(boolean isTest, ActionParams.Role role, ActionParams.Buy buy);

    void task(boolean isTest, ActionParams.Role role, ActionParams.Task task);

    void eventCustomer(boolean isTest, ActionParams data);

    void eventCrash(int messageId, String level, String message, String extra);

    /**
     * SDK flow event, such as group "account", name "event_login_gsapi"; map holds
     * $event_status and $event_resp.
     */
    void channelEvent(String eventType, String eventName, Map<String, Object> map);
}
