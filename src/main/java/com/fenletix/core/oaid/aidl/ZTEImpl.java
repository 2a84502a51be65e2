/*
 * Reads the OAID on ZTE devices, choosing a method by Android version. Up to API 29 it starts and
 * binds services in the MSA package, waits on ZTEService's binder queue, and reads the id through
 * a raw Binder transaction in ZTEInterface. Later versions construct ZteDeviceIdentifyManager by
 * reflection and invoke its getOAID. Both paths report to the given OaidImpl through onCompleted
 * and also return the value. isSupport applies the same version split to check availability, and a
 * lazily created shared instance reuses one mService across binds.
 */
package com.fenletix.core.oaid.aidl;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.fenletix.core.oaid.common.OAIDLog;
import com.fenletix.core.oaid.common.OaidImpl;
import com.fenletix.core.oaid.impl.ZTEService;
import com.fenletix.core.util.GSUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

public class ZTEImpl {

    /**
     * Looked up by name on newer Android; checkSupport30 treats the class's presence with a
     * Context constructor as support.
     */
    private static final String ZTE_MANAGER = "android.app.ZteDeviceIdentifyManager";

    private static final String ID_PACKAGE = "com.mdid.msa";

    private final ZTEService mService = new ZTEService();

    private static final class InstanceHolder {
        private static final ZTEImpl instance = new ZTEImpl();
    }

    public static ZTEImpl getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Q is API 29, so versions 29 and below use the MSA package check and 30 and above use the
     * reflective class check, matching the split in bindZTEServiceGetOAID.
     */
    public boolean isSupport() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            return checkSupport29();
        } else {
            return checkSupport30();
        }
    }

    /**
     * Any Throwable, including ClassNotFoundException or NoSuchMethodException, yields false.
     */
    private boolean checkSupport30() {
        try {
            Class<?> clazz = Class.forName(ZTE_MANAGER);
            if (clazz != null) {
                Constructor<?> constructor = clazz.getDeclaredConstructor(Context.class);
                return constructor != null;
            }
            return false;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a missing package, and the catch turns that
     * into false.
     */
    private boolean checkSupport29() {
        try {
            // The MSA service package must be installed.
            return GSUtils.getInstance().getApplication().getPackageManager().getPackageInfo(ID_PACKAGE, 0) != null;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * impl receives "" for a null OAID while the raw value is returned. On a throwable, impl
     * receives "" and null is returned.
     */
    private static String getOAID30(Context context, OaidImpl impl) {
        try {
            String result = null;
            Class<?> clazz = Class.forName(ZTE_MANAGER);
            if (clazz != null) {
                Constructor<?> constructor = clazz.getDeclaredConstructor(Context.class);
                if (constructor != null) {
                    // A new manager instance is built on each call, and getOAID is found as a
                    // declared method taking Context and invoked with the same context.
                    Object obj = constructor.newInstance(context);
                    Method method = clazz.getDeclaredMethod("getOAID", Context.class);
                    String oaid = (String) method.invoke(obj, context);
                    impl.onCompleted(ObjectsBackport.firstNonNull(oaid, ""));
                    return oaid;
                }
            }
            impl.onCompleted("");
            return result;
        } catch (Throwable e) {
            OAIDLog.print(e);
            impl.onCompleted("");
        }
        return null;
    }

    /**
     * Starts a service in the MSA package for this package name before binding. A failure to start
     * is only logged, and getOAID29 binds anyway.
     */
    private static void startMsaklServer(String packageName, Context context) {
        Intent intent = new Intent();
        intent.setClassName("com.mdid.msa", "com.mdid.msa.service.MsaKlService");
        intent.setAction("com.bun.msa.action.start.service");
        intent.putExtra("com.bun.msa.param.pkgname", packageName);
        try {
            intent.putExtra("com.bun.msa.param.runinset", true);
            context.startService(intent);
        } catch (Throwable e) {
            OAIDLog.print(e);
        }
    }


    public String getRomOAID(Context paramContext, OaidImpl impl){
        return bindZTEServiceGetOAID(paramContext, impl);
    }

    /**
     * Both branches report to impl.onCompleted before returning, so impl hears a value however the
     * lookup ends.
     */
    public String bindZTEServiceGetOAID(Context paramContext, OaidImpl impl) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            return getOAID29(paramContext, impl);
        } else {
            return getOAID30(paramContext, impl);
        }
    }


    private String getOAID29(Context paramContext, OaidImpl impl) {
        String result = "";
        try {
            String paramPkgName = paramContext.getPackageName();
            startMsaklServer(paramPkgName, paramContext);
            Intent localIntent = new Intent();
            localIntent.setClassName("com.mdid.msa", "com.mdid.msa.service.MsaIdService");
            localIntent.setAction("com.bun.msa.action.bindto.service");
            localIntent.putExtra("com.bun.msa.param.pkgname", paramPkgName);
            boolean result2 = paramContext.bindService(localIntent, mService, Context.BIND_AUTO_CREATE);
            // A refused bind reports "" at once and returns without polling or unbinding.
            if (!result2) {
                impl.onCompleted(result);
                return result;
            }
            // Waits at most 2 s for ZTEService.BINDER_QUEUE to hold a binder; a service that never
            // connects leaves "".
            IBinder binder = ZTEService.BINDER_QUEUE.poll(2000L, TimeUnit.MILLISECONDS);
            if (binder != null) {
                result = new ZTEInterface(binder).getOAID();
            }
            try {
                // Unbinding runs whether or not a binder arrived. A failure here is only logged,
                // so the value already read is kept.
                paramContext.unbindService(mService);
            } catch (Throwable e){
                OAIDLog.print(e);
            }

        } catch (Throwable localThrowable) {
            OAIDLog.print(localThrowable);
        }
        // Reached on every non-refused path, so impl is notified exactly once; "" if anything
        // threw or no binder came, or null if the read returned null.
        impl.onCompleted(result);
        return result;
    }

    /**
     * A minimal client proxy over the MSA binder that writes the Parcels by hand instead of going
     * through generated AIDL stubs.
     */
    static class ZTEInterface implements IInterface {

        private final IBinder mIBinder;

        ZTEInterface(IBinder paramIBinder) {
            mIBinder = paramIBinder;
        }

        public IBinder asBinder() {
            return mIBinder;
        }

        public String getOAID() {
            String result = null;
            Parcel localParcel1 = Parcel.obtain();
            Parcel localParcel2 = Parcel.obtain();
            try {
                localParcel1.writeInterfaceToken("com.bun.lib.MsaIdInterface");
                // Transaction code 3 is sent synchronously with flags 0. readException rethrows
                // any remote-side exception before the string is read, and any Throwable leaves
                // result null.
                mIBinder.transact(3, localParcel1, localParcel2, 0);
                localParcel2.readException();
                result = localParcel2.readString();
            } catch (Throwable localThrowable) {
                OAIDLog.print(localThrowable);
            } finally {
                // Both parcels come from Parcel.obtain and are returned to the pool on every path.
                localParcel1.recycle();
                localParcel2.recycle();
            }
            return result;
        }
    }
}
