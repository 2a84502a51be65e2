package com.fenletix.core.oaid.impl;

import android.content.Context;

import com.fenletix.core.oaid.OaidCallback;
import com.fenletix.core.oaid.Oaid_251_Helper;
import com.fenletix.core.oaid.common.OAIDLog;
import com.fenletix.core.oaid.common.OaidImpl;

import dalvik.system.BaseDexClassLoader;

/**
 * mdid sdk version 2.x: an OaidImpl over Oaid_251_Helper, usable only when the app ships the
 * SDK's native library (libmsaoaidsec.so).
 */
public class Msa_2_5_1_helper extends OaidImpl {

    private static final class InstanceHolder {
        private static final Msa_2_5_1_helper instance = new Msa_2_5_1_helper();
    }

    public static Msa_2_5_1_helper getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * True when the app's class loader can find libmsaoaidsec.so, extracted or inside the APK.
     */
    public boolean isSoInMyApp() {
        try {
            ClassLoader loader = Msa_2_5_1_helper.class.getClassLoader();
            return loader instanceof BaseDexClassLoader
                    && ((BaseDexClassLoader) loader).findLibrary("msaoaidsec") != null;
        } catch (Throwable e) {
            return false;
        }
    }

    @Override
    public boolean support(Context context) {
        return context != null && isSoInMyApp();
    }

    @Override
    public boolean getOaid(Context context) {
        if (super.getOaid(context)) return true;

        if (context == null) {
            onCompleted("");
            return false;
        }

        // Oaid_251_Helper ends in onSuccess (an empty OAID when the device is unsupported) or onFailed.
        try {
            Oaid_251_Helper.getInstance().getDeviceIds(context, new OaidCallback() {
                @Override
                public void onSuccess(String oaid, String vaid, String aaid) {
                    onCompleted(oaid == null ? "" : oaid);
                }

                @Override
                public void onFailed() {
                    onCompleted("");
                }
            });
        } catch (Throwable e) {
            OAIDLog.print(e);
            onCompleted("");
        }
        return false;
    }

    @Override
    public String getName() {
        return "MdidSdk_2.5.1";
    }
}
