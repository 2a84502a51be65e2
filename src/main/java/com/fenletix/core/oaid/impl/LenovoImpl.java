/*
 * Reads the OAID on Lenovo devices from the com.zui.deviceidservice package by binding to its
 * DeviceidService. support() checks that the package is installed. getOaid() defers to the base
 * class, then binds with an explicit class name. The RemoteCaller converts the binder to
 * IDeviceidInterface, requires isSupport to be true, and returns getOAID; every failure is thrown
 * rather than completed here.
 */
package com.fenletix.core.oaid.impl;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.os.RemoteException;

import com.fenletix.core.oaid.aidl.IDeviceidInterface;
import com.fenletix.core.oaid.common.OAIDLog;
import com.fenletix.core.oaid.common.OAIDService;
import com.fenletix.core.oaid.common.OaidImpl;

/**
 * Lenovo
 */
public class LenovoImpl extends OaidImpl {

    private static final class InstanceHolder {
        private static final LenovoImpl instance = new LenovoImpl();
    }

    public static LenovoImpl getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    public boolean support(Context context) {
        if (context == null) {
            return false;
        }

        try {
            // getPackageInfo throws when the package is missing, and the catch turns that into
            // false.
            PackageInfo info = context.getPackageManager().getPackageInfo("com.zui.deviceidservice", 0);
            return (info != null);
        } catch (Exception e) {
            OAIDLog.print(e);
        }
        return false;
    }

    @Override
    public boolean getOaid(Context context) {
        if (super.getOaid(context)) return true;

        // A null context completes with an empty ID, so the caller still gets an answer.
        if (context == null) {
            onCompleted("");
            return false;
        }

        Intent intent = new Intent();
        // setClassName with a package and a class name gives an explicit target, just as a
        // ComponentName would.
        intent.setClassName("com.zui.deviceidservice", "com.zui.deviceidservice.DeviceidService");
        OAIDService.bind(context, this, intent, new OAIDService.RemoteCaller() {

            @Override
            public String callRemoteInterface(IBinder iBinder) throws RuntimeException, RemoteException {
                IDeviceidInterface deviceidInterface = IDeviceidInterface.Stub.asInterface(iBinder);
                if (deviceidInterface == null) {
                    throw new RuntimeException("IDeviceidInterface is null");
                }

                // isSupport is asked first; a false answer is reported as an exception, so no ID
                // is read from a service that says it is unsupported.
                boolean isSupport = deviceidInterface.isSupport();
                if (!isSupport) {
                    throw new RuntimeException("IDeviceidInterface#isSupport return false");
                } else {
                    return deviceidInterface.getOAID();
                }
            }
        });

        // False is returned once binding has started; the ID is not returned from this method.
        return false;
    }

    @Override
    public String getName() {
        return "Lenovo";
    }
}
