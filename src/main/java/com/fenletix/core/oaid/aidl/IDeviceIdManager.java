package com.fenletix.core.oaid.aidl;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.fenletix.core.oaid.common.OAIDService;

/**
 * Client side of the Coolpad device-id service. Written by hand so the transactions carry
 * Coolpad's own interface descriptor, which the service checks.
 */
public interface IDeviceIdManager extends IInterface {

    String getOAID(String packageName) throws RemoteException;

    final class Stub {
        private static final String DESCRIPTOR = "com.coolpad.deviceidsupport.IDeviceIdManager";
        // Service order: getUDID, getOAID, getVAID, getAAID, getIMEI, isCoolOs, getCoolOsVersion.
        private static final int TRANSACTION_getOAID = IBinder.FIRST_CALL_TRANSACTION + 1;

        private Stub() {
        }

        /**
         * null for a null binder; the local object when the binder lives in this process.
         */
        public static IDeviceIdManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IDeviceIdManager) {
                return (IDeviceIdManager) local;
            }
            return new Proxy(obj);
        }

        private static final class Proxy implements IDeviceIdManager {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String getOAID(String packageName) throws RemoteException {
                return OAIDService.transactString(remote, DESCRIPTOR, TRANSACTION_getOAID, packageName);
            }
        }
    }
}
