package com.fenletix.web;

/**
 * Receives the result of an in-app web page when its BridgeActivity closes.
 */
public interface IWebCallback {

    /**
     * @param result JSON object string {"url": the last page URL shown}
     */
    void onResult(String result);
}
