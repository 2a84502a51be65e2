/*
 * Reads the OAID on Coosea (Prize) ROMs through two extra KeyguardManager methods. support calls
 * isSupported synchronously. getOaid, once the base class check passes, queues a reflective
 * obtainOaid call on the shared single-thread pool and reports the id, or "", through onCompleted.
 * The instance is a lazily created singleton that keeps an application context for calls that pass
 * a null context.
 */
package com.fenletix.core.oaid.impl;

import android.app.KeyguardManager;
import android.content.Context;

import com.fenletix.core.oaid.common.OAIDLog;
import com.fenletix.core.oaid.common.OaidImpl;
import com.fenletix.core.oaid.common.ThreadUtils;

/**
 * Coosea (Prize): the ROM adds isSupported() and obtainOaid() to KeyguardManager; both are called
 * through reflection.
 */
public class CooseaImpl extends OaidImpl {

    /**
     * volatile lets the double-checked creation in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile CooseaImpl instance;

    private final Context appContext;

    private CooseaImpl(Context context) {
        // Only the application context is stored, so the singleton does not keep the caller's
        // context itself.
        this.appContext = context == null ? null : context.getApplicationContext();
    }

    /**
     * The context of the first call is kept and used when a later call passes none.
     */
    public static CooseaImpl getInstance(Context context) {
        if (instance == null) {
            synchronized (CooseaImpl.class) {
                if (instance == null) {
                    instance = new CooseaImpl(context);
                }
            }
        }
        return instance;
    }

    @Override
    public boolean support(Context context) {
        try {
            KeyguardManager keyguardManager = keyguardManager(context);
            // Boolean.TRUE.equals treats a null or non-Boolean result as unsupported instead of
            // throwing on unboxing.
            return keyguardManager != null && Boolean.TRUE.equals(
                    keyguardManager.getClass().getDeclaredMethod("isSupported").invoke(keyguardManager));
        } catch (Throwable e) {
            OAIDLog.print(e);
        }
        return false;
    }

    @Override
    public boolean getOaid(final Context context) {
        // A true result from the base class ends the lookup here, before any read is queued.
        if (super.getOaid(context)) return true;

        // The read runs on the shared single-thread pool; the ID arrives via onCompleted.
        ThreadUtils.getSinglePool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    KeyguardManager keyguardManager = keyguardManager(context);
                    if (keyguardManager == null) {
                        throw new RuntimeException("KeyguardManager is null");
                    }
                    String oaid = (String) keyguardManager.getClass().getDeclaredMethod("obtainOaid")
                            .invoke(keyguardManager);
                    OAIDLog.print("OAID read success: " + OAIDLog.maskId(oaid));
                    onCompleted(oaid == null ? "" : oaid);
                } catch (Throwable e) {
                    OAIDLog.print(e);
                    onCompleted("");
                }
            }
        });

        // Returns before the task runs; the result reaches the caller only through onCompleted.
        return false;
    }

    private KeyguardManager keyguardManager(Context context) {
        // The call's own context is preferred and the stored application context is the fallback.
        // If both are null the result is null, which support reports as false and getOaid
        // completes as "".
        Context ctx = context != null ? context : appContext;
        return ctx == null ? null : (KeyguardManager) ctx.getSystemService(Context.KEYGUARD_SERVICE);
    }

    @Override
    public String getName() {
        return "Coosea";
    }
}
