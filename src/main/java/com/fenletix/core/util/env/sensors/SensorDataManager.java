/*
 * Holds the most recent formatted reading for each sensor type as a process-wide singleton,
 * written by the sensor listener and read through plain getters. Each field starts as null and is
 * replaced whole on every event of its type, with no history kept.
 */
package com.fenletix.core.util.env.sensors;

/**
 * The fields are volatile, so a value written on the collector thread is visible to readers on
 * other threads without locking. Each write swaps a single reference, so a reader gets either the
 * old string or the new one.
 */
public class SensorDataManager {

    // 重力传感器
    private volatile String gravity_sensor;
    // 加速度传感器
    private volatile String acceleration_sensor;
    // 陀螺仪传感器
    private volatile String gyroscope_sensor;
    // 光感应传感器系统
    private volatile String light_sensor;
    // 磁场传感器
    private volatile String magnetic_sensor;
    // 距离传感器
    private volatile String distance_sensor;
    // 线性加速度传感器
    private volatile String linear_acceleration_sensor;
    // 旋转矢量传感器
    private volatile String rotation_vector_sensor;
    // 温度传感
    private volatile String temperature_sens;

    private volatile String sensor_info;

    /**
     * The holder class defers creating the instance until getInstance first runs, and class
     * initialization makes that creation happen once across threads.
     */
    private static class SingletonHolder {
        private static final SensorDataManager INSTANCE = new SensorDataManager();
    }

    private SensorDataManager() {
    }

    public static SensorDataManager getInstance() {
        return SensorDataManager.SingletonHolder.INSTANCE;
    }

    /**
     * Returns null until the first gravity event has been stored.
     */
    public String getGravity_sensor() {
        return gravity_sensor;
    }

    public void setGravity_sensor(String gravity_sensor) {
        this.gravity_sensor = gravity_sensor;
    }

    public String getAcceleration_sensor() {
        return acceleration_sensor;
    }

    public void setAcceleration_sensor(String acceleration_sensor) {
        this.acceleration_sensor = acceleration_sensor;
    }

    public String getGyroscope_sensor() {
        return gyroscope_sensor;
    }

    public void setGyroscope_sensor(String gyroscope_sensor) {
        this.gyroscope_sensor = gyroscope_sensor;
    }

    /**
     * Unlike the other fields, this one holds only the number, without a label.
     */
    public String getLight_sensor() {
        return light_sensor;
    }

    public void setLight_sensor(String light_sensor) {
        this.light_sensor = light_sensor;
    }

    public String getMagnetic_sensor() {
        return magnetic_sensor;
    }

    public void setMagnetic_sensor(String magnetic_sensor) {
        this.magnetic_sensor = magnetic_sensor;
    }

    public String getDistance_sensor() {
        return distance_sensor;
    }

    public void setDistance_sensor(String distance_sensor) {
        this.distance_sensor = distance_sensor;
    }

    public String getLinear_acceleration_sensor() {
        return linear_acceleration_sensor;
    }

    public void setLinear_acceleration_sensor(String linear_acceleration_sensor) {
        this.linear_acceleration_sensor = linear_acceleration_sensor;
    }

    public String getRotation_vector_sensor() {
        return rotation_vector_sensor;
    }

    public void setRotation_vector_sensor(String rotation_vector_sensor) {
        this.rotation_vector_sensor = rotation_vector_sensor;
    }

    public String getTemperature_sens() {
        return temperature_sens;
    }

    public void setTemperature_sens(String temperature_sens) {
        this.temperature_sens = temperature_sens;
    }

    public String getSensor_info() {
        return sensor_info;
    }
}
