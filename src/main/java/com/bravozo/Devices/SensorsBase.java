/*
 * Base for sensor wrappers: it gets the system SensorManager, sets isAvailable false when that is
 * null, keeps the last reported accuracy, and offers empty Start and Stop for subclasses to
 * override.
 */
package com.bravozo.Devices;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.bravozo.FitClock.ClockApplication;

public abstract class SensorsBase implements SensorEventListener {

    public int status;
    public int accuracy;

    SensorManager mSensorManager;
   boolean isAvailable;

    /**
     * Latest event values, assigned by subclasses in onSensorChanged.
     */
    float[] Results;

    SensorsBase() {
        mSensorManager = (SensorManager) ClockApplication.getContext().getSystemService(Context.SENSOR_SERVICE);
        isAvailable = (mSensorManager != null);
    }

   public void Stop() {
    }

    public void Start() {
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        this.accuracy = accuracy;
    }
}
