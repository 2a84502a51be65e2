/*
 * Ties the performance SDK to the host application's lifecycle. On create it attaches
 * PerformanceManager to the application, registers PerformanceWrapper under the name "aegis", then
 * registers one processor per apm* method. On terminate it shuts the manager down.
 */
package com.fenletix.performance;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.gs.sdk.FENLETIX;
import com.gs.sdk.IApplicationListener;
import com.fenletix.performance.wrapper.PerformanceWrapper;

/**
 * 性能 SDK 的 Android 入口。
 */
public class PerformanceApplication implements IApplicationListener {
    /**
     * 注册性能 wrapper、处理器，及到 PerformanceManager 的接入点。
     */
    @Override
    public void onProxyCreate(Application application) {
        PerformanceManager.getInstance().attach(application);
        FENLETIX.getInstance().addWrapper("aegis", PerformanceWrapper.class.getName());
        PerformanceProcessors.register();
    }

    /**
     * Nothing has to happen before the base context is attached.
     */
    @Override
    public void onProxyAttachBaseContext(Application application, Context base) {
    }

    /**
     * 应用终止时停止采集。
     */
    @Override
    public void onProxyTerminate() {
        PerformanceManager.getInstance().shutdown();
    }

    /**
     * 性能 SDK 不消费 Android 配置变更。
     */
    @Override
    public void onProxyConfigurationChanged(Configuration newConfig) {
    }
}
