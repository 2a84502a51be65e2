// Stand-in for com.tencent.tauth.Tencent of the QQ Connect SDK (open_sdk jar from Tencent, not on
// Maven Central). There is no QQ client here: a sign-in answers onError (QQ not installed) on the
// main thread and never opens QQ, so no activity result ever belongs to it.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class Tencent {

    /** Error code this stand-in gives for a sign-in that can't reach a QQ client. */
    private static final int ERROR_QQ_NOT_INSTALLED = -1;

    private final String appId;
    private String openId;
    private String accessToken;
    private String expiresIn;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        return login(activity, scope, listener, false);
    }

    /**
     * Answers listener.onError on the main thread and returns -1: QQ is not installed, and the
     * stand-in offers no QR-code or web sign-in either.
     */
    public int login(Activity activity, String scope, final IUiListener listener, boolean qrcode) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "QQ未安装",
                            "no QQ client for app " + appId));
                }
            });
        }
        return -1;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
    }

    /**
     * The stand-in never starts a QQ activity, so no result is its own: false, and the listener
     * is left alone.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data,
                                               IUiListener listener) {
        return false;
    }
}
