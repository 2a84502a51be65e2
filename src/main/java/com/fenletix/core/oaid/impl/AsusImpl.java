/*
 * Reads the OAID on devices that carry the ASUS supplementary DID package, by binding to that
 * package's service and asking its remote interface for the ID. support() is an installed-package
 * check. getOaid() first defers to the base class, then builds an explicit intent and passes it,
 * with a RemoteCaller, to OAIDService.bind. The RemoteCaller turns the binder into
 * IDidAidlInterface, checks isSupport, and returns getOAID; failures are thrown as
 * RuntimeException rather than completed here.
 */
package com.fenletix.core.oaid.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.os.RemoteException;

import com.fenletix.core.oaid.aidl.IDidAidlInterface;
import com.fenletix.core.oaid.common.OAIDLog;
import com.fenletix.core.oaid.common.OAIDService;
import com.fenletix.core.oaid.common.OaidImpl;

/**
 * Asus
 */
public class AsusImpl extends OaidImpl {

    /**
     * Holder idiom: the single instance is created on the first getInstance call, and the JVM's
     * class initialization makes that creation thread-safe.
     */
    private static final class InstanceHolder {
        private static final AsusImpl instance = new AsusImpl();
    }

    public static AsusImpl getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    public boolean support(Context context) {
        if (context == null) {
            return false;
        }

        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, which the
            // catch turns into false; flags 0 asks for no extra data.
            PackageInfo info = context.getPackageManager().getPackageInfo("com.asus.msa.SupplementaryDID",
                    0);
            return (info != null);
        } catch (Exception e) {
            OAIDLog.print(e);
        }
        return false;
    }

    @Override
    public boolean getOaid(Context context) {
        if (super.getOaid(context)) return true;

        // A null context still completes, with an empty ID, so whoever waits on completion gets an
        // answer.
        if (context == null) {
            onCompleted("");
            return false;
        }

        Intent intent = new Intent("com.asus.msa.action.ACCESS_DID");
        ComponentName componentName = new ComponentName("com.asus.msa.SupplementaryDID",
                "com.asus.msa.SupplementaryDID.SupplementaryDIDService");

        intent.setComponent(componentName);
        OAIDService.bind(context, this, intent, new OAIDService.RemoteCaller() {

            @Override
            public String callRemoteInterface(IBinder iBinder) throws RuntimeException, RemoteException {
                IDidAidlInterface idiAidlInterface = IDidAidlInterface.Stub.asInterface(iBinder);
                // asInterface yields null for a null binder; throwing here reports the failure
                // instead of calling through null.
                if (idiAidlInterface == null) {
                    throw new RuntimeException("IDidAidlInterface is null");
                } else {
                    boolean isSupport = idiAidlInterface.isSupport();

                    if (!isSupport) {
                        throw new RuntimeException("IDidAidlInterface#isSupport return false");
                    } else {
                        return idiAidlInterface.getOAID();
                    }
                }
            }
        });

        // False is returned once the bind has been started, whatever its outcome; the ID is never
        // returned from this method.
        return false;
    }

    @Override
    public String getName() {
        return "ASUS";
    }
}
