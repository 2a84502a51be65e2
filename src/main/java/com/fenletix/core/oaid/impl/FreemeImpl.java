/*
 * Reads the OAID on Freeme devices from a service in the com.android.creator package. support()
 * checks that the package is installed. getOaid() defers to the base class, then binds by action
 * within that package. The RemoteCaller converts the binder to IdsSupplier and returns its
 * getOAID, throwing when the conversion yields null.
 */
package com.fenletix.core.oaid.impl;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.os.RemoteException;

import com.fenletix.core.oaid.aidl.IdsSupplier;
import com.fenletix.core.oaid.common.OAIDLog;
import com.fenletix.core.oaid.common.OAIDService;
import com.fenletix.core.oaid.common.OaidImpl;

/**
 * Freeme
 */
public class FreemeImpl extends OaidImpl {

    private static final class InstanceHolder {
        private static final FreemeImpl instance = new FreemeImpl();
    }

    public static FreemeImpl getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    public boolean support(Context context) {
        if (context == null) {
            return false;
        }

        try {
            PackageInfo info = context.getPackageManager().getPackageInfo("com.android.creator", 0);
            return (info != null);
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

        // This is an implicit intent narrowed with setPackage: the service is found by its action
        // inside the creator package, not by a class name.
        Intent intent = new Intent("android.service.action.msa");
        intent.setPackage("com.android.creator");
        OAIDService.bind(context, this, intent, new OAIDService.RemoteCaller() {
            @Override
            public String callRemoteInterface(IBinder iBinder) throws RuntimeException, RemoteException {
                IdsSupplier idsSupplier = IdsSupplier.Stub.asInterface(iBinder);
                // Null from asInterface becomes an exception instead of a null dereference.
                if (idsSupplier == null) {
                    throw new RuntimeException("IdsSupplier is null");
                } else {
                    return idsSupplier.getOAID();
                }
            }
        });

        // The method returns false whether or not the bind succeeds; the ID is not returned here.
        return false;
    }

    @Override
    public String getName() {
        return "Freeme";
    }
}
