/*
 * Adapts the shared GPS base class to this app, routing context, locking and the per-second
 * broadcast receiver through the application singleton. StartAll gets today's "Outdoor" group id,
 * starts the step sensor from zero and resets GPS data when the outdoor record reports a new day.
 * SaveResults drops short sessions; otherwise it adds distance and time to the outdoor totals,
 * inserts one row into the events table and marks both history reports stale. The map file name is
 * kept in the config JSON under GPS/map_file.
 */
package com.bravozo.Devices;

import android.content.ContentValues;
import android.content.Context;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.bravozo.FitClock.ClockApplication;
import com.bravozo.FitClock.DBHandler;
import com.bravozo.gps_base.GpsExtended;
import com.bravozo.tools.BaseJson;
import com.bravozo.tools.Others;

public class GpsNew extends GpsExtended {

    /**
     * Group id from DBHandler.CreateToday in StartAll, written as "gid" on every saved event row,
     * so StartAll must run before SaveResults.
     */
    private int gid;

    /**
     * Fallback name used when the config has no map_file entry; SetMapFile overwrites it for the
     * rest of the process.
     */
    private static String MAP_FILE = "bulgaria.map";

    public GpsNew(BaseJson baseJson) {
        super(baseJson);
    }

    @Override
    public void RegisterReceivers() {
        getContext().registerReceiver(secondReceiver,
                new IntentFilter(ClockApplication.clockApplication.broadCastSecond));
    }

    @Override
    public Context getContext() {
        return ClockApplication.clockApplication.getApplicationContext();
    }

    @Override
    public void LockUnLock(boolean aLock, long upTimeMilis) {
        ClockApplication.clockApplication.LockUnLock(aLock, upTimeMilis);
    }

    /**
     * GPS data is cleared only when ResetTodayOutdoor returns true.
     */
    public void CheckToday(){
        if (ClockApplication.clockApplication.rjOutDoor.ResetTodayOutdoor()) {
            ResetGPSData();
        }
    }

    public static String GetMapFile(){
        // The full path is MAP_DIR followed by the configured name, or MAP_FILE when the key is
        // absent.
        return Others.MAP_DIR + ClockApplication.clockApplication.confJson.GetValue("GPS", "map_file", MAP_FILE);
    }

    /**
     * The new name is stored in the static field and persisted at once with ToFile, so GetMapFile
     * returns it after a restart.
     */
    public static void SetMapFile(String name){
        MAP_FILE = name;
        ClockApplication.clockApplication.confJson.SetValue("GPS", "map_file", MAP_FILE);
        ClockApplication.clockApplication.confJson.ToFile();
    }

    @Override
    public void StartAll() {
        super.StartAll();

        // The group id is fetched after the base start and before the step sensor starts, and that
        // sensor's Start clears the step count for the new session.
        gid = DBHandler.CreateToday("Outdoor","Outdoor");

        ClockApplication.clockApplication.sensorStep.Start();
        CheckToday();
    }

    @Override
    public void SaveResults() {
        //check what we have
        if (!hasToSave) return;
        float distance = (float) nLoc.distance;
        long upTimeMilliSec = nLoc.upTimeMilliSec;
        // A session is dropped only when both limits fail: 300 m in 20 s is dropped, while 300 m
        // in 45 s or 600 m in 10 s is saved.
        if (distance < 500 && upTimeMilliSec < 30000){
            hasToSave = false;
            ResetValues();
            return;
        }
        super.SaveResults();

        ClockApplication.clockApplication.rjOutDoor.AddMeters(activityName, distance);
        ClockApplication.clockApplication.rjOutDoor.AddMilliSec(activityName, upTimeMilliSec);
        ClockApplication.clockApplication.rjOutDoor.ToFile();

        // startSteps counts steps since the sensor started; it is saved as 0 when the outdoor
        // record holds no Step value for this activity (GetValue defaults to 0).
        int step = ClockApplication.clockApplication.sensorStep.startSteps;
        int stepAll = ClockApplication.clockApplication.rjOutDoor.GetValue("Activities",activityName,"Step",0);
        if (stepAll == 0) step = 0;

        OutDoorSave(gid, activityName, actionStart, step, distance, upTimeMilliSec, additional.toString());
        // The flag is cleared and the values reset so a later call cannot save the same session
        // again.
        hasToSave = false;
        ResetValues();
        //req history to be redrown
        ClockApplication.clockApplication.reportClock.freshHistory = false;
        ClockApplication.clockApplication.reportOutdoor.freshHistory = false;
    }

    /**
     * Inserts one "events" row: reps holds steps, load holds meters, duration is milliseconds,
     * created is the session start and gid ties it to today's group. A new DBHandler is opened and
     * the database is closed after the insert.
     */
    static private void OutDoorSave(int id, String activity, long timeStart, int reps, float meters,
                                    long upTimeMilliSec, String additional) {
        ContentValues values = new ContentValues();
        values.put("Event", "Outdoor");
        values.put("SubEvent", activity);
        values.put("reps", reps); //steps
        values.put("load", meters);
        values.put("duration", upTimeMilliSec);
        values.put("created", timeStart);
        values.put("Notes", additional);
        values.put("gid", id);

        DBHandler dbHandler = new DBHandler(ClockApplication.getContext());
        SQLiteDatabase database = dbHandler.getWritableDatabase();
        database.insert("events", null, values);
        database.close();
    }

    @Override
    public Location getNetLastLocation(){
        // The live network fix from nLoc wins while active; otherwise the provider's last known
        // location is used, and a SecurityException is logged and gives null.
        if (nLoc.isActive)
            return nLoc.Value();

        Location locationN = null;
        try {
            locationN = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException e) {
            Log.e("Err16", e.toString());
        }
        return locationN;
    }
}
