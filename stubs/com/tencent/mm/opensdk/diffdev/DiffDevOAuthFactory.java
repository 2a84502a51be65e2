// Stand-in for com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory of the WeChat OpenSDK
// (com.tencent.mm.opensdk:wechat-sdk-android, an aar). WeChat's QR-code service can't be reached
// here, so every sign-in it starts ends, on the main thread, with WechatAuth_Err_Cancel and no
// code; detach() before that stops the answer.
package com.tencent.mm.opensdk.diffdev;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class DiffDevOAuthFactory {

    private static IDiffDevOAuth instance;

    private DiffDevOAuthFactory() {
    }

    public static synchronized IDiffDevOAuth getDiffDevOAuth() {
        if (instance == null) {
            instance = new NoServiceOAuth();
        }
        return instance;
    }

    /**
     * QR-code sign-in without WeChat's QR service: no QR code is ever got.
     */
    private static final class NoServiceOAuth implements IDiffDevOAuth {

        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private final List<OAuthListener> listeners = new ArrayList<>();
        private Runnable pending;

        @Override
        public synchronized boolean auth(String appId, String scope, String noncestr, String timestamp,
                                         String signature, OAuthListener listener) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
            if (pending != null) {
                mainHandler.removeCallbacks(pending);
            }
            pending = new Runnable() {
                @Override
                public void run() {
                    List<OAuthListener> targets;
                    synchronized (NoServiceOAuth.this) {
                        if (pending != this) {
                            return;
                        }
                        pending = null;
                        targets = new ArrayList<>(listeners);
                    }
                    for (OAuthListener target : targets) {
                        target.onAuthFinish(OAuthErrCode.WechatAuth_Err_Cancel, null);
                    }
                }
            };
            mainHandler.post(pending);
            return true;
        }

        @Override
        public synchronized void removeAllListeners() {
            listeners.clear();
        }

        @Override
        public synchronized boolean detach() {
            if (pending != null) {
                mainHandler.removeCallbacks(pending);
                pending = null;
            }
            return true;
        }
    }
}
