package com.fenletix.core.util.env.oaid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import com.fenletix.core.oaid.aidl.IAdvertisingIdService;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Synchronous Google advertising id: binds the Google Play services IAdvertisingIdService (as
 * oaid.impl.GmsImpl does), reads the id and unbinds. Must run off the main thread, where the
 * service connection is delivered.
 */
public class GaIdHelper {

    private static final String GMS_PACKAGE = "com.google.android.gms";
    /** Wait for the service connection; kept under EnvUtils' 2 s collection window. */
    private static final long BIND_TIMEOUT_MS = 1500L;

    /**
     * @throws IllegalStateException on the main thread, or when ad tracking is limited
     * @throws Exception             when Google Play services is missing, does not bind in time,
     *                               or the call fails
     */
    public static AdInfo getAdvertisingIdInfo(Context context) throws Exception {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }
        // Throws NameNotFoundException when Google Play services is not installed.
        context.getPackageManager().getPackageInfo(GMS_PACKAGE, 0);

        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage(GMS_PACKAGE);
        Connection connection = new Connection();
        try {
            if (!appContext.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                throw new IOException("advertising id service not available");
            }
            if (!connection.latch.await(BIND_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                throw new IOException("advertising id service bind timed out");
            }
            IAdvertisingIdService service = IAdvertisingIdService.Stub.asInterface(connection.binder);
            if (service == null) {
                throw new IOException("advertising id service returned no binder");
            }
            // Same rule as GmsImpl: a user who limited ad tracking gives no id.
            if (service.isLimitAdTrackingEnabled(true)) {
                throw new IllegalStateException("limit ad tracking enabled");
            }
            return new AdInfo(service.getId());
        } finally {
            try {
                appContext.unbindService(connection);
            } catch (Throwable ignored) {
                // Not bound (bind refused); nothing to release.
            }
        }
    }

    /**
     * The advertising id as read from Google Play services.
     */
    public static final class AdInfo {
        private final String id;

        AdInfo(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    /**
     * Hands the first binder (or its absence) to the waiting thread.
     */
    private static final class Connection implements ServiceConnection {
        private final CountDownLatch latch = new CountDownLatch(1);
        private volatile IBinder binder;

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = service;
            latch.countDown();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onNullBinding(ComponentName name) {
            latch.countDown();
        }
    }
}
