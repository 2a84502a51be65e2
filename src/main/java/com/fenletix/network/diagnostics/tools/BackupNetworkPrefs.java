package com.fenletix.network.diagnostics.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 备用网络开关的持久化封装
 * <p>
 * 负责以SharedPreferences保存一个布尔标记（KEY_USE_BACKUP），用于记录是否使用备用网络。
 * 该类只负责读写开关状态，不直接执行网络检测。
 * 通过持久化，应用重启后仍能记住之前选择的"使用备用网络"状态。
 */
public class BackupNetworkPrefs {
    /** SharedPreferences的文件名，用于隔离诊断模块的配置数据 */
    private static final String PREF_NAME = "network_diagnosis_prefs";
    /** 保存"是否启用备用网络"开关状态的键名 */
    private static final String KEY_USE_BACKUP = "use_backup_network";
    /** SharedPreferences实例，通过Context获取，用于读写持久化数据 */
    private final SharedPreferences prefs;

    /**
     * 构造函数，获取SharedPreferences实例
     * <p>
     * 通过Context.getSharedPreferences()获取指定名称的SharedPreferences文件。
     * 使用Context.MODE_PRIVATE模式，确保数据仅本应用可访问。
     *
     * @param context 应用上下文，用于获取SharedPreferences实例
     */
    public BackupNetworkPrefs(Context context) {
        // 获取私有模式的SharedPreferences实例，数据仅对当前应用可见
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 获取当前是否使用备用网络的开关状态。
     * <p>
     * 从SharedPreferences中读取布尔值。如果从未设置过，默认返回false（使用主网络）。
     *
     * @return true表示使用备用网络；false表示使用主网络
     */
    public boolean isUsingBackup() {
        // 从SharedPreferences读取布尔值，默认false表示不使用备用网络
        return prefs.getBoolean(KEY_USE_BACKUP, false);
    }

    /**
     * 设置是否使用备用网络的开关状态。
     * <p>
     * 将布尔值写入SharedPreferences并异步保存（apply不阻塞调用线程）。
     *
     * @param useBackup true表示切换为使用备用网络；false表示恢复使用主网络
     */
    public void setUseBackup(boolean useBackup) {
        // 将布尔值写入SharedPreferences并异步提交（apply不阻塞UI线程）
        prefs.edit().putBoolean(KEY_USE_BACKUP, useBackup).apply();
    }
}
