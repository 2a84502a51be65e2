/*
 * Reads the OAID on Xiaomi-family ROMs by reflection on a system class. support only checks that
 * the class loads. getOaid, unless the inherited getOaid already answers, builds an instance on
 * the shared single-thread pool, calls its getOAID(Context), and reports the value through
 * onCompleted, or an empty string on any failure. Once the read has gone to the pool, getOaid
 * returns false.
 */
package com.fenletix.core.oaid.impl;

import android.content.Context;

import com.fenletix.core.oaid.common.OAIDLog;
import com.fenletix.core.oaid.common.OaidImpl;
import com.fenletix.core.oaid.common.ThreadUtils;

import java.lang.reflect.Method;

/**
 * Xiaomi / MIUI / Black Shark: the system class com.android.id.impl.IdProviderImpl, called
 * through reflection.
 */
public class XiaomiImpl extends OaidImpl {

    /**
     * Class name loaded both by support and by the background read.
     */
    private static final String ID_PROVIDER = "com.android.id.impl.IdProviderImpl";

    private static final class InstanceHolder {
        private static final XiaomiImpl instance = new XiaomiImpl();
    }

    public static XiaomiImpl getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Supported when the ROM has the id provider class.
     */
    @Override
    public boolean support(Context context) {
        if (context == null) {
            return false;
        }

        // Throwable is caught so that a linkage error, not just ClassNotFoundException, also
        // counts as unsupported.
        try {
            Class.forName(ID_PROVIDER);
            return true;
        } catch (Throwable e) {
            OAIDLog.print(e);
        }
        return false;
    }

    @Override
    public boolean getOaid(final Context context) {
        // A true answer from the base class ends the lookup here, and no reflective call is made.
        if (super.getOaid(context)) return true;

        if (context == null) {
            onCompleted("");
            return false;
        }

        // The provider reads across processes, so it runs on the shared single-thread pool.
        ThreadUtils.getSinglePool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Class<?> clazz = Class.forName(ID_PROVIDER);
                    // Needs a no-argument constructor reachable without setAccessible; otherwise
                    // the exception lands in the catch and an empty id is reported.
                    Object provider = clazz.getDeclaredConstructor().newInstance();
                    // getMethod finds only public methods, so a non-public getOAID fails the
                    // lookup.
                    Method getOAID = clazz.getMethod("getOAID", Context.class);
                    // An exception thrown inside getOAID arrives wrapped in
                    // InvocationTargetException. A non-String result fails the cast. Both lead to
                    // the empty result.
                    String oaid = (String) getOAID.invoke(provider, context);
                    OAIDLog.print("OAID read success: " + OAIDLog.maskId(oaid));
                    onCompleted(oaid == null ? "" : oaid);
                } catch (Throwable e) {
                    OAIDLog.print(e);
                    onCompleted("");
                }
            }
        });

        // False here means the answer is pending on the pool, not that it failed.
        return false;
    }

    @Override
    public String getName() {
        return "Xiaomi";
    }
}
