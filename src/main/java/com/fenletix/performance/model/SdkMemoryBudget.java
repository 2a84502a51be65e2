/*
 * Estimates the SDK's own memory use from upload queue and event buffer counts, using fixed
 * per-item sizes plus a fixed base, and then classifies the ratio of that estimate to a budget.
 * evaluate is the entry point and returns an immutable result. estimate can also be called on its
 * own.
 */
package com.fenletix.performance.model;

/**
 * SDK 自身内存预算评估器。
 *
 * 按上传队列长度和事件数量估算 SDK 自身内存占用，叠加固定基线开销，
 * 并与预算比较得出水位等级。
 */
public final class SdkMemoryBudget {
    /**
     * The per-item byte sizes and the 2 MB base are fixed figures, not measurements.
     */
    static final double FIXED_OVERHEAD_MB = 2.0;
    static final double BYTES_PER_UPLOAD_ITEM = 4096.0;
    static final double BYTES_PER_EVENT = 1024.0;

    /**
     * 水位线等级：OK(<75%) → WARN(75-90%) → CRITICAL(90-100%) → EXCEEDED(≥100%)。
     */
    public enum Level { OK, WARN, CRITICAL, EXCEEDED }

    private final double estimatedMb;
    private final double budgetMb;
    private final Level level;

    private SdkMemoryBudget(double estimatedMb, double budgetMb, Level level) {
        this.estimatedMb = estimatedMb;
        this.budgetMb = budgetMb;
        this.level = level;
    }

    /**
     * 评估当前 SDK 内存占用与预算的比值等级。
     * 预算比 = estimatedMb / budgetMb，按等级分为四档；预算不大于 0 时视为 OK。
     *
     * @param uploadQueueSize 上传缓存队列长度
     * @param bufferSize      事件缓冲区大小
     * @param budgetMb        内存预算（MB）
     */
    public static SdkMemoryBudget evaluate(int uploadQueueSize, int bufferSize, double budgetMb) {
        double estimated = estimate(uploadQueueSize, bufferSize);
        // A zero or negative budget skips the division, and the level is OK whatever the estimate.
        if (budgetMb <= 0) {
            return new SdkMemoryBudget(estimated, budgetMb, Level.OK);
        }
        // For example, 1024 queued items and 512 events give 4 + 2 + 0.5 = 6.5 MB. Against a 7 MB
        // budget the ratio is about 0.93, which is CRITICAL.
        double ratio = estimated / budgetMb;
        Level level;
        if (ratio >= 1.0) {
            level = Level.EXCEEDED;
        } else if (ratio >= 0.9) {
            level = Level.CRITICAL;
        } else if (ratio >= 0.75) {
            level = Level.WARN;
        } else {
            level = Level.OK;
        }
        return new SdkMemoryBudget(estimated, budgetMb, level);
    }

    public Level getLevel() {
        return level;
    }

    public double getEstimatedMb() {
        return estimatedMb;
    }

    public double getBudgetMb() {
        return budgetMb;
    }

    public boolean isOk() {
        return level == Level.OK;
    }

    /**
     * 按上传队列与事件数量估算 SDK 当前内存占用（MB）。
     * 公式 = 队列占用 + 固定基线 + 事件占用（bytes→MB）。
     */
    public static double estimate(int uploadQueueSize, int bufferSize) {
        // Each int count is widened to double before the multiply, so large counts do not overflow
        // int. Counts are not checked, so a negative count lowers the estimate below the 2 MB
        // base.
        double uploadBytes = uploadQueueSize * BYTES_PER_UPLOAD_ITEM;
        double eventBytes = bufferSize * BYTES_PER_EVENT;
        return (uploadBytes / (1024.0 * 1024.0)) + FIXED_OVERHEAD_MB
                + (eventBytes / (1024.0 * 1024.0));
    }
}
