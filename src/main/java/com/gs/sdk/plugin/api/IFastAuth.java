package com.gs.sdk.plugin.api;

/**
 * Fast login plugin (type 16).
 */
public interface IFastAuth {

    void authFullWindow(String authParams);

    void authPopWindow(String authParams);
}
