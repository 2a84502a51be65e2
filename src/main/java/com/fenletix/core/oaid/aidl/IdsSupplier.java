package com.fenletix.core.oaid.aidl;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.fenletix.core.oaid.common.OAIDService;

/**
 * Client side of the Freeme (com.android.creator) id service. Written by hand so the
 * transactions carry Freeme's own interface descriptor, which the service checks.
 */
public interface IdsSupplier extends IInterface {

    String getOAID() throws RemoteException;

    final class Stub {
        private static final String DESCRIPTOR = "com.android.creator.IdsSupplier";
        // Service order: isSupported, getUDID, getOAID, getVAID, getAAID.
        private static final int TRANSACTION_getOAID = IBinder.FIRST_CALL_TRANSACTION + 2;

        private Stub() {
        }

        /**
         * null for a null binder; the local object when the binder lives in this process.
         */
        public static IdsSupplier asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IdsSupplier) {
                return (IdsSupplier) local;
            }
            return new Proxy(obj);
        }

        private static final class Proxy implements IdsSupplier {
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
        }
    }
}
