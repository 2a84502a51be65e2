/*
 * A mutable holder for one sampling tick. It carries session and scene ids, FPS statistics in an
 * immutable FpsData, CPU, GPU, memory, temperature and battery readings, free-form context maps
 * and collector flags. Collectors fill it through setters, and PerformanceAlert reads it through
 * getters. toMap serializes a chosen subset of sections, keyed by the same names
 * RealtimeSubscription parses. Setters for the context maps, FPS data, sessionId and memorySource
 * replace null with an empty value. The sceneId and sceneName setters store null as given.
 */
package com.fenletix.performance.model;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * 性能采集单样本快照。
 *
 * 汇总 FPS、CPU、GPU、内存、温度、电池等采集数据及场景、上下文信息。
 */
public class PerformanceSnapshot {
    /**
     * One instance serves as the initial value and as the replacement when setFps gets null.
     * Sharing it works because FpsData has only final fields.
     */
    private static final FpsData EMPTY_FPS = FpsData.noFrames();

    private String sessionId = "";
    private String sceneId = "";
    private String sceneName = "";
    private long timestamp;
    private FpsData fps = EMPTY_FPS;
    private double cpuApp;
    /**
     * Starts at -1 rather than 0, so a snapshot whose GPU usage was never set is distinguishable
     * from a real zero reading.
     */
    private double gpuUsagePct = -1.0;
    private double memoryPssMb;
    private double memoryHeapMb;
    private double memoryUsagePct;
    private String memorySource = "";
    private int oomLevel;
    private int oomRawLevel;
    private double deviceTemp;
    /**
     * Like GPU usage, this starts at -1 so an unset level is distinguishable from 0.
     */
    private int batteryLevel = -1;
    private boolean charging;
    /**
     * The four context maps start as empty mutable maps. After a null is passed to their setter,
     * they become Collections.emptyMap(), which throws on put.
     */
    private Map<String, Object> tags = new LinkedHashMap<>();
    private Map<String, Object> buildInfo = new LinkedHashMap<>();
    private Map<String, Object> deviceInfo = new LinkedHashMap<>();
    private Map<String, Object> toolStatus = new LinkedHashMap<>();
    private boolean collecting;
    /**
     * A new snapshot reports the screen as on and collection as off until set otherwise.
     */
    private boolean screenOn = true;

    /**
     * FPS 采样结果。
     *
     * 封装帧统计数据和采样有效性状态，sampleState 区分无效样本的来源：
     * no_frames / screen_off 的 avgFps 为 -1；
     * reused_no_frames 沿用传入的 avgFps；三者均 valid=false。
     */
    public static class FpsData {
        private final double avgFps;
        private final double maxFrameTimeMs;
        private final int jankCount;
        private final int frameCount;
        private final boolean valid;
        private final String sampleState;

        public FpsData(double avgFps, double maxFrameTimeMs, int jankCount, int frameCount,
                       boolean valid, String sampleState) {
            this.avgFps = avgFps;
            this.maxFrameTimeMs = maxFrameTimeMs;
            this.jankCount = jankCount;
            this.frameCount = frameCount;
            this.valid = valid;
            // A null state is stored as "", so toMap always writes a string.
            this.sampleState = sampleState != null ? sampleState : "";
        }

        /** 无帧采样间隔。 */
        public static FpsData noFrames() {
            return new FpsData(-1, 0, 0, 0, false, "no_frames");
        }

        /** 非亮屏采样间隔。 */
        public static FpsData screenOff() {
            return new FpsData(-1, 0, 0, 0, false, "screen_off");
        }

        /** 沿用给定的 avgFps，valid=false 标记为非本窗口测量。 */
        public static FpsData reuseLastAvg(double avgFps) {
            // Frame count, jank count and max frame time are 0 here, so only avgFps carries data.
            // A jank check on such a sample sees a 0 ms frame time.
            return new FpsData(avgFps, 0, 0, 0, false, "reused_no_frames");
        }

        public double getAvgFps() {
            return avgFps;
        }

        public double getMaxFrameTimeMs() {
            return maxFrameTimeMs;
        }

        public int getJankCount() {
            return jankCount;
        }

        public int getFrameCount() {
            return frameCount;
        }

        public boolean isValid() {
            return valid;
        }

        public String getSampleState() {
            return sampleState;
        }
    }

    /**
     * A fresh instance holds empty strings, the no-frames FPS sample, zero metrics, and -1 for GPU
     * usage and battery level.
     */
    public static PerformanceSnapshot empty() {
        return new PerformanceSnapshot();
    }

    /**
     * 按字段集合将快照转换为 Map；字段集合为空时使用默认字段。
     */
    public Map<String, Object> toMap(Set<String> fields) {
        // A null or empty field set uses RealtimeSubscription's defaults. Those defaults omit
        // sceneName, gpu and battery, so those sections appear only when requested explicitly.
        Set<String> actualFields = fields == null || fields.isEmpty() ? RealtimeSubscription.defaultFields() : fields;
        Map<String, Object> data = new LinkedHashMap<>();
        // sessionId, collecting and screenOn are written no matter which fields are requested.
        data.put("sessionId", sessionId);
        if (actualFields.contains("sceneId")) {
            data.put("sceneId", sceneId);
        }
        if (actualFields.contains("sceneName")) {
            data.put("sceneName", sceneName);
        }
        if (actualFields.contains("timestamp")) {
            data.put("timestamp", timestamp);
        }
        if (actualFields.contains("fps")) {
            Map<String, Object> fpsMap = new LinkedHashMap<>();
            // The outer class can read FpsData's private fields directly because FpsData is nested
            // inside it.
            fpsMap.put("avgFps", fps.avgFps);
            fpsMap.put("maxFrameTimeMs", fps.maxFrameTimeMs);
            fpsMap.put("jankCount", fps.jankCount);
            fpsMap.put("frameCount", fps.frameCount);
            fpsMap.put("valid", fps.valid);
            fpsMap.put("sampleState", fps.sampleState);
            data.put("fps", fpsMap);
        }
        if (actualFields.contains("cpu")) {
            Map<String, Object> cpuMap = new LinkedHashMap<>();
            // CPU usage is exported under the key "current" inside a "cpu" map.
            cpuMap.put("current", cpuApp);
            data.put("cpu", cpuMap);
        }
        if (actualFields.contains("gpu")) {
            Map<String, Object> gpuMap = new LinkedHashMap<>();
            gpuMap.put("usagePct", gpuUsagePct);
            data.put("gpu", gpuMap);
        }
        if (actualFields.contains("memory")) {
            Map<String, Object> memoryMap = new LinkedHashMap<>();
            // The PSS value is exported under the name "appMemory".
            memoryMap.put("appMemory", memoryPssMb);
            memoryMap.put("heapUsedMb", memoryHeapMb);
            memoryMap.put("usagePct", memoryUsagePct);
            memoryMap.put("source", memorySource);
            memoryMap.put("oomLevel", oomLevel);
            memoryMap.put("oomRawLevel", oomRawLevel);
            data.put("memory", memoryMap);
        }
        if (actualFields.contains("temperature")) {
            Map<String, Object> tempMap = new LinkedHashMap<>();
            tempMap.put("currentTemp", deviceTemp);
            data.put("temperature", tempMap);
        }
        if (actualFields.contains("battery")) {
            Map<String, Object> batteryMap = new LinkedHashMap<>();
            batteryMap.put("level", batteryLevel);
            batteryMap.put("charging", charging);
            data.put("battery", batteryMap);
        }
        if (actualFields.contains("tool")) {
            // The tool section is the toolStatus map itself, not a copy. Changes made to that map
            // after toMap therefore show up in the returned data.
            data.put("tool", toolStatus);
        }
        data.put("collecting", collecting);
        data.put("screenOn", screenOn);
        return data;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId == null ? "" : sessionId;
    }

    public String getSceneId() {
        return sceneId;
    }

    public void setSceneId(String sceneId) {
        // Unlike sessionId, null is stored as given. toMap and PerformanceAlert.getSceneId then
        // pass that null through.
        this.sceneId = sceneId;
    }

    public String getSceneName() {
        return sceneName;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public FpsData getFps() {
        return fps;
    }

    public void setFps(FpsData fps) {
        // Null resets the field to the shared no-frames sample.
        this.fps = fps == null ? EMPTY_FPS : fps;
    }

    public double getCpuApp() {
        return cpuApp;
    }

    public void setCpuApp(double cpuApp) {
        this.cpuApp = cpuApp;
    }

    public double getGpuUsagePct() {
        return gpuUsagePct;
    }

    public void setGpuUsagePct(double gpuUsagePct) {
        this.gpuUsagePct = gpuUsagePct;
    }

    public double getMemoryPssMb() {
        return memoryPssMb;
    }

    public void setMemoryPssMb(double memoryPssMb) {
        this.memoryPssMb = memoryPssMb;
    }

    public double getMemoryHeapMb() {
        return memoryHeapMb;
    }

    public void setMemoryHeapMb(double memoryHeapMb) {
        this.memoryHeapMb = memoryHeapMb;
    }

    public double getMemoryUsagePct() {
        return memoryUsagePct;
    }

    public void setMemoryUsagePct(double memoryUsagePct) {
        this.memoryUsagePct = memoryUsagePct;
    }

    public String getMemorySource() {
        return memorySource;
    }

    public void setMemorySource(String memorySource) {
        this.memorySource = memorySource == null ? "" : memorySource;
    }

    public int getOomLevel() {
        return oomLevel;
    }

    public void setOomLevel(int oomLevel) {
        this.oomLevel = oomLevel;
    }

    public int getOomRawLevel() {
        return oomRawLevel;
    }

    public void setOomRawLevel(int oomRawLevel) {
        this.oomRawLevel = oomRawLevel;
    }

    public double getDeviceTemp() {
        return deviceTemp;
    }

    public void setDeviceTemp(double deviceTemp) {
        this.deviceTemp = deviceTemp;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public boolean isCharging() {
        return charging;
    }

    public void setCharging(boolean charging) {
        this.charging = charging;
    }

    public void setTags(Map<String, Object> tags) {
        // Null becomes an immutable empty map. Any other map is kept by reference, so the caller's
        // later edits show up here. The same applies to the other three context map setters.
        this.tags = tags == null ? Collections.emptyMap() : tags;
    }

    public Map<String, Object> getTags() {
        return tags;
    }

    public Map<String, Object> getBuildInfo() {
        return buildInfo;
    }

    public void setBuildInfo(Map<String, Object> buildInfo) {
        this.buildInfo = buildInfo == null ? Collections.emptyMap() : buildInfo;
    }

    public Map<String, Object> getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(Map<String, Object> deviceInfo) {
        this.deviceInfo = deviceInfo == null ? Collections.emptyMap() : deviceInfo;
    }

    public Map<String, Object> getToolStatus() {
        return toolStatus;
    }

    public void setToolStatus(Map<String, Object> toolStatus) {
        this.toolStatus = toolStatus == null ? Collections.emptyMap() : toolStatus;
    }

    public boolean isCollecting() {
        return collecting;
    }

    public void setCollecting(boolean collecting) {
        this.collecting = collecting;
    }

    public boolean isScreenOn() {
        return screenOn;
    }

    public void setScreenOn(boolean screenOn) {
        this.screenOn = screenOn;
    }
}
