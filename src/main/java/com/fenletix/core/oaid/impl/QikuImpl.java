/*
 * Reads the OAID on Qiku / 360 OS devices by binding the com.qiku.id service through OAIDService.
 * On connect it sends transaction FIRST_CALL_TRANSACTION + 2 with the IOAIDInterface descriptor.
 * support only checks that the package is installed. getOaid runs the base class check, completes
 * with "" when the context is null, and otherwise leaves the result to the service connection.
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
 * Qiku / 360 OS: the com.qiku.id service.
 */
public class QikuImpl extends OaidImpl {

    private static final String SERVICE_PACKAGE = "com.qiku.id";
    private static final String DESCRIPTOR = "com.qiku.id.IOAIDInterface";
    // Service order: isSupported, getUDID, getOAID, ...
    private static final int TRANSACTION_getOAID = IBinder.FIRST_CALL_TRANSACTION + 2;

    private static final class InstanceHolder {
        private static final QikuImpl instance = new QikuImpl();
    }

    public static QikuImpl getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Supported when the id service package is installed.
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
            // Completing with "" makes this path end in onCompleted, like the bind path.
            onCompleted("");
            return false;
        }

        Intent intent = new Intent("qiku.service.action.id");
        // setPackage makes the intent explicit for bindService and keeps the action from resolving
        // to a service in another package.
        intent.setPackage(SERVICE_PACKAGE);
        // The ID arrives later through OAIDService. This method returns false.
        OAIDService.bind(context, this, intent, new OAIDService.RemoteCaller() {
            @Override
            public String callRemoteInterface(IBinder iBinder) throws RuntimeException, RemoteException {
                if (iBinder == null) {
                    // Throwing lets OAIDService log the error and complete with "".
                    throw new RuntimeException("IOAIDInterface is null");
                }
                return OAIDService.transactString(iBinder, DESCRIPTOR, TRANSACTION_getOAID);
            }
        });

        // Returns before any id is known; the result reaches callers only through onCompleted.
        return false;
    }

    @Override
    public String getName() {
        return "Qiku";
    }
}
