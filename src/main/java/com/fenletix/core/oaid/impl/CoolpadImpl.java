/*
 * Reads the OAID from the Coolpad device-ID support package on devices that ship it. support()
 * checks whether that package is installed. getOaid() defers to the base class, then binds to the
 * package's DeviceIdService through an explicit component and lets the RemoteCaller fetch the ID.
 * Unlike the other binder-based lookups here, the remote getOAID is given the calling app's
 * package name.
 */
package com.fenletix.core.oaid.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.os.RemoteException;

import com.fenletix.core.oaid.aidl.IDeviceIdManager;
import com.fenletix.core.oaid.common.OAIDLog;
import com.fenletix.core.oaid.common.OAIDService;
import com.fenletix.core.oaid.common.OaidImpl;

/**
 * Coolpad
 */
public class CoolpadImpl extends OaidImpl {

    private static final class InstanceHolder {
        private static final CoolpadImpl instance = new CoolpadImpl();
    }

    public static CoolpadImpl getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    public boolean support(Context context) {
        if (context == null) {
            return false;
        }

        try {
            PackageInfo info = context.getPackageManager().getPackageInfo("com.coolpad.deviceidsupport", 0);
            return (info != null);
        } catch (Exception e) {
            OAIDLog.print(e);
        }
        return false;
    }

    @Override
    public boolean getOaid(final Context context) {
        if (super.getOaid(context)) return true;

        if (context == null) {
            onCompleted("");
            return false;
        }

        Intent intent = new Intent();
        // The class name is split by string concatenation; the joined value is
        // com.coolpad.deviceidsupport.DeviceIdService.
        intent.setComponent(new ComponentName("com.coolpad.deviceidsupport", "com.coolpad.deviceidsupport" +
                ".DeviceIdService"));

        OAIDService.bind(context, this, intent, new OAIDService.RemoteCaller() {
            @Override
            public String callRemoteInterface(IBinder iBinder) throws RuntimeException, RemoteException {
                IDeviceIdManager deviceIdManager = IDeviceIdManager.Stub.asInterface(iBinder);
                // A null interface is turned into an exception rather than dereferenced, so the
                // failure goes back through OAIDService.
                if (deviceIdManager == null) {
                    throw new RuntimeException("IDeviceIdManager is null");
                }
                // The anonymous class reads the final context parameter to send this app's package
                // name with the request.
                return deviceIdManager.getOAID(context.getPackageName());
            }
        });

        // False comes back immediately after binding starts; the ID itself is not returned here.
        return false;
    }

    @Override
    public String getName() {
        return "Coolpad";
    }
}
