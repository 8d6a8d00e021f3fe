/*
 * Counts steps taken since Start with the hardware step counter, which reports a running total:
 * the first counter reading after Start becomes the baseline, and later readings are stored as
 * their difference from it. On SDK 19 and up, the sensors are looked up only when the device has
 * both the step counter and step detector features. When isAvailable is false, Start and Stop do
 * nothing and GetSteps returns "0". Detector events are registered but change no count. GpsNew
 * reads startSteps directly when it saves a session.
 */
package com.bravozo.Devices;

import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import com.bravozo.FitClock.ClockApplication;

// step counter
public class SensorStep extends SensorsBase {

    private Sensor mStepCounterSensor;
    private Sensor mStepDetectorSensor;
    /**
     * Steps since Start; stays 0 until a counter reading exceeds the baseline.
     */
    int startSteps=0;
    /**
     * -1 marks that no baseline reading has arrived since Start.
     */
    private int oldSteps = -1;

    public SensorStep(){
        PackageManager packageManager = ClockApplication.getContext().getPackageManager();

        if (ClockApplication.clockApplication.sdk >= 19) {
            isAvailable = packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER);
            if (isAvailable) isAvailable = packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_DETECTOR);

            if (isAvailable) {
                mStepCounterSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
                mStepDetectorSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
            }
        }
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {

        int getSteps = -1;
        Sensor sensor = sensorEvent.sensor;
        Results = sensorEvent.values;

        // An event with no values leaves getSteps at -1.
        if (Results.length > 0)
            getSteps = (int)Results[0];
        //If the sensor is the Counter sensor
        if (sensor.getType() == Sensor.TYPE_STEP_COUNTER) {
            // Example: a baseline of 10500 and a later reading of 10620 give 120; a reading at or
            // below the baseline sets the count to 0.
            if (oldSteps == -1)
                oldSteps = getSteps;
            else if (getSteps > oldSteps) {
              startSteps = getSteps - oldSteps;
            }
            else startSteps=0;
        }
    }

    public String GetSteps(){
        if (isAvailable)
            return Integer.toString(startSteps);
        return "0";
    }

    @Override
    public void Stop() {
        if (isAvailable) {
            // Status 0 marks the listeners as removed, matching the 1 set in Start.
            status = 0;
            mSensorManager.unregisterListener(this, mStepCounterSensor);
            mSensorManager.unregisterListener(this, mStepDetectorSensor);
        }
    }

    @Override
    public void Start(){
        if (isAvailable) {
            // Clearing the baseline and the count makes each Start count from zero again.
            oldSteps = -1;
            startSteps = 0;
            // Both sensors use the fastest delivery rate, and status 1 marks the wrapper as
            // running.
            mSensorManager.registerListener(this, mStepCounterSensor, SensorManager.SENSOR_DELAY_FASTEST);
            mSensorManager.registerListener(this, mStepDetectorSensor, SensorManager.SENSOR_DELAY_FASTEST);
            status = 1;
        }
    }

}
