/*
 * Registers for rotation vector events in the constructor and turns each one into an azimuth in
 * degrees, from 0 up to but not including 360. The result goes to the one CompassLister set, if
 * any. unbind stops the events and drops the listener.
 */
package com.ws.maplibrary.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * The phone's heading in degrees (0 = north) from its rotation vector sensor.
 */
public class CompassUtils implements SensorEventListener {
    private final SensorManager sensorManager;
    /**
     * May be null; events that arrive with no listener set are dropped.
     */
    private CompassLister compassLister;

    public interface CompassLister {
        /**
         * Receives the heading in degrees, 0 up to 360.
         */
        void onOrientationChange(float event_values_0);
    }

    public CompassUtils(Context context) {
        sensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        // On devices without this sensor nothing is registered, so the listener is never called.
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void setCompassLister(CompassLister compassLister) {
        this.compassLister = compassLister;
    }

    public void unbind() {
        // Unregistering and clearing the listener together stop any further callbacks after
        // unbind.
        sensorManager.unregisterListener(this);
        compassLister = null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] matrix = new float[9];
        float[] orientation = new float[3];
        SensorManager.getRotationMatrixFromVector(matrix, event.values);
        SensorManager.getOrientation(matrix, orientation);
        // getOrientation gives the azimuth in radians from -π to π. Adding 360 and taking the
        // remainder maps it to 0–360, so -90° becomes 270 and 45° stays 45.
        float degrees = (float) ((Math.toDegrees(orientation[0]) + 360) % 360);
        if (compassLister != null) {
            compassLister.onOrientationChange(degrees);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
