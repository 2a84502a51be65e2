/*
 * Samples the device's motion, magnetic, light, proximity, rotation and temperature sensors for a
 * short window and records the latest reading of each in the SensorDataManager singleton.
 * initSensor creates a listener and registers it, on a private handler thread, for every sensor
 * the device provides. After half a second it runs the caller's callback, then unregisters and
 * ends the thread. onSensorChanged formats each event as a string and overwrites the stored value,
 * so only the last reading per sensor in the window remains. Sensors the device lacks are logged
 * and skipped.
 */
package com.fenletix.core.util.env.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.HandlerThread;

import com.fenletix.core.util.env.utils.callback.AsynchronousCallback;
import com.fenletix.core.util.log.GSLogger;

public class MultipleSensorInfoGetter implements SensorEventListener {

    public static final String TAG = "MultipleSensorInfoGetter";

    /**
     * Null when the sensor service is unavailable, and every method checks it before use.
     */
    private final SensorManager sensorManager;
    /**
     * Each sensor field is null when the device has no default sensor of that type, and
     * startListeningWithHandler then skips it.
     */
    private Sensor accelerometerSensor;
    private Sensor gyroscopeSensor;
    private Sensor lightSensor;
    private Sensor magneticFieldSensor;
    private Sensor pressureSensor;
    private Sensor temperatureSensor;
    private Sensor gravitySensor;
    private Sensor linearAccelerationSensor;
    private Sensor distanceSensor;
    private Sensor rotationVectorSensor;

    /**
     * Every sensor type is looked up once here, and the fields stay fixed for the listener's
     * lifetime.
     */
    public MultipleSensorInfoGetter(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            gyroscopeSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
            lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
            magneticFieldSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            pressureSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
            temperatureSensor = sensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE);
            gravitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
            linearAccelerationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
            distanceSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            rotationVectorSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        } else {
            GSLogger.coreD("MultipleSensorInfoGetter: sensor manager not supported");
        }
    }

    public void startListening() {
        // With a null handler the framework delivers events on the main thread.
        startListeningWithHandler(null);
    }

    /**
     * Each available sensor is registered separately at the normal delay, so a missing one only
     * logs a message and leaves the rest unaffected.
     */
    public void startListeningWithHandler(Handler handler) {
        if (accelerometerSensor != null && sensorManager != null) {
            sensorManager.registerListener(this, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL, handler);
        } else {
            GSLogger.coreD("MultipleSensorInfoGetter: accelerometer sensor not supported");
        }

        if (gyroscopeSensor != null && sensorManager != null) {
            sensorManager.registerListener(this, gyroscopeSensor, SensorManager.SENSOR_DELAY_NORMAL, handler);
        } else {
            GSLogger.coreD("MultipleSensorInfoGetter: gyroscope sensor not supported");
        }

        if (lightSensor != null && sensorManager != null) {
            sensorManager.registerListener(this, lightSensor, SensorManager.SENSOR_DELAY_NORMAL, handler);
        } else {
            GSLogger.coreD("MultipleSensorInfoGetter: light sensor not supported");
        }

        if (magneticFieldSensor != null && sensorManager != null) {
            sensorManager.registerListener(this, magneticFieldSensor, SensorManager.SENSOR_DELAY_NORMAL, handler);
        } else {
            GSLogger.coreD("MultipleSensorInfoGetter: magnetic field sensor not supported");
        }

        if (pressureSensor != null && sensorManager != null) {
            sensorManager.registerListener(this, pressureSensor, SensorManager.SENSOR_DELAY_NORMAL, handler);
        } else {
            GSLogger.coreD("MultipleSensorInfoGetter: pressure sensor not supported");
        }

        if (temperatureSensor != null && sensorManager != null) {
            sensorManager.registerListener(this, temperatureSensor, SensorManager.SENSOR_DELAY_NORMAL, handler);
        } else {
            GSLogger.coreD("MultipleSensorInfoGetter: temperature sensor not supported");
        }


        if (gravitySensor != null && sensorManager != null) {
            sensorManager.registerListener(this, gravitySensor, SensorManager.SENSOR_DELAY_NORMAL, handler);
        } else {
            GSLogger.coreD("MultipleSensorInfoGetter: gravity sensor not supported");
        }

        if (linearAccelerationSensor != null && sensorManager != null) {
            sensorManager.registerListener(this, linearAccelerationSensor, SensorManager.SENSOR_DELAY_NORMAL, handler);
        } else {
            GSLogger.coreD("MultipleSensorInfoGetter: linear acceleration sensor not supported");
        }

        if (distanceSensor != null && sensorManager != null) {
            sensorManager.registerListener(this, distanceSensor, SensorManager.SENSOR_DELAY_NORMAL, handler);
        } else {
            GSLogger.coreD("MultipleSensorInfoGetter: proximity sensor not supported");
        }

        if (rotationVectorSensor != null && sensorManager != null) {
            sensorManager.registerListener(this, rotationVectorSensor, SensorManager.SENSOR_DELAY_NORMAL, handler);
        } else {
            GSLogger.coreD("MultipleSensorInfoGetter: rotation vector sensor not supported");
        }
    }

    public void stopListening() {
        if (sensorManager != null) {
            // Unregistering by listener alone removes every sensor registered above in one call.
            sensorManager.unregisterListener(this);
        }
    }

    /**
     * Runs on the looper of the handler given at registration and writes into the shared store
     * according to the event's sensor type.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        // Three-axis types read values[0] to values[2], and scalar types read only values[0].
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                float accX = event.values[0];
                float accY = event.values[1];
                float accZ = event.values[2];
                // Each write replaces the previous string, so after several events in the window
                // only the latest remains. For example, readings 0.1, 9.8 and 0.2 become the label
                // followed by X = 0.1, Y = 9.8, Z = 0.2.
                SensorDataManager.getInstance().setAcceleration_sensor("加速度传感器: X = " + accX + ", Y = " + accY + ", Z = " + accZ);
                break;
            case Sensor.TYPE_GRAVITY:
                float gravityX = event.values[0];
                float gravityY = event.values[1];
                float gravityZ = event.values[2];
                SensorDataManager.getInstance().setGravity_sensor("重力传感器: X = " + gravityX + ", Y = " + gravityY + ", Z = " + gravityZ);
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                float magneticX = event.values[0];
                float magneticY = event.values[1];
                float magneticZ = event.values[2];
                SensorDataManager.getInstance().setMagnetic_sensor("磁场传感器: X = " + magneticX + ", Y = " + magneticY + ", Z = " + magneticZ);
                break;
            case Sensor.TYPE_GYROSCOPE:
                float gyroX = event.values[0];
                float gyroY = event.values[1];
                float gyroZ = event.values[2];
                SensorDataManager.getInstance().setGyroscope_sensor("陀螺仪传感器: X = " + gyroX + ", Y = " + gyroY + ", Z = " + gyroZ);
                break;
            case Sensor.TYPE_LIGHT:
                float lightLevel = event.values[0];
                // Light is stored as the bare number, such as "120.0" for a reading of 120,
                // without the label the other types carry.
                SensorDataManager.getInstance().setLight_sensor(String.valueOf(lightLevel));
                break;
            case Sensor.TYPE_PRESSURE:
                float pressure = event.values[0];
                break;
            case Sensor.TYPE_PROXIMITY:
                float distance = event.values[0];
                SensorDataManager.getInstance().setDistance_sensor("距离传感器: 值 = " + distance);
                break;
            case Sensor.TYPE_LINEAR_ACCELERATION:
                float linearAccelX = event.values[0];
                float linearAccelY = event.values[1];
                float linearAccelZ = event.values[2];
                SensorDataManager.getInstance().setLinear_acceleration_sensor("线性加速度传感器: X = " + linearAccelX + ", Y = " + linearAccelY + ", Z = " + linearAccelZ);
                break;
            case Sensor.TYPE_ROTATION_VECTOR:
                float rotationX = event.values[0];
                float rotationY = event.values[1];
                float rotationZ = event.values[2];
                SensorDataManager.getInstance().setRotation_vector_sensor("旋转矢量传感器: X = " + rotationX + ", Y = " + rotationY + ", Z = " + rotationZ);
                break;
            case Sensor.TYPE_AMBIENT_TEMPERATURE:
                float temperature = event.values[0];
                // Temperature, like proximity, is a single value formatted after its label.
                SensorDataManager.getInstance().setTemperature_sens("温度传感器: 值 = " + temperature);
                break;

            default:
                break;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * When the callback fires, a sensor type with no event in the window still holds its earlier
     * value, or null, in SensorDataManager.
     */
    public static void initSensor(Context context, final AsynchronousCallback callback) {

        // A new listener is made on each call, so overlapping calls each run their own
        // registration, window and thread while writing to the same shared store.
        final MultipleSensorInfoGetter SINGLE = new MultipleSensorInfoGetter(context);

        // The dedicated thread keeps sensor delivery and the delayed callback off the caller's
        // thread.
        HandlerThread handlerThread = new HandlerThread("sensor-collector");
        handlerThread.start();
        Handler handler = new Handler(handlerThread.getLooper());
        // Registration happens on the collector thread and passes that thread's handler, so
        // events and cleanup share one looper. The looper stays free during the 500 ms wait, so
        // the readings are delivered before the callback.
        handler.post(() -> SINGLE.startListeningWithHandler(handler));
        handler.postDelayed(() -> {
            try {
                // The callback fires about 500 ms after registration whether or not any reading
                // arrived, on the collector thread.
                if (null != callback) {
                    callback.onSuccess();
                }
            } finally {
                SINGLE.stopListening();
                // quitSafely finishes messages that are already due, then ends the looper and its
                // thread.
                handlerThread.quitSafely();
            }
        }, 500);
    }

}
