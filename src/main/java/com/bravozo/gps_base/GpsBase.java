/*
 * Runs an Android GPS recording session. StartAll requests GPS fixes, and each fix goes through
 * the location listener into AddPoints (track and waypoints into OutDoorFile and the optional
 * AddLoc) and into the MeanLocation average. StatusChange then derives an off, wait, low or on
 * state that is sent to views. Events go out as broadcasts on broadCastGPS carrying a command
 * extra, and SecondReceiver stops the session once the auto-off deadline passes. StopAll writes
 * the GPX file, stores summary figures in the additional JSON, restores WiFi and releases the
 * lock. Settings come from BaseJson at construction and are written back in OnDestroy.
 */
package com.bravozo.gps_base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.bravozo.tools.BaseJson;

import java.io.File;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Subclasses supply the context, register secondReceiver and implement the lock; getContext must
 * already work when this constructor runs.
 */
public abstract class GpsBase {

    // abstract methods

    public abstract void RegisterReceivers();

    public abstract void LockUnLock(boolean b, long maxlen);

    public abstract Context getContext();

    public String broadCastGPS = "com.bravozo.GPS";

    public String MAP_NEW_ROUTE = "map.new.route";

    int autoOff = 60;          //        autoOff

    /**
     * Absolute wall-clock time in ms. StartAll sets it, and accurate fixes that show movement push
     * it forward.
     */
    private long refreshLen = 0;       // auto-off deadline in milisec

    int minAcc = 8;            //        minGpsAcc
    int minAlt = 1;            //        minAlt
    int autoWiFi = 0;          //        autoWiFi

    public int meanGpsLen = 3;        //        meanGpsLen
    /**
     * Wall-clock ms of the last fix. It stays 0 until the first fix, so FreshData is huge and
     * StatusChange reports GPS_WAIT until a fix arrives.
     */
    private long gpsTaken = 0;        //        gpsTaken (last)

    public String activityName = "";

    // points

    String GPS_SAT_STAT = "W";

    public String GPS_SAT_STAT_SIG = "0";

    public OutDoorFile outDoorFile;

    // Routes

    public OutDoorFile routeFile = null;

    // MeanGps

    public MeanLocation nLoc;

    public boolean isActive = false;  //         GpsIsActive

    boolean TrackMe = false;

    public boolean WayPoint = false; // toShow WayPoint on screen

    private boolean RoutePoint = false; // toShow WayPoint on screen

    public String WayPointName = "";  // Name of WayPoint

    public String FileName = "";

    BaseJson confJson;

    public AddLoc addLoc = null;

    public LocationManager locationManager;

    int GpsStatus = 0;

    public static final int GPS_OFF = 0;

    public static final int GPS_ON = 1;

    public static final int GPS_WAIT = 2;

    public static final int GPS_LOW = 3;

    public boolean freshHistory = false;

    public long actionStart, actionStop;

    public JSONObject additional = null;

    /**
     * Only checks state; which broadcast triggers it is decided by the subclass in
     * RegisterReceivers.
     */
    class SecondReceiver extends BroadcastReceiver {  //      SecondReceiver

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts a Location event when the last fix is more than 2 whole seconds old, so
            // listeners refresh while fixes are missing.
            if (FreshData() > 2) {
                GenerateEvent();
            }

            // Ends the session once the auto-off deadline has passed without being extended by a
            // moving or precise fix.
            if (isActive && System.currentTimeMillis() > refreshLen) {
                StopAll();
            }

        }

    }

    public SecondReceiver secondReceiver;

    private WifiManager wifi;

    private boolean WiFiStat;

    public PlayStatus playStatus;

    public String dStandShow = "HHMMSS";

    public String prefix = "";

    public GpsBase(BaseJson confjs) {

        confJson = confjs;

        locationManager = (LocationManager) getContext()
                .getSystemService(Context.LOCATION_SERVICE);

        wifi = (WifiManager) getContext().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);

        secondReceiver = new SecondReceiver();

        // Built with the field value 3 for meanGpsLen. A configured MeanGpsLen only takes effect
        // through nLoc.Reset in ResetData.
        nLoc = new MeanLocation(meanGpsLen);

        // Runs before playStatus exists. This works only because isActive is still false here, so
        // the branches that use playStatus are skipped.
        StatusChange();

        playStatus = new PlayStatus(this);

        LoadGpsSetup();

        // Called last so that receivers cannot fire against a half-built object.
        RegisterReceivers();
    }


    public void OnDestroy() {
        // The receiver is unregistered before StopAll so it cannot call StopAll at the same time.
        // Afterwards the setup, including any changed values, is persisted.
        getContext().unregisterReceiver(secondReceiver);
        StopAll();
        SaveGpsSetupToFile();

    }

    public void ResetGPSData() {

        try {
            // Both commands go to the "gps" provider. The toast only appears if neither call
            // throws SecurityException.
            locationManager.sendExtraCommand("gps", "force_xtra_injection",
                    null);
            locationManager.sendExtraCommand("gps", "force_time_injection",
                    null);
            Toast.makeText(getContext(), "GPS data reset", Toast.LENGTH_SHORT).show();
        } catch (SecurityException e) {
            Log.e("Err14", e.toString());
        }

    }

    /**
     * Status changes for the drawing views travel as one broadcast with command, type and an int
     * in "button", for example track on or off as 1 or 0.
     */
    void SendToChild(String command, String par_type, int button) {

        Intent gIntent = new Intent("com.bravozo.extended_view.BaseDrawOnView");
        gIntent.putExtra("command", command);
        gIntent.putExtra("type", par_type);
        gIntent.putExtra("button", button);
        getContext().sendBroadcast(gIntent);
    }

    public void SwitchTracking() {
        // Tracking cannot start before a session is running; GPS_OFF means no session.
        if (GpsStatus == GPS_OFF)
            return;

        if (!TrackMe) {
            // The track is started in the file before TrackMe is set, so AddPoints never appends
            // to a track that was not started.
            outDoorFile.StartTrack();
            TrackMe = true;
            SendToChild("track_status", "track", 1);
        } else {
            TrackMe = false;
            SendToChild("track_status", "track", 0);
        }
    }

    /**
     * Picks the state in priority order: inactive gives OFF, stale gives WAIT, inaccurate gives
     * LOW, otherwise ON. With validity 3, a fix taken 5 s ago gives 5 > 3 and so GPS_WAIT,
     * whatever its accuracy.
     */
    private void StatusChange() {
        int newState = GPS_OFF;
        if (isActive) {

            if (FreshData() > validity) {
                playStatus.SetReady(false);
                newState = GPS_WAIT;
            } else if (accuracy > minAcc) {
                playStatus.SetReady(false);
                newState = GPS_LOW;
            } else
                newState = GPS_ON;
        }

        // Broadcasts only on a real change, so repeated fixes in the same state do not flood the
        // views.
        if (newState != GpsStatus) {
            GpsStatus = newState;
            SendToChild("gps_status", "gps", GpsStatus);
        }

    }

    int minBearing;

    public String GetDistance() {
        return GetDistance(nLoc.GetDistance());
    }

    /**
     * Converts metres to kilometres with three decimals, for example 2500 becomes "2.500".
     * Locale.ENGLISH keeps the decimal point a dot.
     */
    private static String GetDistance(double len) {
        return String.format(Locale.ENGLISH, "%.3f", len / 1000);
    }

    //   ---------------------------       ---------------------  Setup ------------------------
    int validity;              //               validity

    public void LoadGpsSetup() {

        // These calls replace the field initializers (minAcc 8, autoOff 60) on every construction.
        minAcc = confJson.GetValue("GPS", "MinAcc", 4);

        meanGpsLen = confJson.GetValue("GPS", "MeanGpsLen", 3);
        // MinDist is stored directly in nLoc rather than in a field of this class.
        nLoc.minDist = confJson.GetValue("GPS", "MinDist", 5);

        minAlt = confJson.GetValue("GPS", "MinAlt", 1);
        autoOff = confJson.GetValue("GPS", "AutoOff", 15);
        validity = confJson.GetValue("GPS", "Validity", 3);
        autoWiFi = confJson.GetValue("GPS", "AutoWiFi", 0);

        minBearing = confJson.GetValue("GPS", "MinBearing", 5);
    }

    /**
     * Writes back exactly the keys LoadGpsSetup reads, so a load followed by a save keeps them
     * unchanged.
     */
    public void SaveGpsSetup() {

        confJson.SetValue("GPS", "MinAcc", minAcc);

        confJson.SetValue("GPS", "MeanGpsLen", meanGpsLen);
        confJson.SetValue("GPS", "MinDist", nLoc.minDist);

        confJson.SetValue("GPS", "MinAlt", minAlt);
        confJson.SetValue("GPS", "AutoOff", autoOff);
        confJson.SetValue("GPS", "Validity", validity);
        confJson.SetValue("GPS", "AutoWiFi", autoWiFi);

        confJson.SetValue("GPS", "MinBearing", minBearing);

    }

    public void SaveGpsSetupToFile() {
        SaveGpsSetup();
        confJson.ToFile();
    }


    private void GetWiFiStateStart() {
        // Remembers whether WiFi was on at start, so StopAll can restore it when autoWiFi is 1.
        WiFiStat = wifi.isWifiEnabled();
        if (WiFiStat) {
            if (autoWiFi == 1) {
                wifi.setWifiEnabled(false);
            }
        }
    }

    /**
     * Becomes true only when AddPointToMean returns 2; until then SaveResults writes nothing.
     */
    public boolean hasToSave = false;

    public void StartAll() {

        if (!isActive) {
            hasToSave = false;
            TrackMe = false;
            // A fresh OutDoorFile must exist before StartGpsReceiver, because the listener writes
            // to it from the first fix.
            outDoorFile = new OutDoorFile();
            outDoorFile.prefix = prefix;
            ResetData();
            // Auto-off deadline in minutes times 60000. With the default 15 it is 900,000 ms from
            // now.
            refreshLen = System.currentTimeMillis() + autoOff * 60000;
            StartGpsReceiver();
            // Holds the lock for at most 2 h (7,200,000 ms), only if the receiver started, as
            // StopAll releases it only then.
            if (isActive)
                LockUnLock(true, 2 * 60 * 60 * 1000);
            actionStart = System.currentTimeMillis();
        }

    }

    public void SwitchPause() {
        if (!isActive)
            StartAll();
        playStatus.SwitchPause();
    }

    public void SwitchStartStop(int mode) {

        if (!isActive) {
            // The pause mode is set before StartAll, so playStatus.Start inside StartGpsReceiver
            // runs with it already in place.
            playStatus.SetPause(mode); // mode = 0 ready 1 pause
            StartAll();
        } else {
            StopAll();
        }

    }

    public void StopAll() {

        if (!isActive)
            return;         // already stoped

        actionStop = System.currentTimeMillis();
        TrackMe = false;
        // Cleared first so the StatusChange near the end computes GPS_OFF and broadcasts it.
        isActive = false;
        playStatus.Stop();
        try {
            // Appends a final waypoint at the averaged position, named by the distance string,
            // before the file is written.
            outDoorFile.AddLocToWay(nLoc.Value(), GetDistance(), false);
            outDoorFile.WriteXml(FileName, FileName);

            // If a SecurityException stops this block, results and status are not updated. WiFi
            // and the lock below are still restored.
            locationManager.removeUpdates(locationListener);
            // GpsStatus APIs throw on SDK 31 and up; the session runs on there without satellite status.
            if (Build.VERSION.SDK_INT < 31)
                locationManager.removeGpsStatusListener(gpsStatListener);
            SaveResults();
            StatusChange();
            FileName = "";
        } catch (SecurityException e) {
            Log.e("Exc", e.toString());
        }

        if (autoWiFi == 1) {
            wifi.setWifiEnabled(WiFiStat);
        }
        LockUnLock(false, 2 * 60 * 60 * 1000);
    }

    private void StartGpsReceiver() {

        try {
            // Zero minimum time and distance ask for every fix the provider delivers.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    0, 0, locationListener);
            if (Build.VERSION.SDK_INT < 31)
                locationManager.addGpsStatusListener(gpsStatListener);
            // isActive is set only after the requests succeed. On SecurityException the session
            // stays inactive and StartAll takes no lock.
            isActive = true;
            playStatus.Start();
            GetWiFiStateStart();
        } catch (SecurityException e) {
            Log.e("Exc", e.toString());
        }
    }

    // seconds since the last GPS fix
    private long FreshData() {
        // Integer division truncates, so 2999 ms counts as 2 s.
        return (System.currentTimeMillis() - gpsTaken) / 1000;
    }

    private final Object saveResultsLock = new Object();

    /**
     * Fills the additional JSON created in ResetData with the session summary. Long timestamps
     * widen to the double overload.
     */
    public void SaveResults() {

        if (!hasToSave)
            return;

        synchronized (saveResultsLock) {
            AddToAdditional("ActionStart", actionStart);
            AddToAdditional("ActionEnd", actionStop);

            AddToAdditional("EndAlt", nLoc.Altitude.Value());
            AddToAdditional("StartAlt", nLoc.Altitude.StartValue());
            AddToAdditional("MinAlt", nLoc.Altitude.MinValue());
            AddToAdditional("MaxAlt", nLoc.Altitude.MaxValue());
            AddToAdditional("MeanAlt", nLoc.Altitude.MeanTotalVal());
            AddToAdditional("MaxSpeed", nLoc.MaxSpeed());
            AddToAdditional("Distance", nLoc.distance);
            AddToAdditional("MsPaused", nLoc.msPaused);
            AddToAdditional("MsStand", nLoc.msStand);

            AddToAdditional("MsUptime", nLoc.upTimeMilliSec);

            // The GPX name is recorded only when the file reports changes.
            if (outDoorFile.IsModified)
                AddToAdditional("OutDoorFile", FileName);

            freshHistory = false;
        }


    }

    public boolean SetFileName(String filename) {
        // Rejects any name containing a dot: "run.1" splits into two parts and is refused, while
        // "run" gives one part.
        String[] parts = filename.split("\\.");
        if ((parts != null) && parts.length > 1) {
            return false;
        }

        String FullFile = OutDoorFile.MkGpxDir() + File.separator + filename + ".gpx";
        // A name whose .gpx already exists in the GPX directory is refused, as WriteXml never overwrites it.
        if ((new File(FullFile)).exists()) {
            return false;
        }

        FileName = filename;

        return true;
    }

    //***********************************************************************
    //
    //                           Location


    private GpsStatus.Listener gpsStatListener = new GpsStatus.Listener() {

        @Override
        public void onGpsStatusChanged(int event) {
            try {
                // Rebuilds both status strings on each event. Each satellite adds "snr:prn:used;"
                // with used as 1 or 0, and two satellites with one in the fix give GPS_SAT_STAT
                // "2:1".
                GpsStatus gpsStatus = locationManager.getGpsStatus(null);
                Iterable<GpsSatellite> satellites = gpsStatus.getSatellites();

                int stCount = 0, useCount = 0;
                StringBuilder sSAT = new StringBuilder();

                if (satellites != null) {
                    Iterator<GpsSatellite> sat = satellites.iterator();

                    while (sat.hasNext()) {
                        GpsSatellite oneSat = sat.next();
                        sSAT.append(oneSat.getSnr());
                        sSAT.append(":");
                        sSAT.append(oneSat.getPrn());
                        sSAT.append(":");

                        stCount++;

                        if (oneSat.usedInFix()) {
                            sSAT.append("1");
                            useCount++;
                        } else
                            sSAT.append("0");

                        sSAT.append(";");

                    }
                }

                GPS_SAT_STAT = String.valueOf(stCount) + ":" + String.valueOf(useCount);
                GPS_SAT_STAT_SIG = sSAT.toString();

            } catch (SecurityException e) {
                Log.e("GPS stat", "No permission");
            }
            // Runs even when permission fails, so the state still follows fix age and accuracy.
            StatusChange();
        }
    };

    private float accuracy;  //         lastAccuracy

    private LocationListener locationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {

            // Stamped first so the closing StatusChange sees this fix as fresh.
            gpsTaken = System.currentTimeMillis();

            // Every fix reaches AddPoints, including ones too inaccurate for the average.
            AddPoints(location);

            accuracy = location.getAccuracy();

            if (accuracy > minAcc) {  // SHOW on display but to BIG

                GenerateEvent();

            } else {
                // Only accurate fixes reach this point. The deadline moves to fix time plus
                // autoOff minutes when speed exceeds 0.1 m/s or accuracy is under 5 m.
                if ((location.getSpeed() > 0.1) || (accuracy < 5f)) // Moving or small accuracy
                    refreshLen = gpsTaken + autoOff * 60000;

                switch (AddPointToMean(location)) {
                    case 0: // no points
                        playStatus.SetReady(false);
                        break;
                    case 1: // first points
                        playStatus.SetReady(true);
                        // The first averaged position becomes a waypoint named "Start".
                        outDoorFile.AddLocToWay(nLoc.Value(), "Start", false);
                        SendToChild("gps_status", "gps", GpsStatus);
                        break;
                    case 2:
                        playStatus.SetReady(true);
                        hasToSave = true;
                        break;
                    default:
                        break;
                }

                GenerateEvent();
            }

            StatusChange();
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

            GenerateEvent();
        }

        @Override
        public void onProviderEnabled(String provider) {

            GenerateEvent();
        }

        @Override
        public void onProviderDisabled(String provider) {

            GenerateEvent();
        }
    };


    private void AddPoints(Location location) {

        // The map centre follows every fix, even while recording is paused or off.
        if (addLoc != null)
            addLoc.PushCenter(location);

        // Nothing is recorded unless the play status is Play_On.
        if (playStatus.GetPlayStatus() != PlayStatus.Play_On)
            return;

        if (TrackMe) {
            if (addLoc != null)
                addLoc.PushLocation(location);
            outDoorFile.AddLocToTrace(location, true);
        }

        // Waypoint and route flags are one-shot. They are cleared once the next recorded fix has
        // been written.
        if (WayPoint) {
            if (addLoc != null)
                addLoc.PushPoint(location, WayPointName);

            outDoorFile.AddLocToWay(location, WayPointName, true);
            WayPoint = false;
        }

        if (RoutePoint) {
            if (addLoc != null)
                addLoc.PushPoint(location, "");
            outDoorFile.AddLocToWay(location, "", true);
            RoutePoint = false;
        }
    }

    //***********************************************************************

    public int AddPointToMean(Location location) {

        // The current pause flag goes into the average, so MeanLocation can separate paused time
        // from moving time.
        return nLoc.Add(location, playStatus.PauseIng);

    }

    public Location getNetLastLocation() {

        // Prefers the session's averaged position. Otherwise it falls back to the network
        // provider's last fix, which may be null.
        if (nLoc.isActive)
            return nLoc.Value();

        Location netLoc = null;

        try {
            netLoc = locationManager
                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException e) {
            Log.e("Err16", e.toString());
        }

        return netLoc;
    }

    //***************************************************            GenerateEvent

    private void GenerateEvent() {
        GenerateEvent("Location");
    }

    private void GenerateEvent(String command) {
        Intent gIntent = new Intent(broadCastGPS);
        gIntent.putExtra("command", command);
        getContext().sendBroadcast(gIntent);
    }

    public void AddToAdditional(String name, String value) {
        // Empty strings are skipped. Before ResetData, additional is null, and the resulting
        // NullPointerException is caught and logged.
        if (value.length() == 0) {
            return;
        }
        try {
            additional.put(name, value);
        } catch (Exception e) {
            Log.e("GpsDevAdditional", e.toString());
        }
    }

    public void AddToAdditional(String name, double value) {

        try {
            // JSONObject.put rejects NaN and infinite doubles with an exception, which is logged
            // here and the key dropped.
            additional.put(name, value);
        } catch (Exception e) {
            Log.e("GpsDevAdditional", e.toString());
        }

    }

    public void ResetData() {

        nLoc.Reset(meanGpsLen);

        GPS_SAT_STAT = "W";

        GPS_SAT_STAT_SIG = "0";

        // A new JSON object per session, so summaries from earlier sessions do not carry over.
        additional = new JSONObject();

        ResetValues();

        // Listeners get a Location event from ResetValues first, then reset_data.
        GenerateEvent("reset_data");

    }

    public void ResetValues() {

        nLoc.ResetValues();

        GenerateEvent();

    }

    public void SetRouteFile(String routeName) {

        // A null or empty name clears the route. Both the GPS event and MAP_NEW_ROUTE are
        // broadcast in either case.
        if ((routeName == null) || (routeName.length() == 0)) {
            routeFile = null;
        } else {
            routeFile = new OutDoorFile(routeName);
        }

        GenerateEvent("set_filename");
        getContext().sendBroadcast(new Intent(MAP_NEW_ROUTE));

    }

    public void SetWayPoint(String pName) {

        if (GpsStatus == GPS_OFF)
            return;

        // An empty name falls back to the distance so far, for example "2.500". The point is
        // written at the next fix recorded while Play_On.
        if (pName.length() > 0) {
            WayPointName = pName;
        } else {
            WayPointName = GetDistance();
        }
        WayPoint = true;
        GenerateEvent("set_way_point");
    }

}
