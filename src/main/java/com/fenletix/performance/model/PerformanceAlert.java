/*
 * Builds one alert record from a PerformanceSnapshot. Each static factory fixes the alert type,
 * level and metric name for one condition, and takes the current value from the snapshot or from
 * its arguments. toMap turns the alert into a nested map. It adds device, build and tag context,
 * and a stack section, only when the flags ask for them; those flags match the ones
 * AlertSubscription exposes. The snapshot is held by reference, so scene and context values are
 * read when toMap runs, not when the alert is created.
 */
package com.fenletix.performance.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class PerformanceAlert {
    private final String alertType;
    private final String alertLevel;
    private final String metricName;
    private final double current;
    private final double threshold;
    private final PerformanceSnapshot snapshot;
    private final String stack;
    private final String reason;

    private PerformanceAlert(String alertType, String alertLevel, String metricName, double current,
                             double threshold, PerformanceSnapshot snapshot, String stack, String reason) {
        this.alertType = alertType;
        this.alertLevel = alertLevel;
        this.metricName = metricName;
        this.current = current;
        this.threshold = threshold;
        this.snapshot = snapshot;
        this.stack = stack;
        // Storing "" instead of null lets toMap test reason with isEmpty and no null check.
        this.reason = reason != null ? reason : "";
    }

    public static PerformanceAlert fps(PerformanceSnapshot snapshot, double threshold) {
        // The current value is the snapshot's average FPS. For invalid samples FpsData holds -1 or
        // a reused average, which this factory passes through unchanged.
        return new PerformanceAlert("low_fps", "warning", "fps", snapshot.getFps().getAvgFps(), threshold, snapshot, null, "");
    }

    public static PerformanceAlert jank(PerformanceSnapshot snapshot, double threshold, String stack) {
        // The worst single frame time in the sample is compared, not the average.
        return new PerformanceAlert("jank", "critical", "frameTime", snapshot.getFps().getMaxFrameTimeMs(), threshold, snapshot, stack, "");
    }

    public static PerformanceAlert cpu(PerformanceSnapshot snapshot, double threshold) {
        return new PerformanceAlert("cpu_spike", "warning", "cpuApp", snapshot.getCpuApp(), threshold, snapshot, null, "");
    }

    public static PerformanceAlert memory(PerformanceSnapshot snapshot, String metricName, double current,
                                          double threshold, String reason) {
        return new PerformanceAlert("memory_pressure", "warning", metricName, current, threshold, snapshot, null, reason);
    }

    public static PerformanceAlert temperature(PerformanceSnapshot snapshot, double threshold) {
        return new PerformanceAlert("high_temp", "critical", "deviceTemp", snapshot.getDeviceTemp(), threshold, snapshot, null, "");
    }

    public static PerformanceAlert anr(PerformanceSnapshot snapshot, String stack) {
        // No measured value is recorded here: current is 0 and the threshold is fixed at 5000,
        // whatever the config says.
        return new PerformanceAlert("anr", "critical", "mainThreadBlocked", 0, 5000, snapshot, stack, "");
    }

    public String getAlertType() {
        return alertType;
    }

    public String getSceneId() {
        return snapshot.getSceneId();
    }

    public Map<String, Object> toMap(boolean includeContext, boolean includeStack) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("alertType", alertType);
        data.put("alertLevel", alertLevel);
        data.put("sceneId", snapshot.getSceneId());
        data.put("sceneName", snapshot.getSceneName());
        data.put("timestamp", snapshot.getTimestamp());

        Map<String, Object> metric = new LinkedHashMap<>();
        metric.put("name", metricName);
        metric.put("current", current);
        metric.put("threshold", threshold);
        data.put("metric", metric);
        // Only the memory factory passes a reason. Every other alert leaves it empty, so the
        // "reason" key is absent from their maps.
        if (!reason.isEmpty()) {
            data.put("reason", reason);
        }

        if (includeContext) {
            data.put("deviceInfo", snapshot.getDeviceInfo());
            data.put("buildInfo", snapshot.getBuildInfo());
            data.put("tags", snapshot.getTags());
        }
        // A null or empty stack skips the section even when includeStack is true. Only the jank
        // and anr factories can supply a stack.
        if (includeStack && stack != null && !stack.isEmpty()) {
            Map<String, Object> stackInfo = new LinkedHashMap<>();
            stackInfo.put("stackType", "main_thread_block");
            stackInfo.put("threadName", "main");
            // Depth counts lines: "a\nb\nc" gives 3. Trailing empty strings are dropped by split,
            // so "a\nb\n" gives 2.
            stackInfo.put("stackDepth", stack.split("\n").length);
            stackInfo.put("stackLength", stack.length());
            stackInfo.put("stackContent", stack);
            data.put("stack", stackInfo);
        }
        return data;
    }
}
