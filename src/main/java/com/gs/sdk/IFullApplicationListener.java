package com.gs.sdk;

/**
 * Application proxy that also wants the second create call, made by FENLETIX.onAppCreateAll
 * after the activity lifecycle tracking is registered.
 */
public interface IFullApplicationListener extends IApplicationListener {

    void onProxyCreateAll();
}
