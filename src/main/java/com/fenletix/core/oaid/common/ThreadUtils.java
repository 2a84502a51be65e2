package com.fenletix.core.oaid.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Worker thread for OAID reads that must stay off the caller's thread.
 */
public final class ThreadUtils {

    private ThreadUtils() {
    }

    private static final class PoolHolder {
        private static final ExecutorService SINGLE_POOL = Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, "oaid-single");
            // A daemon thread never keeps the process alive.
            thread.setDaemon(true);
            return thread;
        });
    }

    /**
     * One shared single-thread executor; tasks run one after another in submission order.
     */
    public static ExecutorService getSinglePool() {
        return PoolHolder.SINGLE_POOL;
    }
}
