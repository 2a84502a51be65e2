package com.gs.sdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * Application proxy listed in sdk_application_plugins.xml. FENLETIX creates each proxy by
 * reflection with its public no-argument constructor and forwards the Application lifecycle to it.
 */
public interface IApplicationListener {

    /**
     * Called from Application.onCreate, through FENLETIX.onAppCreate.
     */
    void onProxyCreate(Application application);

    /**
     * Called from Application.attachBaseContext, through FENLETIX.onAppAttachBaseContext.
     */
    void onProxyAttachBaseContext(Application application, Context base);

    void onProxyConfigurationChanged(Configuration newConfig);

    void onProxyTerminate();
}
