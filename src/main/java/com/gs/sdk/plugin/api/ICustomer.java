package com.gs.sdk.plugin.api;

import com.gs.sdk.IPlugin;

/**
 * Customer service plugin (type 8).
 */
public interface ICustomer extends IPlugin {

    void openService();

    void openService(String serviceParams);
}
