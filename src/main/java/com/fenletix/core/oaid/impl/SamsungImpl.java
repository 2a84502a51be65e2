/*
 * Reads the OAID on Samsung devices from the device-id service. getOaid binds SERVICE_PACKAGE +
 * ".DeviceIdService" by explicit class name through OAIDService. On connect, the caller sends
 * FIRST_CALL_TRANSACTION with the IDeviceIdService descriptor and reads a String reply. support
 * only checks that the package is installed, and a null context completes with "".
 */
package com.fenletix.core.oaid.impl;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.fenletix.core.oaid.common.OAIDLog;
import com.fenletix.core.oaid.common.OAIDService;
import com.fenletix.core.oaid.common.OaidImpl;

/**
 * Samsung: the Samsung device-id service.
 */
public class SamsungImpl extends OaidImpl {

    private static final String SERVICE_PACKAGE = "com.samsung.android.deviceidservice";
    private static final String DESCRIPTOR = "com.samsung.android.deviceidservice.IDeviceIdService";
    /**
     * This is the first method of the service interface, so no offset is added.
     */
    private static final int TRANSACTION_getOAID = IBinder.FIRST_CALL_TRANSACTION;

    private static final class InstanceHolder {
        private static final SamsungImpl instance = new SamsungImpl();
    }

    public static SamsungImpl getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Supported when the device-id service package is installed.
     */
    @Override
    public boolean support(Context context) {
        if (context == null) {
            return false;
        }

        try {
            // A missing package makes getPackageInfo throw; the exception is logged and the result
            // is false.
            return context.getPackageManager().getPackageInfo(SERVICE_PACKAGE, 0) != null;
        } catch (Exception e) {
            OAIDLog.print(e);
        }
        return false;
    }

    @Override
    public boolean getOaid(Context context) {
        if (super.getOaid(context)) return true;

        if (context == null) {
            onCompleted("");
            return false;
        }

        Intent intent = new Intent();
        // The class name is built from the package, giving
        // com.samsung.android.deviceidservice.DeviceIdService; no action is set.
        intent.setClassName(SERVICE_PACKAGE, SERVICE_PACKAGE + ".DeviceIdService");
        // The ID arrives later through OAIDService. This method returns false.
        OAIDService.bind(context, this, intent, new OAIDService.RemoteCaller() {
            @Override
            public String callRemoteInterface(IBinder iBinder) throws RuntimeException, RemoteException {
                if (iBinder == null) {
                    // Throwing lets OAIDService log the error and complete with "".
                    throw new RuntimeException("IDeviceIdService is null");
                }
                return OAIDService.transactString(iBinder, DESCRIPTOR, TRANSACTION_getOAID);
            }
        });

        return false;
    }

    @Override
    public String getName() {
        return "Samsung";
    }
}
