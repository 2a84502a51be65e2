package com.fenletix.core.oaid.impl;

import android.content.Context;

import com.fenletix.core.oaid.aidl.ZTEImpl;
import com.fenletix.core.oaid.common.OaidImpl;

/**
 * MSA system id service (com.mdid.msa, plus ZteDeviceIdentifyManager on API 30+), read through
 * aidl.ZTEImpl. Also the default source when no ROM matches.
 */
public class MsaImpl extends OaidImpl {

    private static final class InstanceHolder {
        private static final MsaImpl instance = new MsaImpl();
    }

    public static MsaImpl getInstance() {
        return InstanceHolder.instance;
    }

    protected MsaImpl() {
    }

    @Override
    public boolean support(Context context) {
        return context != null && ZTEImpl.getInstance().isSupport();
    }

    @Override
    public boolean getOaid(final Context context) {
        if (super.getOaid(context)) return true;

        if (context == null) {
            onCompleted("");
            return false;
        }

        // getRomOAID waits for the service binder and completes this impl itself. It gets its own
        // thread: the binder arrives on the main thread, and a service that never connects must
        // not hold up the shared pool.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ZTEImpl.getInstance().getRomOAID(context, MsaImpl.this);
            }
        }, "oaid-msa");
        thread.setDaemon(true);
        thread.start();
        return false;
    }

    @Override
    public String getName() {
        return "MSA";
    }
}
