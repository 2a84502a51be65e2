/*
 * Two-stage executor: addTask puts runnables on mQueue, and a single scheduler thread drains that
 * queue into a ThreadPoolExecutor. The instance is created with the class, so dispatching starts
 * the first time getInstance is used.
 */
package com.fenletix.plugin.sa.net;

import com.gs.sdk.FENLETIX;
import com.fenletix.plugin.sa.utils.GSSafeLogger;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadCorePoolManager {
    private ThreadPoolExecutor mThreadPoolExecutor;
    private final ScheduledExecutorService dispatcher;
    private final LinkedBlockingDeque<Runnable> mQueue = new LinkedBlockingDeque<>();
    private static final ThreadCorePoolManager threadCorePoolManager = new ThreadCorePoolManager();


    public static ThreadCorePoolManager getInstance() {
        return threadCorePoolManager;
    }

    private ThreadCorePoolManager() {
        int corePoolSize = 3;
        int maximumPoolSize = 10;
        long keepAliveTimeSeconds = 15;

        // The executor's own queue is unbounded, so at most the 3 core threads run and extra tasks
        // wait.
        mThreadPoolExecutor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTimeSeconds,
                TimeUnit.SECONDS, new LinkedBlockingDeque<>(), new ThreadPoolExecutor.CallerRunsPolicy());

        dispatcher = Executors.newSingleThreadScheduledExecutor();
        // With a fixed delay, each drain starts 100 ms after the previous one ends, so a queued
        // task can wait about that long.
        dispatcher.scheduleWithFixedDelay(this::dispatchPendingTasks, 0, 100, TimeUnit.MILLISECONDS);
    }

    public void addTask(Runnable runnable) {
        GSSafeLogger.logCore("核心网络请求线程池，添加任务：" + runnable);
        if (runnable == null) {
            return;
        }

        try {
            mQueue.put(runnable);
        } catch (InterruptedException e) {
            GSSafeLogger.logCore(FENLETIX.getInstance().printErrorInfo(e));
        }
    }


    /**
     * 从队列取出全部待执行任务交给线程池执行
     */
    private void dispatchPendingTasks() {
        while (true) {
            Runnable runnable = mQueue.poll();
            if (runnable == null) {
                return;
            }


            try {
                mThreadPoolExecutor.execute(runnable);
            } catch (RuntimeException e) {
                GSSafeLogger.logCore(FENLETIX.getInstance().printErrorInfo(e));
            }

        }


    }
}
