/*
 * Holds the collection intervals, alert thresholds, upload settings and degrade level that
 * collectors read. Each degradable interval getter checks the degrade level on every call. When
 * the level is not NORMAL, it passes the stored value through degradeInterval. The getConfigured
 * getters return the stored value untouched. Fields are volatile, so a setter's write is visible
 * to later reads on other threads.
 */
package com.fenletix.performance.model;

/**
 * 性能采集配置管理类。
 *
 * 管理 FPS、CPU、内存、温度等采集模块的采集间隔，以及降级等级、告警阈值、上传配置等。
 * 处于降级状态时，各采集间隔按统一规则放大。
 *
 * 所有字段均为 volatile，支持多线程安全读取。
 */
public class PerformanceConfig {
    /**
     * Both constants are 5000 ms. Intervals below 5000 are raised to 5000, and all others gain
     * 5000.
     */
    private static final long DEGRADE_THRESHOLD_MS = 5000L;
    private static final long DEGRADE_INCREMENT_MS = 5000L;

    private volatile long fpsIntervalMs = 1000L;
    private volatile long cpuIntervalMs = 1000L;
    private volatile long memoryIntervalMs = 2000L;
    private volatile long thermalIntervalMs = 5000L;
    private volatile long uploadIntervalSec = 15L;
    private volatile long realtimeCallbackIntervalMs = 1000L;
    /**
     * The cooldown, the thresholds, the timeout and the retry count have no setter in this class.
     * Because the fields are private, every instance keeps these defaults.
     */
    private volatile long alertCooldownMs = 3000L;
    private volatile double fpsAlertThreshold = 40.0;
    private volatile double fpsDegradeThreshold = 30.0;
    private volatile double cpuAlertThreshold = 80.0;
    private volatile double memoryAlertThreshold = 80.0;
    private volatile double memoryAbsoluteAlertMb = 200.0;
    private volatile double tempWarningThreshold = 45.0;
    private volatile double tempAlertThreshold = 48.0;
    private volatile double toolCpuDegradeThreshold = 3.0;
    private volatile double jankThresholdMs = 200.0;
    private volatile String uploadEndpoint = "";
    private volatile int uploadTimeoutMs = 10000;
    private volatile int maxUploadRetries = 3;
    private volatile int oomAlertLevel = 3;
    private volatile boolean uploadEnabled = false;
    private volatile boolean selfMonitorEnabled = true;
    private volatile double sdkMemoryBudgetMb = 7.0;
    /**
     * Starts at NORMAL, and the setter never stores null, so isDegraded can be called on it
     * directly.
     */
    private volatile DegradeLevel degradeLevel = DegradeLevel.NORMAL;

    /**
     * All three non-NORMAL values produce the same interval stretch in this class. They differ
     * only in wireValue and in what callers do with them.
     */
    public enum DegradeLevel {
        NORMAL("normal"),
        LOW("low"),
        MEDIUM("medium"),
        HIGH("high");

        private final String wireValue;

        DegradeLevel(String wireValue) {
            this.wireValue = wireValue;
        }

        public String wireValue() {
            return wireValue;
        }

        public boolean isDegraded() {
            return this != NORMAL;
        }

        /**
         * Trims the input and lowercases it, so " High " gives HIGH. "mid" is accepted for MEDIUM
         * and "none" for NORMAL. Null, blank or unrecognised input such as "max" returns fallback,
         * which may itself be null.
         */
        public static DegradeLevel fromValue(String value, DegradeLevel fallback) {
            if (value == null || value.trim().isEmpty()) {
                return fallback;
            }
            String normalized = value.trim().toLowerCase();
            if ("low".equals(normalized)) {
                return LOW;
            }
            if ("medium".equals(normalized) || "mid".equals(normalized)) {
                return MEDIUM;
            }
            if ("high".equals(normalized)) {
                return HIGH;
            }
            if ("normal".equals(normalized) || "none".equals(normalized)) {
                return NORMAL;
            }
            return fallback;
        }
    }

    /**
     * 设置降级等级，null 视为 NORMAL。
     * 四个采集间隔 getter 按该值统一放大。
     */
    public void setDegradeLevel(DegradeLevel degradeLevel) {
        this.degradeLevel = degradeLevel == null ? DegradeLevel.NORMAL : degradeLevel;
    }

    public DegradeLevel getDegradeLevel() {
        return degradeLevel;
    }

    /**
     * 获取 FPS 采集间隔（毫秒）。
     * 处于降级状态时，返回降级后的间隔。
     */
    public long getFpsIntervalMs() {
        // For example, 1000 ms configured under LOW is returned as 5000. Under NORMAL the
        // configured 1000 is returned.
        if (degradeLevel.isDegraded()) {
            return degradeInterval(fpsIntervalMs);
        }
        return fpsIntervalMs;
    }

    public void setFpsIntervalMs(long fpsIntervalMs) {
        this.fpsIntervalMs = fpsIntervalMs;
    }

    /**
     * Returns the stored value without the degrade adjustment, whatever the current level.
     */
    public long getConfiguredFpsIntervalMs() {
        return fpsIntervalMs;
    }

    /**
     * 获取 CPU 采集间隔（毫秒），配置值不低于 500ms。
     * 处于降级状态时，返回降级后的间隔。
     */
    public long getCpuIntervalMs() {
        if (degradeLevel.isDegraded()) {
            return degradeInterval(cpuIntervalMs);
        }
        return cpuIntervalMs;
    }

    public void setCpuIntervalMs(long cpuIntervalMs) {
        // Values under 500 are raised at set time, so 100 becomes 500. The degraded getter then
        // turns that into 5000. The other interval setters store what they are given, including
        // zero or negative values.
        this.cpuIntervalMs = Math.max(500L, cpuIntervalMs);
    }

    public long getConfiguredCpuIntervalMs() {
        return cpuIntervalMs;
    }

    /**
     * 获取内存采集间隔（毫秒）。
     * 处于降级状态时，返回降级后的间隔。
     */
    public long getMemoryIntervalMs() {
        if (degradeLevel.isDegraded()) {
            // With the default 2000 ms, a degraded level returns 5000.
            return degradeInterval(memoryIntervalMs);
        }
        return memoryIntervalMs;
    }

    public void setMemoryIntervalMs(long memoryIntervalMs) {
        this.memoryIntervalMs = memoryIntervalMs;
    }

    public long getConfiguredMemoryIntervalMs() {
        return memoryIntervalMs;
    }

    /**
     * 获取温度采集间隔（毫秒）。
     * 处于降级状态时，返回降级后的间隔。
     */
    public long getThermalIntervalMs() {
        if (degradeLevel.isDegraded()) {
            // The default 5000 is not below the threshold, so a degraded level returns 10000.
            return degradeInterval(thermalIntervalMs);
        }
        return thermalIntervalMs;
    }

    public void setThermalIntervalMs(long thermalIntervalMs) {
        this.thermalIntervalMs = thermalIntervalMs;
    }

    public long getConfiguredThermalIntervalMs() {
        return thermalIntervalMs;
    }

    /**
     * Measured in seconds, and not adjusted by the degrade level.
     */
    public long getUploadIntervalSec() {
        return uploadIntervalSec;
    }

    public void setUploadIntervalSec(long uploadIntervalSec) {
        this.uploadIntervalSec = uploadIntervalSec;
    }

    /**
     * 获取实时回调间隔（毫秒）。
     * 处于降级状态时，返回配置值 + 5 秒，但不低于 5 秒。
     */
    public long getRealtimeCallbackIntervalMs() {
        // No setter exists for this interval, so with its 1000 ms default the degraded result is
        // 5000.
        if (degradeLevel.isDegraded()) {
            return degradeInterval(realtimeCallbackIntervalMs);
        }
        return realtimeCallbackIntervalMs;
    }

    // ── 告警配置 getter ──

    public long getAlertCooldownMs() {
        return alertCooldownMs;
    }

    public double getFpsAlertThreshold() {
        return fpsAlertThreshold;
    }

    public double getFpsDegradeThreshold() {
        return fpsDegradeThreshold;
    }

    public double getCpuAlertThreshold() {
        return cpuAlertThreshold;
    }

    public double getMemoryAlertThreshold() {
        return memoryAlertThreshold;
    }

    public double getMemoryAbsoluteAlertMb() {
        return memoryAbsoluteAlertMb;
    }

    public double getTempAlertThreshold() {
        return tempAlertThreshold;
    }

    public double getTempWarningThreshold() {
        return tempWarningThreshold;
    }

    public double getToolCpuDegradeThreshold() {
        return toolCpuDegradeThreshold;
    }

    public double getJankThresholdMs() {
        return jankThresholdMs;
    }

    public String getUploadEndpoint() {
        return uploadEndpoint;
    }

    public void setUploadEndpoint(String uploadEndpoint) {
        // Null is stored as "", so the getter never returns null.
        this.uploadEndpoint = uploadEndpoint == null ? "" : uploadEndpoint;
    }

    public int getUploadTimeoutMs() {
        return uploadTimeoutMs;
    }

    public int getMaxUploadRetries() {
        return maxUploadRetries;
    }

    public int getOomAlertLevel() {
        return oomAlertLevel;
    }

    public void setOomAlertLevel(int level) {
        // Stored without any range check.
        this.oomAlertLevel = level;
    }

    public boolean isUploadEnabled() {
        return uploadEnabled;
    }

    public void setUploadEnabled(boolean uploadEnabled) {
        this.uploadEnabled = uploadEnabled;
    }

    public boolean isSelfMonitorEnabled() {
        return selfMonitorEnabled;
    }

    public void setSelfMonitorEnabled(boolean selfMonitorEnabled) {
        this.selfMonitorEnabled = selfMonitorEnabled;
    }

    /**
     * Safe mode here means any non-NORMAL degrade level.
     */
    public boolean isSafeMode() {
        return degradeLevel.isDegraded();
    }

    public double getSdkMemoryBudgetMb() {
        return sdkMemoryBudgetMb;
    }

    public void setSdkMemoryBudgetMb(double sdkMemoryBudgetMb) {
        // Raised to at least the 7 MB default, so 5 becomes 7 and 12 stays 12. As a result, this
        // setter never stores a budget of zero or below.
        this.sdkMemoryBudgetMb = Math.max(7.0, sdkMemoryBudgetMb);
    }

    /**
     * 计算降级后的采集间隔：若低于 5 秒则降到 5 秒，否则额外增加 5 秒。
     */
    private long degradeInterval(long intervalMs) {
        // The comparison is strict, which causes a jump at the threshold: 4999 becomes 5000, while
        // 5000 becomes 10000.
        if (intervalMs < DEGRADE_THRESHOLD_MS) {
            return DEGRADE_THRESHOLD_MS;
        }
        return intervalMs + DEGRADE_INCREMENT_MS;
    }
}
