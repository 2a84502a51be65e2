package com.gs.sdk.plugin.api;

/**
 * Anti-addiction plugin (type 18). updateAntiAddiction receives the login reply and must report
 * the method_login result itself (GSAntiAddiction does so only when no plugin is loaded).
 */
public interface IAntiAddiction {

    void initAntiAddiction();

    void updateAntiAddiction(String loginResult);

    void stopAntiAddiction(String userId);

    /**
     * Pay limit check after an order failed; receives the order error.
     */
    void payAntiAddiction(String error);
}
