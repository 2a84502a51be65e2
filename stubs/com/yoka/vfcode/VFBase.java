// Stand-in for com.yoka.vfcode.VFBase of the Yoka slider-captcha SDK (an aar, not on Maven
// Central). The slider needs the captcha service, which can't be reached here, so no slider is
// shown: showVFBlockDialog answers onUserCancel on the main thread, unless dismissVFBlockDialog
// comes first.
package com.yoka.vfcode;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.yoka.vfcode.dialog.VFIResultsListener;

public class VFBase {

    private static final VFBase INSTANCE = new VFBase();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Runnable pending;

    private VFBase() {
    }

    public static VFBase getInstance() {
        return INSTANCE;
    }

    public synchronized void showVFBlockDialog(Activity activity, final VFIResultsListener listener) {
        dismissVFBlockDialog();
        pending = new Runnable() {
            @Override
            public void run() {
                synchronized (VFBase.this) {
                    if (pending != this) {
                        return;
                    }
                    pending = null;
                }
                listener.onUserCancel();
            }
        };
        mainHandler.post(pending);
    }

    /**
     * Closes the slider; a dialog closed this way gives no answer.
     */
    public synchronized void dismissVFBlockDialog() {
        if (pending != null) {
            mainHandler.removeCallbacks(pending);
            pending = null;
        }
    }
}
