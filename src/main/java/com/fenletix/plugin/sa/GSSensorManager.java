/*
 * Collects native sensor readings, buffers them as text per sensor type and hands batches to a
 * caller's callback. initSensorManager stores the callback, loads the native library and creates a
 * native handle. The handle's callbacks come back through an internal SensorCallback into
 * onSensorData and onError. If a handle is obtained, a timer flushes the buffer every ten seconds.
 * Readings are formatted and capped per type under uploadLock, and each flush joins every cached
 * entry into one string and clears the cache. The expected order is initSensorManager,
 * startCollecting, then stopCollecting or release; collection is skipped while nativePtr is 0.
 */
package com.fenletix.plugin.sa;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.fenletix.core.util.log.GSLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/*
*调用initSensorManager进行初始化，
*调用testSensor测试哪些传感器存在，
*调用startCollecting开始监听传感器
*调用stopCollecting停止监听传感器
*调用release释放传感器
**/
public class GSSensorManager {

    // 日志标签
    private static final String TAG = "FENLETIX-Sensor";

    /**
     * When a type goes over this limit the oldest entry is dropped, so a flush carries at most 200
     * entries per type.
     */
    private static final int MAX_SENSOR_DATA_PER_TYPE = 200;  // 每种传感器类型最多缓存200条数据

    // 上传间隔（毫秒）
    private static final long UPLOAD_INTERVAL_MS = 10000; // 10秒上传一次
    /**
     * Combined with a method name to form the caller label given to GSNativeLoader, e.g.
     * "GSSensorManager#initSensorManager", which appears in its logs and failure report.
     */
    private static final String LOAD_CALLER = "GSSensorManager";

    // 单例实例
    private static volatile GSSensorManager instance;

    // JNI 原生指针
    private long nativePtr;

    // 回调接口
    private SensorCallback callback;

    // 定时器
    private ScheduledExecutorService uploadScheduler;

    private final ConcurrentHashMap<Integer, List<String>> sensorDataCacheByType = new ConcurrentHashMap<>(); // 按传感器类型缓存数据
    /**
     * Guards the compound read-modify-write on sensorDataCacheByType and on its per-type
     * ArrayLists, which are not thread-safe themselves. Both collection and flushing take this
     * lock.
     */
    private final Object uploadLock = new Object(); // 用于同步

    /**
     * 获取单例实例
     */
    public static GSSensorManager getInstance() {
        // Double-checked locking: instance is volatile, so a thread that sees it non-null also
        // sees a fully constructed object.
        if (instance == null) {
            synchronized (GSSensorManager.class) {
                if (instance == null) {
                    instance = new GSSensorManager();
                }
            }
        }
        return instance;
    }

    // ---------------------- 对外 API ----------------------

    /**
     * 初始化传感器管理器
     *
     * @param context  上下文
     * @param callback 回调接口
     */
    public void initSensorManager(Context context, SensorCallback callback) {
        // Stored first so the load and init failures below can already report through onError.
        this.callback = callback;
        GSLogger.d(TAG, "Initializing SensorManager...");

        // 创建内部回调，用于缓存传感器数据
        SensorCallback internalCallback = new SensorCallback() {
            // The native side receives this wrapper, not the caller's callback, so every reading
            // passes through onSensorData and gets cached. onSensorDataUpload reads the field at
            // call time, so a later re-init or release changes where uploads go.
            @Override
            public void onSensorData(int sensorType, float[] values, long timestamp) {
                // 转发给用户回调并缓存数据
                GSSensorManager.this.onSensorData(sensorType, values, timestamp);
            }

            @Override
            public void onError(String error) {
                GSSensorManager.this.onError(error);
            }

            @Override
            public void onSensorDataUpload(String sensorData) {
                if (GSSensorManager.this.callback != null) {
                    GSSensorManager.this.callback.onSensorDataUpload(sensorData);
                }
            }
        };

        // GSNativeLoader remembers a failed load, so after one failure every later init returns
        // here without retrying.
        if (!GSNativeLoader.ensureLoaded("game", LOAD_CALLER + "#initSensorManager")) {
            GSLogger.w(TAG, "Native library game unavailable, skip sensor init");
            if (this.callback != null) {
                this.callback.onError("Native library game unavailable");
            }
            nativePtr = 0;
            return;
        }

        // On re-initialization, an existing handle is stopped and released first, with each step's
        // errors logged and ignored, so the old native instance is not left running.
        if (nativePtr != 0) {
            try {
                nativeStopCollecting(nativePtr);
            } catch (Throwable th) {
                GSLogger.e(TAG, "nativeStopCollecting failed: " + th.getMessage());
            }
            try {
                nativeRelease(nativePtr);
            } catch (Throwable th) {
                GSLogger.e(TAG, "nativeRelease failed: " + th.getMessage());
            }
            nativePtr = 0;
        }

        // 调用原生初始化
        try {
            // If this throws, the method returns before the timer starts. A zero return is only
            // logged. In both cases nativePtr stays 0, which turns collectSensorData and
            // startCollecting into no-ops.
            nativePtr = nativeInit(internalCallback);
        } catch (Throwable th) {
            nativePtr = 0;
            GSLogger.e(TAG, "Native initialization failed: " + th.getMessage());
            if (this.callback != null) {
                this.callback.onError("Native initialization failed: " + th.getMessage());
            }
            return;
        }

        if (nativePtr == 0) {
            GSLogger.e(TAG, "Native initialization failed");
        } else {
            GSLogger.i(TAG, "Native initialization successful, nativePtr: " + nativePtr);
            // 启动定时上传任务
            startUploadTimer();
        }
    }

    /**
     * 启动定时上传任务
     */
    private void startUploadTimer() {
        // Repeated inits reuse the running timer instead of adding a second one.
        if (uploadScheduler != null && !uploadScheduler.isShutdown()) {
            return; // 已经在运行
        }

        uploadScheduler = Executors.newSingleThreadScheduledExecutor();
        // The first run comes after one interval, then every 10,000 ms. Exceptions are caught
        // inside the task because a task that throws would suppress all its later runs.
        uploadScheduler.scheduleAtFixedRate(() -> {
            try {
                uploadCachedData();
            } catch (Exception e) {
                GSLogger.e(TAG, "Error in upload task", e);
                if (callback != null) {
                    callback.onError("Sensor upload task failed: " + e.getMessage());
                }
            }
        }, UPLOAD_INTERVAL_MS, UPLOAD_INTERVAL_MS, TimeUnit.MILLISECONDS);

        GSLogger.i(TAG, "Upload timer started, interval: " + UPLOAD_INTERVAL_MS + "ms");
    }

    /**
     * 停止定时上传任务
     */
    private void stopUploadTimer() {
        if (uploadScheduler != null && !uploadScheduler.isShutdown()) {
            // shutdownNow interrupts a flush in progress and drops pending runs. The field is
            // cleared below so the next startUploadTimer creates a fresh executor.
            uploadScheduler.shutdownNow();
            GSLogger.i(TAG, "Upload timer stopped");
        }
        uploadScheduler = null;
    }

    /**
     * 传感器数据回调（内部实现，用于 NativeInterface）
     *
     * @param sensorType 传感器类型
     * @param values     数据值数组
     * @param timestamp  时间戳
     */
    public void onSensorData(int sensorType, float[] values, long timestamp) {
        // The caller sees the raw reading first; the cached copy is formatted separately below.
        if (callback != null) {
            callback.onSensorData(sensorType, values, timestamp);
        }

        // 缓存数据
        collectSensorData(sensorType, values, timestamp);
    }

    /**
     * 错误回调（内部实现，用于 NativeInterface）
     *
     * @param error 错误信息
     */
    public void onError(String error) {
        if (callback != null) {
            callback.onError(error);
        }
    }

    /**
     * 采集传感器数据
     * 格式：传感器类型:时间戳:x,y,z
     * @param sensorType 传感器类型
     * @param values     数据值数组
     * @param timestamp  时间戳
     */
    public void collectSensorData(int sensorType, float[] values, long timestamp) {
        // Readings that arrive without a native handle are dropped, since the timestamp conversion
        // below needs native code.
        if (nativePtr == 0) {
            return;
        }

        try {
            // 格式：传感器类型:时间戳:x,y,z
            StringBuilder singleData = new StringBuilder();
            singleData.append(sensorType).append(":");
            // The stored entry keeps the natively converted timestamp, not the one received.
            long currentTime = nativeConvertTimestamp(timestamp);
            singleData.append(currentTime).append(":");

            // 添加传感器值
            for (int i = 0; i < values.length; i++) {
                if (i > 0) {
                    singleData.append(",");
                }
                // Locale.US keeps a dot as the decimal separator whatever the device locale, so
                // commas only ever separate values. For example, type 1, converted time T and
                // values {0.1, 9.81, 0} give "1:T:0.1000,9.8100,0.0000".
                singleData.append(String.format(Locale.US, "%.4f", values[i]));
            }

            String dataStr = singleData.toString();

            // 按传感器类型缓存数据
            synchronized (uploadLock) {
                List<String> typeCache = sensorDataCacheByType.get(sensorType);
                if (typeCache == null) {
                    typeCache = new ArrayList<>();
                    sensorDataCacheByType.put(sensorType, typeCache);
                }
                typeCache.add(dataStr);

                // 如果该类型数据超过最大限制，删除最旧的数据
                if (typeCache.size() > MAX_SENSOR_DATA_PER_TYPE) {
                    // Removing index 0 drops the oldest entry. Since each add grows the list by
                    // one, this runs at most once per add and keeps the size at 200.
                    typeCache.remove(0);
                }
            }

        } catch (Throwable th) {
            // Throwable covers a null values array and native errors, so a bad reading is logged
            // and skipped without propagating to the native caller.
            GSLogger.e(TAG, "Error collecting sensor data: " + th.getMessage());
        }
    }

    /**
     * 上传缓存的数据
     */
    private void uploadCachedData() {
        // The lock is held for the whole flush, including the callback, so collectSensorData waits
        // until the upload callback returns.
        synchronized (uploadLock) {
            if (sensorDataCacheByType.isEmpty()) {
                GSLogger.d(TAG, "No sensor data to upload");
                return;
            }

            // 合并所有传感器类型的数据
            StringBuilder totalData = new StringBuilder();
            // Entries are grouped by type in map iteration order, not arrival order, and each is
            // followed by "|". Two entries "a" and "b" give "a|b|"; trim removes only whitespace,
            // so the trailing "|" remains.
            for (List<String> typeData : sensorDataCacheByType.values()) {
                if (typeData != null && !typeData.isEmpty()) {
                    for (String dataStr : typeData) {
                        totalData.append(dataStr).append("|");
                    }
                }
            }

            String totalDataStr = totalData.toString().trim();
            if (totalDataStr.length() == 0) {
                GSLogger.d(TAG, "No sensor data to upload");
                sensorDataCacheByType.clear();
                return;
            }

            // 调用上传回调
            if (callback != null) {
                // A failure in the caller's upload callback is reported through onError. The cache
                // is still cleared below, so that batch is not kept.
                try {
                    callback.onSensorDataUpload(totalDataStr);
                    GSLogger.i(TAG, "Sensor data uploaded successfully");
                } catch (Exception e) {
                    GSLogger.e(TAG, "Error in sensor data callback", e);
                    callback.onError("Sensor upload failed: " + e.getMessage());
                }
            }

            // 清空缓存
            sensorDataCacheByType.clear();
            GSLogger.i(TAG, "Sensor cache cleared");
        }
    }

    /**
     * 开始采集传感器数据
     */
    public void startCollecting() {
        // A timeout of 0 is passed straight to native code, which decides what it means.
        startCollecting(0);
    }

    /**
     * Diagnostic only: logs whether each of five sensor types has a default sensor, without
     * touching collection or the native handle.
     */
    public void testSensor(Activity context) {
        SensorManager mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        int[] sensorsToCheck = {
                Sensor.TYPE_ACCELEROMETER, // 加速度
                Sensor.TYPE_GYROSCOPE,     // 陀螺仪
                Sensor.TYPE_LINEAR_ACCELERATION, // 线性加速度
                Sensor.TYPE_MAGNETIC_FIELD, // 地磁
                Sensor.TYPE_PROXIMITY, // 距离
        };
        for(int i = 0; i < sensorsToCheck.length; i++) {
            int sensorType = sensorsToCheck[i];
            Sensor sensor = mSensorManager.getDefaultSensor(sensorType);
            GSLogger.i(TAG, "Sensor " + sensorType + ": " + (sensor != null ? "支持" : "不支持"));
        }
    }

    /**
     * 开始采集传感器数据
     *
     * @param timeStampGap 采集超时时长（毫秒）
     */
    public void startCollecting(long timeStampGap) {
        // Without a native handle this only logs; no error callback fires.
        if (nativePtr == 0) {
            GSLogger.w(TAG, "Cannot start collecting: nativePtr is 0");
            return;
        }

        try {
            // timeStampGap is passed unchanged to native code as its timeout.
            nativeStartCollecting(nativePtr, timeStampGap);
            GSLogger.i(TAG, "Start collecting sensor data, timeout: " + timeStampGap + "ms");
        } catch (Throwable e) {
            GSLogger.e(TAG, "nativeStartCollecting failed: " + e.getMessage());
            if (callback != null) {
                callback.onError("Sensor start collecting failed: " + e.getMessage());
            }
        }
    }

    /**
     * 停止采集传感器数据并立即上传缓存数据
     */
    public void stopCollecting() {
        // Also works with no native handle: the cache is still flushed and the timer stopped, so
        // this call doubles as the final upload.
        GSLogger.i(TAG, "Stop collecting sensor data");


        // 停止传感器采集
        if (nativePtr != 0) {
            try {
                nativeStopCollecting(nativePtr);
            } catch (Throwable e) {
                GSLogger.e(TAG, "nativeStopCollecting failed: " + e.getMessage());
            }
        }

        // 上传剩余缓存并停止定时器
        uploadCachedData();
        // The timer is stopped only after the manual flush, so the last batch is delivered by this
        // call itself.
        stopUploadTimer();
    }

    /**
     * 释放原生资源
     */
    public void release() {
        GSLogger.i(TAG, "Releasing SensorManager...");

        // Native stop, flush and release happen only when a handle exists. The callback is cleared
        // only on this path, while the cache is cleared in every case.
        if (nativePtr != 0) {
            // 停止采集
            stopCollecting();

            // 释放原生资源
            try {
                // Runs after stopCollecting, so native collection is stopped before the handle is
                // freed.
                nativeRelease(nativePtr);
            } catch (Throwable e) {
                GSLogger.e(TAG, "nativeRelease failed: " + e.getMessage());
            }
            nativePtr = 0;
            // After this, readings and flushes no longer reach the former caller until
            // initSensorManager sets a new callback.
            callback = null;

            GSLogger.i(TAG, "SensorManager released successfully");
        }

        // 清空缓存
        sensorDataCacheByType.clear();
    }

    // ---------------------- JNI 方法声明 ----------------------
    private native long nativeInit(SensorCallback callback);

    /**
     * This class only makes the handle-taking native calls with a nonzero nativePtr; 0 means "no
     * handle" throughout.
     */
    private native void nativeStartCollecting(long nativePtr, long timeout);

    private native void nativeStopCollecting(long nativePtr);

    private native long nativeConvertTimestamp(long timestamp);

    /**
     * Called from release and from re-initialization. nativePtr is zeroed after each call so a
     * freed handle is not used again.
     */
    private native void nativeRelease(long nativePtr);
}
