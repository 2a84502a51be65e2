package com.fenletix.web;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

/**
 * In-app web pages: opens a URL in a BridgeActivity and reports the page's result to the one
 * IWebCallback when the page closes. The orientation and background colour set here apply to the
 * pages started after the call.
 */
public class GSWebModule {

    private static final String TAG = "GSWebModule";

    private static volatile GSWebModule instance;

    private volatile IWebCallback webCallback;
    private volatile boolean portrait;
    private volatile int backColor = Color.WHITE;

    private GSWebModule() {
    }

    public static GSWebModule getInstance() {
        if (instance == null) {
            synchronized (GSWebModule.class) {
                if (instance == null) {
                    instance = new GSWebModule();
                }
            }
        }
        return instance;
    }

    /**
     * Replaces the callback that receives every page's result.
     */
    public void setWebCallback(IWebCallback callback) {
        webCallback = callback;
    }

    IWebCallback getWebCallback() {
        return webCallback;
    }

    /**
     * true: pages open in portrait; false (the default): in landscape.
     */
    public void setPortrait(boolean portrait) {
        this.portrait = portrait;
    }

    /**
     * Background colour of the page and of its navigation bar (default white).
     */
    public void setBackColor(int color) {
        backColor = color;
    }

    /**
     * Opens url with navigation bar type type (see BridgeActivity) and no given title.
     */
    public void startWebWithTitle(Activity activity, String url, int type) {
        startWebWithTitle(activity, url, type, null);
    }

    /**
     * Opens url in a BridgeActivity started from activity. type chooses the navigation bar (see
     * BridgeActivity); title is shown in it when not empty. Nothing opens for a null activity or
     * an empty url.
     */
    public void startWebWithTitle(Activity activity, String url, int type, String title) {
        if (activity == null || TextUtils.isEmpty(url)) {
            Log.w(TAG, "web page not opened: " + (activity == null ? "no activity" : "empty url"));
            return;
        }
        Intent intent = new Intent(activity, BridgeActivity.class);
        intent.putExtra(BridgeActivity.EXTRA_URL, url);
        intent.putExtra(BridgeActivity.EXTRA_TYPE, type);
        intent.putExtra(BridgeActivity.EXTRA_TITLE, title);
        intent.putExtra(BridgeActivity.EXTRA_PORTRAIT, portrait);
        intent.putExtra(BridgeActivity.EXTRA_BACK_COLOR, backColor);
        activity.startActivity(intent);
    }
}
