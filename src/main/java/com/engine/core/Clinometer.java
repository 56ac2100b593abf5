package com.engine.core;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.engine.core.callbacks.ClinometerCallback;

/**
 * The phone's tilt from its rotation vector sensor, passed to the callback as pitch, yaw and roll
 * in whole degrees.
 */
public class Clinometer implements SensorEventListener {
    private final SensorManager sensorManager;
    private final Sensor sensor;
    private ClinometerCallback callBack;
    private boolean running;

    public Clinometer(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
    }

    /** Whether the phone has the sensor. */
    public boolean isExists() {
        return sensor != null;
    }

    public boolean isRunning() {
        return running;
    }

    public void start() {
        if (sensor == null || running) return;
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        running = true;
    }

    public void stop() {
        if (!running) return;
        sensorManager.unregisterListener(this);
        running = false;
    }

    public void setCallBack(ClinometerCallback callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] rotation = new float[9];
        float[] orientation = new float[3];
        SensorManager.getRotationMatrixFromVector(rotation, event.values);
        // azimuth (yaw), pitch and roll, in radians
        SensorManager.getOrientation(rotation, orientation);
        if (callBack != null)
            callBack.onSensorChanged(degrees(orientation[1]), degrees(orientation[0]), degrees(orientation[2]));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private static int degrees(float radians) {
        return (int) Math.round(Math.toDegrees(radians));
    }
}
