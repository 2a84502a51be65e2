/*
 * Holds one detection outcome in final fields that keep the given list and map references without
 * copying them.
 */
package com.fenletix.plugin.sa;

import java.util.List;
import java.util.Map;

/**
 * 检测结果对象，通过 {@link GSSimulatorDetector.DetectionCallback} 投递。
 */
public class SimulatorDetectionResult {
    /** 是否判定为模拟器 */
    public final boolean isSimulator;
    /** 总分 */
    public final float totalScore;
    /** 命中的检测项 */
    public final List<String> detectedItems;
    /** 各检测维度得分 */
    public final Map<String, Float> scoreDetails;
    /** 各检测项的原始数据 */
    public final Map<String, Object> details;

    public SimulatorDetectionResult(boolean isSimulator,
                                    float totalScore,
                                    List<String> detectedItems,
                                    Map<String, Float> scoreDetails,
                                    Map<String, Object> details) {
        this.isSimulator = isSimulator;
        this.totalScore = totalScore;
        this.detectedItems = detectedItems;
        this.scoreDetails = scoreDetails;
        this.details = details;
    }

    @Override
    public String toString() {
        // totalScore is printed as a percentage, so 0.456 becomes "45.60%"; scoreDetails is left
        // out of this string.
        return String.format(
                "SimulatorDetectionResult{isSimulator=%s, totalScore=%.2f%%, items=%s, details=%s}",
                isSimulator, totalScore * 100, detectedItems, details);
    }

    /**
     * Returns an empty string for every result.
     */
    public String toExtraData() {
        // 预留
        return "";
    }
}
