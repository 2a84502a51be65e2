/*
 * Wraps a native emulator and multi-instance detector behind the handle kept in nativePtr. The
 * constructor loads the game library and asks native code for a handle bound to the callback.
 * setConfig, startDetection and release pass that handle back and return early while it is 0, so a
 * failed load or init turns every later call into a silent no-op. Results arrive through
 * DetectionCallback, not as return values, and finalize calls release as a last resort.
 */
package com.fenletix.plugin.sa;

import android.content.Context;

import com.fenletix.core.util.log.GSLogger;

/**
 * 模拟器/多开软件 JNI 检测器。
 *
 * <p>设计要点：</p>
 * <ol>
 *   <li>所有 Native 方法均申明为 {@code private}。</li>
 *   <li>实例通过 {@link #nativeInit(DetectionCallback)} 在 C 层创建并返回一个句柄，
 *       Java 端持有该句柄并在 {@link #release()} 中释放。</li>
 *   <li>检测结果通过
 *       {@link DetectionCallback#onDetectionResult(SimulatorDetectionResult)} 投递。</li>
 * </ol>
 */
public class GSSimulatorDetector {
    private static final String LOAD_CALLER = "GSSimulatorDetector";
    private static final String TAG = "FENLETIX-Simulator";

    /**
     * 检测结果回调。
     */
    public interface DetectionCallback {
        void onDetectionResult(SimulatorDetectionResult result);
    }

    /**
     * 检测项开关。
     */
    public static class DetectionConfig {
        public boolean enableFeatureFile;
        public boolean enableCpuArch;
        public boolean enableBuildProp;
        public boolean enableSensor;
        public boolean enableAndroidVersion;
        public boolean enableDeviceId;
        public boolean enableDeveloperMode;
        public boolean enableCpuTemp;
        public boolean enableFunctionVerify;
        /** 检测阈值。 */
        public float threshold;

        /**
         * Every check starts enabled and the threshold starts at 0.3; callers switch items off by
         * changing the public fields and then passing the object to setConfig.
         */
        public DetectionConfig() {
            this.enableFeatureFile = true;
            this.enableCpuArch = true;
            this.enableBuildProp = true;
            this.enableSensor = true;
            this.enableAndroidVersion = true;
            this.enableDeviceId = true;
            this.enableDeveloperMode = true;
            this.enableCpuTemp = true;
            this.enableFunctionVerify = true;
            this.threshold = 0.3f;
        }
    }

    /** C 层返回的 native 指针，0 表示未初始化或已释放。 */
    private long nativePtr = 0L;
    /**
     * Java-side copy returned by getConfig; it reaches native code only through setConfig with a
     * live handle, so the constructor never sends this default itself.
     */
    private DetectionConfig config = new DetectionConfig();

    /**
     * @param callback 检测结果回调。
     */
    public GSSimulatorDetector(DetectionCallback callback) {
        // If the library cannot be loaded, nativeInit is never called and nativePtr stays 0.
        if (!GSNativeLoader.ensureLoaded("game", LOAD_CALLER + "#constructor")) {
            GSLogger.w(TAG, "Native library game unavailable, skip simulator detector init");
            return;
        }
        try {
            this.nativePtr = nativeInit(callback);
        } catch (Throwable e) {
            // Any Throwable from the JNI call, including a link error, leaves the handle at 0 so
            // later calls skip native code.
            this.nativePtr = 0L;
            GSLogger.e(TAG, "nativeInit failed: " + e.getMessage());
        }
    }

    /**
     * 更新检测项配置，传入 null 时使用默认配置。
     */
    public void setConfig(DetectionConfig config) {
        this.config = config != null ? config : new DetectionConfig();
        // The config is stored before this check, so getConfig reflects the last call even without
        // a handle.
        if (nativePtr == 0L) {
            return;
        }
        try {
            nativeSetConfig(nativePtr, this.config);
        } catch (Throwable e) {
            GSLogger.e(TAG, "nativeSetConfig failed: " + e.getMessage());
        }
    }

    public DetectionConfig getConfig() {
        return config;
    }

    /**
     * 触发一次检测，结果通过 {@link DetectionCallback} 回传。
     *
     * @param context 用于读取系统信息的 Context
     */
    public void startDetection(Context context) {
        // A null Context is dropped here instead of being handed to native code.
        if (nativePtr == 0L || context == null) {
            return;
        }
        try {
            nativeStartDetection(nativePtr, context);
        } catch (Throwable e) {
            GSLogger.e(TAG, "nativeStartDetection failed: " + e.getMessage());
        }
    }

    /**
     * 释放 Native 资源。重复调用是安全的。
     */
    public void release() {
        // The handle is cleared after the native call even if it throws, so a second release or
        // the finalize call returns early instead of freeing it twice.
        long p = nativePtr;
        if (p == 0L) {
            return;
        }
        try {
            nativeRelease(p);
        } catch (Throwable e) {
            GSLogger.e(TAG, "nativeRelease failed: " + e.getMessage());
        }
        nativePtr = 0L;
    }

    @Override
    protected void finalize() throws Throwable {
        release();
        super.finalize();
    }

    // --- private native methods ---

    private native long nativeInit(DetectionCallback callback);
    private native void nativeRelease(long nativePtr);
    private native void nativeSetConfig(long nativePtr, DetectionConfig config);
    private native void nativeStartDetection(long nativePtr, Context context);
}
