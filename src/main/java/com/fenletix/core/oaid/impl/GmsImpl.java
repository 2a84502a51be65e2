/*
 * Fetches the Google advertising ID by binding to the Play services advertising-ID service.
 * support() tests only for the com.android.vending package, while getOaid() binds to
 * com.google.android.gms by action plus package. The RemoteCaller refuses to hand out the ID when
 * ad tracking is limited, by throwing, and otherwise returns getId().
 */
package com.fenletix.core.oaid.impl;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.os.RemoteException;

import com.fenletix.core.oaid.aidl.IAdvertisingIdService;
import com.fenletix.core.oaid.common.OAIDLog;
import com.fenletix.core.oaid.common.OAIDService;
import com.fenletix.core.oaid.common.OaidImpl;

public class GmsImpl extends OaidImpl {

    private static final class InstanceHolder {
        private static final GmsImpl instance = new GmsImpl();
    }

    public static GmsImpl getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    public boolean support(Context context) {
        if (context == null) {
            return false;
        }

        try {
            // A missing package makes getPackageInfo throw, and the catch below maps that to
            // false.
            PackageInfo info = context.getPackageManager().getPackageInfo("com.android.vending", 0);
            return (info != null);
        } catch (Exception e) {
            OAIDLog.print(e);
        }
        return false;
    }

    @Override
    public boolean getOaid(Context context) {
        if (super.getOaid(context)) return true;

        // A null context completes with an empty ID, so the caller is not left waiting.
        if (context == null) {
            onCompleted("");
            return false;
        }

        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");

        OAIDService.bind(context, this, intent, new OAIDService.RemoteCaller() {
            @Override
            public String callRemoteInterface(IBinder iBinder) throws RuntimeException, RemoteException {
                IAdvertisingIdService adInterface = IAdvertisingIdService.Stub.asInterface(iBinder);
                // The limit-tracking flag is read before the ID, so a user who opted out yields a
                // failure instead of their identifier.
                if (adInterface.isLimitAdTrackingEnabled(true)) {
                    OAIDLog.print("User has disabled advertising identifier");
                    throw new RuntimeException("AAID acquire failed");
                }
                return adInterface.getId();
            }
        });

        // False is returned after the bind starts; the ID is not returned here.
        return false;
    }

    @Override
    public String getName() {
        return "Google";
    }
}
