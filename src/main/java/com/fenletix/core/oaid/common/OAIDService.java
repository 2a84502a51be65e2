package com.fenletix.core.oaid.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One-shot binding to a vendor id service. On connect the RemoteCaller reads the id from the
 * binder and the result goes to impl.onCompleted; a failed bind, a null binding or an exception
 * in the caller gives onCompleted(""). The service is unbound afterwards in every case, and impl
 * is completed once per bind.
 */
public class OAIDService implements ServiceConnection {

    /**
     * Reads the id from the connected binder. Throwing counts as a failed lookup.
     */
    public interface RemoteCaller {
        String callRemoteInterface(IBinder iBinder) throws RuntimeException, RemoteException;
    }

    private final Context context;
    private final OaidImpl impl;
    private final RemoteCaller caller;
    private final AtomicBoolean completed = new AtomicBoolean(false);

    private OAIDService(Context context, OaidImpl impl, RemoteCaller caller) {
        this.context = context;
        this.impl = impl;
        this.caller = caller;
    }

    public static void bind(Context context, OaidImpl impl, Intent intent, RemoteCaller caller) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        OAIDService connection = new OAIDService(appContext, impl, caller);
        boolean bound;
        try {
            bound = appContext.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (Throwable e) {
            OAIDLog.print(e);
            bound = false;
        }
        if (!bound) {
            OAIDLog.print("bind failed: " + intent);
            connection.unbind();
            connection.complete("");
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        String result = "";
        try {
            String id = caller.callRemoteInterface(service);
            if (id != null) {
                result = id;
            }
        } catch (Throwable e) {
            OAIDLog.print(e);
        }
        unbind();
        complete(result);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only reached after onServiceConnected, which has already completed.
        OAIDLog.print("service disconnected: " + name);
    }

    @Override
    public void onNullBinding(ComponentName name) {
        unbind();
        complete("");
    }

    @Override
    public void onBindingDied(ComponentName name) {
        unbind();
        complete("");
    }

    private void complete(String oaid) {
        if (completed.compareAndSet(false, true)) {
            impl.onCompleted(oaid);
        }
    }

    private void unbind() {
        try {
            context.unbindService(this);
        } catch (Throwable e) {
            OAIDLog.print(e);
        }
    }

    /**
     * Raw Binder call with the service's own interface descriptor (the vendor services check it):
     * writes the token and the arguments (an Integer as an int, anything else as a String), then
     * reads the exception status and a String reply.
     */
    public static String transactString(IBinder binder, String descriptor, int code, Object... args)
            throws RemoteException {
        Parcel reply = call(binder, descriptor, code, args);
        try {
            return reply.readString();
        } finally {
            reply.recycle();
        }
    }

    /**
     * The same call with a boolean reply (an int, non-zero meaning true).
     */
    public static boolean transactBoolean(IBinder binder, String descriptor, int code, Object... args)
            throws RemoteException {
        Parcel reply = call(binder, descriptor, code, args);
        try {
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
        }
    }

    /**
     * The reply parcel, read past its exception status; the caller recycles it.
     */
    private static Parcel call(IBinder binder, String descriptor, int code, Object... args)
            throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(descriptor);
            for (Object arg : args) {
                if (arg instanceof Integer) {
                    data.writeInt((Integer) arg);
                } else {
                    data.writeString((String) arg);
                }
            }
            binder.transact(code, data, reply, 0);
            reply.readException();
            return reply;
        } catch (RemoteException | RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
    }
}
