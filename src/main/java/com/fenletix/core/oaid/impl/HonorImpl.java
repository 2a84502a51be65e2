/*
 * Gets the OAID on Honor devices through the hihonor AdvertisingIdClient rather than through a
 * service binding done here. support() delegates to isAdvertisingIdAvailable. getOaid() posts the
 * lookup to ThreadUtils' single pool and returns false at once, so the client call runs off the
 * caller's thread. Its result comes back only through onCompleted.
 */
package com.fenletix.core.oaid.impl;

import android.content.Context;

import com.fenletix.core.oaid.common.OAIDLog;
import com.fenletix.core.oaid.common.OaidImpl;
import com.fenletix.core.oaid.common.ThreadUtils;
import com.fenletix.core.oaid.hihonor.AdvertisingIdClient;

/**
 * Honor
 */
public class HonorImpl extends OaidImpl {

    private static final class InstanceHolder {
        private static final HonorImpl instance = new HonorImpl();
    }

    public static HonorImpl getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    public boolean support(Context context) {
        if (context == null) {
            return false;
        }

        return com.fenletix.core.oaid.hihonor.AdvertisingIdClient.isAdvertisingIdAvailable(context);
    }

    @Override
    public boolean getOaid(final Context context) {
        if (super.getOaid(context)) return true;

        long startTime = System.nanoTime();
        // A null context completes with an empty ID before any work is queued.
        if (context == null) {
            onCompleted("");
            return false;
        }

        // context is final so this Runnable can pass it to runOnSubThread on the pool thread.
        ThreadUtils.getSinglePool().execute(new Runnable() {
            @Override
            public void run() {
                runOnSubThread(context);
            }
        });

        return false;
    }

    /**
     * Each path ends in onCompleted: a null info, a limited ID or any exception each complete with
     * an empty string, so listeners are not left waiting.
     */
    private void runOnSubThread(Context context) {
        try {
            AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            if (idInfo == null) {
                onCompleted("");
                return;
            }

            // A limited ID is withheld and reported as empty, even when one is present.
            if (idInfo.isLimit) {
                onCompleted("");
                return;
            }

            onCompleted(idInfo.id);
        } catch (Exception e) {

            OAIDLog.print(e);
            onCompleted("");
        }
    }

    @Override
    public String getName() {
        return "Honor";
    }
}
