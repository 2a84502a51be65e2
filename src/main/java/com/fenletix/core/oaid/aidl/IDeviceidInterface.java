package com.fenletix.core.oaid.aidl;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.fenletix.core.oaid.common.OAIDService;

/**
 * Client side of the Lenovo / ZUI device-id service. Written by hand so the transactions carry
 * ZUI's own interface descriptor, which the service checks.
 */
public interface IDeviceidInterface extends IInterface {

    String getOAID() throws RemoteException;

    boolean isSupport() throws RemoteException;

    final class Stub {
        private static final String DESCRIPTOR = "com.zui.deviceidservice.IDeviceidInterface";
        // Service order: getOAID, getUDID, isSupport, getVAID, getAAID, createAAIDForPackageName.
        private static final int TRANSACTION_getOAID = IBinder.FIRST_CALL_TRANSACTION;
        private static final int TRANSACTION_isSupport = IBinder.FIRST_CALL_TRANSACTION + 2;

        private Stub() {
        }

        /**
         * null for a null binder; the local object when the binder lives in this process.
         */
        public static IDeviceidInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IDeviceidInterface) {
                return (IDeviceidInterface) local;
            }
            return new Proxy(obj);
        }

        private static final class Proxy implements IDeviceidInterface {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String getOAID() throws RemoteException {
                return OAIDService.transactString(remote, DESCRIPTOR, TRANSACTION_getOAID);
            }

            @Override
            public boolean isSupport() throws RemoteException {
                return OAIDService.transactBoolean(remote, DESCRIPTOR, TRANSACTION_isSupport);
            }
        }
    }
}
