// Stand-in for the Cocos2d-x engine's Cocos2dxActivity (the engine can't be had here): an
// Activity with no GL view, whose "GL thread" is the main thread.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {

    private static Context sContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
    }

    public static Context getContext() {
        return sContext;
    }

    /** The engine runs this on its GL thread; here the main thread stands in for it. */
    public void runOnGLThread(Runnable runnable) {
        runOnUiThread(runnable);
    }
}
