/*
 * Runs a short capture of device signals around an Activity and uploads the results as events.
 * initSafeModule starts sensor and touch collection for a given window, stops each with a
 * main-thread timer when that window ends, and clears the started flag after the same delay.
 * initSimulatorManager runs a one-shot emulator detection and releases the detector afterwards.
 * Every upload path ends in sendSafeData, which wraps the payload with an event id plus app and
 * device fields from the environment and hands it to GSSafeRequest. The hasStart flag is shared
 * state that callers can claim with markStarted.
 */
package com.fenletix.plugin.sa;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.gs.sdk.FENLETIX;
import com.fenletix.core.util.env.utils.EnvUtils;
import com.alibaba.fastjson.JSONObject;
import com.fenletix.core.util.gson.GsonUtils;
import com.fenletix.core.util.log.GSLogger;
import com.fenletix.plugin.sa.net.OnNetResponseListener;
import com.fenletix.plugin.sa.utils.GSSafeLogger;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class GSSafeCheckManager {
    /**
     * Only changed through the atomic set and compareAndSet calls below, so concurrent callers see
     * a consistent value without extra locking.
     */
    private final AtomicBoolean hasStart = new AtomicBoolean(false);

    public static GSSafeCheckManager getInstance() {
        return GSSafeCheckManager.Holder.INSTANCE;
    }

    public boolean isOver24Hours(long currentTime, long lastOpenTimestamp) {
        // The absolute difference makes argument order irrelevant and treats a future timestamp
        // the same as a past one. For example, a difference of 86,400,000 ms (exactly one day)
        // returns false, while 86,400,001 ms returns true.
        long intervalMillis = Math.abs(currentTime - lastOpenTimestamp);
        long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000L;
        return intervalMillis > ONE_DAY_MILLIS;
    }

    public boolean isHasStart() {
        return hasStart.get();
    }

    public void setHasStart(boolean start) {
        hasStart.set(start);
    }

    /**
     * CAS 原子方法：仅当 hasStart 为 false 时设为 true。
     *
     * @return true 表示成功标记为已启动；false 表示已被标记。
     */
    public boolean markStarted() {
        return hasStart.compareAndSet(false, true);
    }

    /** 重置启动标记 */
    public void resetStarted() {
        hasStart.set(false);
    }

    /**
     * All three timers (sensor stop, touch release, flag reset) are posted to the main looper with
     * the same delay, in that order.
     */
    public void initSafeModule(Activity context, long delayMillis) {
        initSensorManager(context, delayMillis);
        initTouchManager(context, delayMillis);

        // 使用主线程 Handler，延迟 delayMillis 后重置 hasStart
        new Handler(Looper.getMainLooper()).postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        GSSafeCheckManager.getInstance().resetStarted();
                    }
                },
                delayMillis
        );
    }

    private void initSensorManager(Activity context, long timeout) {
        // testSensor only logs which of several sensor types the device has; it does not affect
        // the collection started below.
        GSSensorManager.getInstance().testSensor(context);
        // Per-reading data is only logged. Batched strings delivered through onSensorDataUpload
        // are sent as event "808".
        GSSensorManager.getInstance().initSensorManager(context, new SensorCallback() {
            @Override
            public void onSensorData(int sensorType, float[] values, long timestamp) {
                GSLogger.d("FENLETIX-Sensor", "onSensorData called：" + sensorType + " ,values: " + Arrays.toString(values) + " ,timestamp: " + timestamp);
            }

            @Override
            public void onError(String error) {
                GSLogger.d("FENLETIX-Sensor", "错误信息：" + error);
            }

            @Override
            public void onSensorDataUpload(String data) {
                GSLogger.d("FENLETIX-Sensor-SensorUpload", "上传的传感器：" + data);
                sendSafeData(context, "808", data);
            }
        });

        // 开始采集

        GSSensorManager.getInstance().startCollecting(timeout);

        // 设置延时任务（timeout 后停止监听）
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                GSLogger.d("FENLETIX-Tools-onTouchDataUpload", "停止监听传感器事件");
                // stopCollecting stops native capture, flushes the cached readings through
                // onSensorDataUpload and shuts down the periodic upload timer, so the final sensor
                // batch is sent here.
                GSSensorManager.getInstance().stopCollecting();
            }
        }, timeout);
    }

    private void initTouchManager(Activity context, long timeout) {
        // Touch data follows the same pattern: batches arrive through onTouchDataUpload and are
        // sent as event "807".
        GSClickManager.getInstance().initClickManager(context, new TouchCallback() {
            @Override
            public void onSwipe(float startX, float startY, float endX, float endY, float distance, long duration, float[] points, long[] timestamps) {
                GSLogger.d("FENLETIX-Tools-Touch",
                        "触摸事件：startX: " + startX + " ,startY: " + startY + " ,endX: " + endX + " ,endY: " + endY + " ,distance: " + distance + ", points: "
                                + Arrays.toString(points) + ", timestamps: " + Arrays.toString(timestamps)
                );
            }

            @Override
            public void onError(String error) {
                GSLogger.d("FENLETIX-Tools", "触摸事件错误信息：" + error);
            }

            @Override
            public void onTouchDataUpload(String data) {
                GSLogger.d("FENLETIX-Tools-onTouchDataUpload", "触摸事件：" + data);
                sendSafeData(context, "807", data);
            }
        });

        // 开始采集

        GSClickManager.getInstance().startCollecting(timeout);

        // 设置延时任务（timeout 后停止监听）
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                GSLogger.d("FENLETIX-Tools-onTouchDataUpload", "停止监听触摸事件");
                // The touch side is torn down with release when the window ends, unlike the sensor
                // side, which only stops collecting.
                GSClickManager.getInstance().release(); // 释放整个资源
            }
        }, timeout);
    }

    /**
     * 初始化模拟器检测
     * @param context 上下文
     */
    public void initSimulatorManager(Activity context) {
        // 使用一个容器类来传递detector引用
        final AtomicReference<GSSimulatorDetector> detectorRef = new AtomicReference<>();
        
        // The callback is built before the detector exists, so it reaches the detector through
        // detectorRef. That reference is filled before startDetection runs, so it is already set
        // when any result arrives.
        GSSimulatorDetector detector = new GSSimulatorDetector(new GSSimulatorDetector.DetectionCallback() {
            @Override
            public void onDetectionResult(SimulatorDetectionResult result) {
                try {
                    GSLogger.d("FENLETIX-Tools-Simulator", "模拟器检测结果：" + GsonUtils.toJson(result));
                    // A null result or null details skips the upload, but the finally block still
                    // releases the detector.
                    if (result == null || result.details == null) {
                        return;
                    }
                    
                    Map<String, Object> resultMap = result.details;
                    JSONObject jsonObject = new JSONObject();
                    for (String key : resultMap.keySet()) {
                        // These two detail keys are left out of the upload; every other entry is
                        // copied as is.
                        if (key.equals("sensorList") || key.equals("hasFeatureFile")) {
                            continue;
                        }
                        jsonObject.put(key, resultMap.get(key));
                    }

                    // These identifiers are added after the copy, so they overwrite any detail
                    // entries with the same keys. Missing values become empty strings.
                    jsonObject.put("oaid", EnvUtils.getInstance().getStringFromEnv("oaid", ""));
                    jsonObject.put("deviceIdentifier", EnvUtils.getInstance().getStringFromEnv("device_id", ""));

                    sendSafeData(context, "806", jsonObject);
                } finally {
                    // 检测完成（无论成功或失败），在主线程释放detector
                    GSSimulatorDetector currentDetector = detectorRef.get();
                    if (currentDetector != null) {
                        // Posted rather than called directly, so release runs on the main thread
                        // after this callback returns instead of tearing the detector down inside
                        // its own callback.
                        new Handler(Looper.getMainLooper()).post(currentDetector::release);
                    }
                }
            }
        });
        
        // 保存detector引用
        detectorRef.set(detector);
        
        // A default DetectionConfig is applied before detection starts.
        GSSimulatorDetector.DetectionConfig config = new GSSimulatorDetector.DetectionConfig();
        detector.setConfig(config);
        detector.startDetection(context);
    }

    /**
     * Builds one event envelope. event_id and extra_data carry the caller's payload, which is a
     * string for sensor and touch batches and a JSON object for detection. start_time is the send
     * time in epoch milliseconds. The remaining fields come from the app and the environment, with
     * "" as the default for missing environment values.
     */
    public void sendSafeData(Activity context, String eventId, Object object) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("event_id", eventId);
        jsonObject.put("extra_data", object);
        jsonObject.put("start_time", System.currentTimeMillis());
        jsonObject.put("app_id", FENLETIX.getInstance().getCommonAppId());
        jsonObject.put("device_id", EnvUtils.getInstance().getStringFromEnv("device_id", ""));
        jsonObject.put("device_model", EnvUtils.getInstance().getStringFromEnv("device_model", ""));
        jsonObject.put("os_type", EnvUtils.getInstance().getStringFromEnv("os_type", ""));
        jsonObject.put("channel", FENLETIX.getInstance().getChannelStoreId());
        jsonObject.put("cpsid", EnvUtils.getInstance().getStringFromEnv("cpsid", ""));
        jsonObject.put("app_version", EnvUtils.getInstance().getStringFromEnv("app_version", ""));
        jsonObject.put("app_version_code", EnvUtils.getInstance().getStringFromEnv("app_version_code", ""));
        jsonObject.put("os_version", EnvUtils.getInstance().getStringFromEnv("os_version", ""));
        // The SDK version is a fixed literal and is not read from the environment.
        jsonObject.put("sdk_version", "2.32.0");
        jsonObject.put("app_package_name", EnvUtils.getInstance().getStringFromEnv("app_package_name", ""));
        jsonObject.put("brand", EnvUtils.getInstance().getStringFromEnv("build_brand", ""));
        jsonObject.put("c_oneid", EnvUtils.getInstance().getStringFromEnv("coneid", ""));
        jsonObject.put("s_oneid", EnvUtils.getInstance().getStringFromEnv("soneid", ""));

        // The listener only logs the outcome; nothing is retried or stored when an upload does not
        // succeed.
        OnNetResponseListener responseListener = new OnNetResponseListener() {
            @Override
            public void onPushSuccess(String eventId) {
                GSSafeLogger.logCore("事件ID：" + eventId + " 上传成功。");
            }

            @Override
            public void onPushEorr(String eventId, String errString) {
                GSSafeLogger.logCore("事件ID：" + eventId + " 上传错误。");
            }

            @Override
            public void onPushFailed(String eventId) {
                GSSafeLogger.logCore("事件ID：" + eventId + " 上传失败。");
            }
        };

        // Requests go through the shared GSSafeRequest singleton, which counts pending uploads for
        // its getIsLoading check.
        GSSafeRequest.getInstance().sendEvent(jsonObject, responseListener);
    }

    /**
     * Holder idiom: INSTANCE is created on the first getInstance call, and JVM class
     * initialization makes that creation happen once.
     */
    private static final class Holder {
        private static final GSSafeCheckManager INSTANCE = new GSSafeCheckManager();
    }
}
