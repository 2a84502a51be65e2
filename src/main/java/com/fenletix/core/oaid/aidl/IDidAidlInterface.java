package com.fenletix.core.oaid.aidl;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.fenletix.core.oaid.common.OAIDService;

/**
 * Client side of the ASUS supplementary-id service. Written by hand so the transactions carry
 * ASUS's own interface descriptor, which the service checks.
 */
public interface IDidAidlInterface extends IInterface {

    boolean isSupport() throws RemoteException;

    String getOAID() throws RemoteException;

    final class Stub {
        private static final String DESCRIPTOR = "com.asus.msa.SupplementaryDID.IDidAidlInterface";
        // Service order: isSupport, getUDID, getOAID, getVAID, getAAID.
        private static final int TRANSACTION_isSupport = IBinder.FIRST_CALL_TRANSACTION;
        private static final int TRANSACTION_getOAID = IBinder.FIRST_CALL_TRANSACTION + 2;

        private Stub() {
        }

        /**
         * null for a null binder; the local object when the binder lives in this process.
         */
        public static IDidAidlInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IDidAidlInterface) {
                return (IDidAidlInterface) local;
            }
            return new Proxy(obj);
        }

        private static final class Proxy implements IDidAidlInterface {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean isSupport() throws RemoteException {
                return OAIDService.transactBoolean(remote, DESCRIPTOR, TRANSACTION_isSupport);
            }

            @Override
            public String getOAID() throws RemoteException {
                return OAIDService.transactString(remote, DESCRIPTOR, TRANSACTION_getOAID);
            }
        }
    }
}
