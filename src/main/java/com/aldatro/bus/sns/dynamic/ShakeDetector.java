/*
 * Listens to the default accelerometer and calls ShakeListener.onShake whenever a reading on any
 * axis exceeds the threshold in magnitude; start registers and stop unregisters this object with
 * SensorManager.
 */
package com.aldatro.bus.sns.dynamic;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇
 */
public class ShakeDetector implements SensorEventListener {
    // 阈值，任一轴加速度超过这值后产生作用
    private static final int SHAKE_THRESHOLD = 14;

    private SensorManager sensorManager = null;

    private ShakeListener listener = null;

    public interface ShakeListener {
        void onShake();
    }

    public ShakeDetector(Context context) {
        sensorManager = (SensorManager) context
                .getSystemService(Context.SENSOR_SERVICE);
    }

    public void setListener(ShakeListener listener) {
        this.listener = listener;
    }

    public void start() {
        // Must be paired with stop, or sensor events keep arriving after the screen using it goes
        // away.
        sensorManager.registerListener(this,
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        int sensorType = event.sensor.getType();
        float[] values = event.values;

        // 可以得到传感器实时测量出来的变化值
        if (sensorType == Sensor.TYPE_ACCELEROMETER) {
            // Readings are in m/s² and include gravity, so a device at rest shows about 9.8 on one
            // axis and stays below 14; every qualifying event fires, so one shake can call onShake
            // several times.
            if ((Math.abs(values[0]) > SHAKE_THRESHOLD)
                    || (Math.abs(values[1]) > SHAKE_THRESHOLD)
                    || (Math.abs(values[2]) > SHAKE_THRESHOLD)) {

                System.out.println("sensor value ==  " + values[0] + " "
                        + values[1] + " " + values[2]);

                if (listener != null) {
                    listener.onShake();
                }
            }
        }
    }

}
