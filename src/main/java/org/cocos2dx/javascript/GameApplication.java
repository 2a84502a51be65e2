/*
 * Passes each Application callback to the FENLETIX singleton after the framework's own step.
 * onCreate makes two SDK calls, onAppCreate and then onAppCreateAll, in that order.
 */
package org.cocos2dx.javascript;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.gs.sdk.FENLETIX;

/**
 * The game's Application: hands each step of its life to the SDK.
 */
public class GameApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, once the base context has been attached.
        FENLETIX.getInstance().onAppAttachBaseContext(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FENLETIX.getInstance().onAppCreate(this);
        FENLETIX.getInstance().onAppCreateAll(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        FENLETIX.getInstance().onAppConfigurationChanged(this, newConfig);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        FENLETIX.getInstance().onTerminate();
    }
}
