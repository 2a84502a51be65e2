/*
 * Runs submitted tasks one at a time, in submission order, on a single lazily created daemon
 * thread shared by every caller, so a long task delays all tasks queued after it.
 */
package com.fenletix.performance.uploader;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 性能数据专用线程池（单线程 + 守护）
 * <p>
 * 提交的任务在同一条守护线程上串行执行，不阻塞主线程 / 业务线程池。
 */
public final class PerformanceThreadUtils {

    private PerformanceThreadUtils() {
    }

    /**
     * Daemon threads do not keep the process alive, so tasks still queued when the process exits
     * never run.
     */
    private static final ExecutorService SINGLE_POOL = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "supreme-analytics-worker");
            t.setDaemon(true);
            return t;
        }
    });

    public static void execute(Runnable runnable) {
        SINGLE_POOL.execute(runnable);
    }
}
