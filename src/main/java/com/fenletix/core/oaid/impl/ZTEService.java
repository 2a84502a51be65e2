package com.fenletix.core.oaid.impl;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Connection to the MSA id service used by aidl.ZTEImpl: every connected binder is put in
 * BINDER_QUEUE, where ZTEImpl takes it.
 */
public class ZTEService implements ServiceConnection {

    public static final BlockingQueue<IBinder> BINDER_QUEUE = new LinkedBlockingQueue<>();

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // A missing binder is queued as an empty local Binder: the waiting poll() returns at once
        // and the read on it yields no id.
        BINDER_QUEUE.offer(service != null ? service : new Binder());
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    @Override
    public void onNullBinding(ComponentName name) {
        BINDER_QUEUE.offer(new Binder());
    }
}
