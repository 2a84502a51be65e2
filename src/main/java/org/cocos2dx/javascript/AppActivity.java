/*
 * Keeps a static handle to the running game activity, through which hideSplash reaches the splash
 * view from any thread. Every lifecycle callback, result, configuration change and touch is passed
 * on to the FENLETIX singleton. The framework handles each one first; touches are the exception
 * and go to the SDK first. exit and restartApp end the process outright, and restartApp first
 * launches the package's launcher screen in a cleared new task.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Process;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.gs.sdk.FENLETIX;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game screen. It shows the splash until the game's script hides it, and hands each step of
 * its life to the SDK.
 */
public class AppActivity extends Cocos2dxActivity {

    /**
     * Set in onCreate, and cleared in onDestroy only while it still points to this activity, so a
     * newer activity that has already replaced it keeps its handle.
     */
    private static AppActivity instance;

    private View splash;

    public static AppActivity getInstance() {
        return instance;
    }

    /** Removes the splash shown over the game while it loads. */
    public static void hideSplash() {
        // Read once into a local so the posted work still has its activity even if onDestroy
        // clears the field meanwhile; with no activity there is nothing to hide.
        final AppActivity activity = instance;
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Null once removed, so a second call does nothing.
                if (activity.splash != null) {
                    ((ViewGroup) activity.splash.getParent()).removeView(activity.splash);
                    activity.splash = null;
                }
            }
        });
    }

    /** Closes the game and ends its process. */
    public void exit() {
        finish();
        // Ending the process right after finish() means later callbacks such as onDestroy may
        // never run.
        Process.killProcess(Process.myPid());
    }

    /** Starts the game again from its launcher screen in a new process. */
    public void restartApp() {
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // The new task replaces the current one, so the launcher screen starts alone on a fresh
        // stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        // Must come after startActivity, since killing the process first would leave nothing to
        // start the launcher screen.
        exit();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        FENLETIX.getInstance().attachBaseContext(this, newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // Attached as the last child of the window's content frame, so it draws over the views
        // already in it.
        getLayoutInflater().inflate(R.layout.fenletix_splash, findViewById(android.R.id.content));
        splash = findViewById(R.id.fenletix_splash_img);
        FENLETIX.getInstance().onCreate();
    }

    @Override
    protected void onStart() {
        super.onStart();
        FENLETIX.getInstance().onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        FENLETIX.getInstance().onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        FENLETIX.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        FENLETIX.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        FENLETIX.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FENLETIX.getInstance().onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        FENLETIX.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FENLETIX.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        FENLETIX.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        FENLETIX.getInstance().onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        FENLETIX.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The SDK sees each touch first but cannot stop it, since the event always goes on to the
        // framework and its result is what is returned.
        FENLETIX.getInstance().dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
