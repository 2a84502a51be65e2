package com.fenletix.plugin.sa;

/**
 * Delivers single sensor samples, one batched JSON upload of all readings, and error messages.
 */
public interface SensorCallback {
    /**
     * 传感器数据回调
     * @param sensorType 传感器类型
     * @param data 传感器数据数组
     * @param timestamp 时间戳
     */
    void onSensorData(int sensorType, float[] data, long timestamp);

    /**
     * 所有传感器数据批量上传回调
     * @param allSensorDataJson 传感器数据 JSON
     */
    void onSensorDataUpload(String allSensorDataJson);

    /**
     * 错误回调
     * @param error 错误信息
     */
     void onError(String error);
}
