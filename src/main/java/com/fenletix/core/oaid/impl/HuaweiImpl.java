/*
 * Reads the OAID on Huawei devices that have HMS Core, in two steps. getOaid first tries the
 * pps_oaid global setting and completes at once when it is non-empty. Otherwise it binds the HMS
 * open-device-identifier service through OAIDService, whose connection calls transactString with
 * this class's descriptor and completes the impl. The class is a stateless singleton created on
 * the first call to getInstance.
 */
package com.fenletix.core.oaid.impl;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;

import com.fenletix.core.oaid.common.OAIDLog;
import com.fenletix.core.oaid.common.OAIDService;
import com.fenletix.core.oaid.common.OaidImpl;

/**
 * Huawei / EMUI: the pps_oaid global setting when HMS Core has published it, else the HMS
 * open-device-identifier service.
 */
public class HuaweiImpl extends OaidImpl {

    private static final String HMS_PACKAGE = "com.huawei.hwid";
    private static final String DESCRIPTOR = "com.uodis.opendevice.aidl.OpenDeviceIdentifierService";
    /**
     * This is the first method of the service interface, so its code is FIRST_CALL_TRANSACTION
     * with no offset.
     */
    private static final int TRANSACTION_getOaid = IBinder.FIRST_CALL_TRANSACTION;

    private static final class InstanceHolder {
        private static final HuaweiImpl instance = new HuaweiImpl();
    }

    public static HuaweiImpl getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Supported when HMS Core is installed.
     */
    @Override
    public boolean support(Context context) {
        if (context == null) {
            return false;
        }

        try {
            // A missing package makes getPackageInfo throw; the exception is logged and the result
            // is false.
            return context.getPackageManager().getPackageInfo(HMS_PACKAGE, 0) != null;
        } catch (Exception e) {
            OAIDLog.print(e);
        }
        return false;
    }

    @Override
    public boolean getOaid(Context context) {
        if (super.getOaid(context)) return true;

        if (context == null) {
            // Completing with "" makes this path end in onCompleted, like the settings path and
            // the bind path below.
            onCompleted("");
            return false;
        }

        try {
            String oaid = Settings.Global.getString(context.getContentResolver(), "pps_oaid");
            // A null or empty setting falls through to the service bind, and so does a failure to
            // read it.
            if (!TextUtils.isEmpty(oaid)) {
                OAIDLog.print("OAID from settings: " + OAIDLog.maskId(oaid));
                onCompleted(oaid);
                return false;
            }
        } catch (Exception e) {
            OAIDLog.print(e);
        }

        Intent intent = new Intent("com.uodis.opendevice.OPENIDS_SERVICE");
        // setPackage makes the intent explicit, which bindService needs, and limits the bind to
        // HMS Core.
        intent.setPackage(HMS_PACKAGE);
        // The ID arrives later through OAIDService. This method returns false.
        OAIDService.bind(context, this, intent, new OAIDService.RemoteCaller() {
            @Override
            public String callRemoteInterface(IBinder iBinder) throws RuntimeException, RemoteException {
                if (iBinder == null) {
                    // Throwing here makes OAIDService log the error and complete with "".
                    throw new RuntimeException("OpenDeviceIdentifierService is null");
                }
                return OAIDService.transactString(iBinder, DESCRIPTOR, TRANSACTION_getOaid);
            }
        });

        return false;
    }

    @Override
    public String getName() {
        return "Huawei";
    }
}
