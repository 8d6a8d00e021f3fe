/*
 * Tracks compass heading from the accelerometer and magnetometer. ChangeStatus(true) registers
 * both sensors, and each event stores its sensor's reading. Once a rotation matrix can be built,
 * the yaw in degrees is added to the public azimuth mean of five. Starts are counted, so the
 * listeners stay until there have been as many ChangeStatus(false) calls as starts, while
 * FinishAll drops them at once.
 */
package com.bravozo.gps_base;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import com.bravozo.tools.MeanVal;

public class AcceleratorMagnet implements SensorEventListener {
    private SensorManager mSensorManager;
    private boolean status = false;

    Context context;

    /**
     * Latest three-axis readings; both start at zero and are overwritten by each event from their
     * sensor.
     */
    private float mGData[] = new float[3];
    private float mMData[] = new float[3];
    /**
     * Rotation and inclination matrices filled by getRotationMatrix; 16 floats give the 4 by 4
     * form.
     */
    private float mR[] = new float[16];
    private float mI[] = new float[16];
    private float mOrientation[] = new float[3];
    /**
     * 180 / π, which turns radians into degrees.
     */
    private final static float rad2deg = 57.29578F;

    public MeanVal azimuth = new MeanVal(5);
    private int startCount = 0;
    private int mCount;

    public AcceleratorMagnet(Context context) {
        this.context = context;
    }

    /**
     * Fetches the sensor service only once; ChangeStatus does nothing if it is unavailable.
     */
    private boolean CheckManager() {
        if (mSensorManager == null) {
            mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        }
        return mSensorManager != null;
    }

    /**
     * Counted start: only the first call registers the listeners; later calls only raise startCount.
     */
    private void Start() {
        startCount++;
        if (startCount > 1){
            Log.e("Uff", "Start compass2 : " + startCount);
            return;
        }
        status = true;
        azimuth.Reset(5);
        mCount = 0;
        Sensor sensorAC = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor sensorMG = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        if (sensorAC != null) {
            // Accelerometer at game rate, magnetometer at normal rate; a missing sensor is simply
            // not registered.
            mSensorManager.registerListener(this, sensorAC, SensorManager.SENSOR_DELAY_GAME);
        }
        if (sensorMG != null) {
            mSensorManager.registerListener(this, sensorMG, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * After two starts, the first Stop leaves startCount at 1 with the sensors running, and the
     * second unregisters them.
     */
    private void Stop() {
        if (!status) return;
        startCount--;
        if (startCount == 0) {
            azimuth.Reset(5);
            mSensorManager.unregisterListener(this);
            status = false;
        }
    }

    public void FinishAll() {
        if (!status) return;
        // Drops every counted start, so a later ChangeStatus(true) registers the sensors again.
        startCount = 0;
        azimuth.Reset(5);
        mSensorManager.unregisterListener(this);
        status = false;
    }

    public void ChangeStatus(boolean bStart) {
        if (!CheckManager()) return;
        if (bStart) Start();
        else Stop();
    }

    @Override
    public void onAccuracyChanged(Sensor arg0, int arg1) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] sensorData;
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                sensorData = mGData;
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                sensorData = mMData;
                break;
            default:
                return;
        }
        System.arraycopy(event.values, 0, sensorData, 0, 3);
        // No orientation until both sensors have given a usable reading.
        if (!SensorManager.getRotationMatrix(mR, mI, mGData, mMData)) return;
        SensorManager.getOrientation(mR, mOrientation);
        float incl = SensorManager.getInclination(mI);

        // mOrientation[0] is in radians (-π..π); 0.5 rad gives 28.6 degrees. Each value is added
        // within 180 degrees of the mean so far, so facing south 179 and -179 do not average to 0
        // (north); the mean may then leave -180..180.
        float deg = rad2deg * mOrientation[0];
        // With a mean of 179 and a reading of -179, (179 + 179) / 360 rounds to 1, so 181 is
        // added.
        azimuth.Add(deg + 360 * Math.round((azimuth.Value() - deg) / 360));
        mCount++;
        // Counts only readings that gave a rotation matrix, so a log line is written every 1001
        // such readings; it prints integer degrees, then the count restarts.
        if (mCount > 1000) {
            Log.e("AcceleratorMagnet", "yaw: " + (int) (mOrientation[0] * rad2deg) +
                    "  pitch: " + (int) (mOrientation[1] * rad2deg) +
                    "  roll: " + (int) (mOrientation[2] * rad2deg) +
                    "  incl: " + (int) (incl * rad2deg)
            );
            mCount = 0;
        }
    }
}
