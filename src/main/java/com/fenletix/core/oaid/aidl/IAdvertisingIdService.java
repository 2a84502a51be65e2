/*
 * Binder client for the advertising-id service: Stub.asInterface turns a service binder into an
 * IAdvertisingIdService, and its Proxy sends each call as a transaction carrying DESCRIPTOR and a
 * fixed code, leaving the parcel work to the OAIDService transactString and transactBoolean
 * helpers.
 */
package com.fenletix.core.oaid.aidl;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.fenletix.core.oaid.common.OAIDService;

/**
 * Client side of the Google Play services advertising-id service. Written by hand so the
 * transactions carry Google's own interface descriptor, which the service checks.
 */
public interface IAdvertisingIdService extends IInterface {

    String getId() throws RemoteException;

    boolean isLimitAdTrackingEnabled(boolean defaultHint) throws RemoteException;

    final class Stub {
        private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
        /**
         * The codes follow the service's method order, with getId first, so changing either value
         * calls a different remote method.
         */
        private static final int TRANSACTION_getId = IBinder.FIRST_CALL_TRANSACTION;
        private static final int TRANSACTION_isLimitAdTrackingEnabled = IBinder.FIRST_CALL_TRANSACTION + 1;

        private Stub() {
        }

        /**
         * null for a null binder; the local object when the binder lives in this process.
         */
        public static IAdvertisingIdService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IAdvertisingIdService) {
                return (IAdvertisingIdService) local;
            }
            // A binder with no local object of this type is wrapped, so each call crosses it as a
            // remote transaction.
            return new Proxy(obj);
        }

        private static final class Proxy implements IAdvertisingIdService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String getId() throws RemoteException {
                return OAIDService.transactString(remote, DESCRIPTOR, TRANSACTION_getId);
            }

            @Override
            public boolean isLimitAdTrackingEnabled(boolean defaultHint) throws RemoteException {
                // The hint is passed as the int 1 for true or 0 for false.
                return OAIDService.transactBoolean(remote, DESCRIPTOR, TRANSACTION_isLimitAdTrackingEnabled, defaultHint ? 1 : 0);
            }
        }
    }
}
