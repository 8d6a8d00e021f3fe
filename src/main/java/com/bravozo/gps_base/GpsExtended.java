/*
 * Extends the shared GPS state of GpsBase with user-adjustable settings and ready-to-show strings.
 * Each Modify method adds a signed step to one setting and clamps it into a fixed range; the
 * minimum distance is handed on to nLoc. The Get methods read the averaged fix, distance, uptime
 * and altitude held in nLoc and format them with the English locale, so decimals always use a dot.
 * When nLoc has no averaged fix yet, they fall back to zero strings.
 */
package com.bravozo.gps_base;

import com.bravozo.tools.BaseJson;
import com.bravozo.tools.Tools;

import java.util.Locale;

abstract public class GpsExtended extends GpsBase {
    public GpsExtended(BaseJson jIn){
        super(jIn);
    }

    public String GetAccName(){return activityName;}
    public void SetActiveActivityName(String name){activityName = name;}

    /**
     * Adds the step, then clamps, e.g. 28 plus 5 gives 30 and 3 minus 5 gives 1; the Modify
     * methods below use the same add-then-clamp pattern with their own bounds.
     */
    public void ModifyLasting(int ValIn){
        validity += ValIn;
        if (validity < 1) validity = 1;
        if (validity > 30) validity = 30;
    }

    public void ModifyMinDistance(int ValIn){ nLoc.ModifyMinDistance(ValIn);}

    public void ModifyMinAltitude(int ValIn){
        minAlt += ValIn;
        if (minAlt < 1) minAlt = 1;
        if (minAlt > 50) minAlt = 50;
    }

    public void ModifyMinAccuracy(int ValIn){
        minAcc += ValIn;
        if (minAcc < 2) minAcc = 2;
        if (minAcc > 200) minAcc = 200;
    }

    public void ModifyGpsLen(int ValIn){
        meanGpsLen += ValIn;
        if (meanGpsLen < 1) meanGpsLen = 1;
        if (meanGpsLen > 20) meanGpsLen = 20;
    }

    public void ModifyMinBearing(int ValIn){
        minBearing += ValIn;
        if (minBearing < 0) minBearing = 0;
        if (minBearing > 30) minBearing = 30;
    }

    /**
     * The clamp keeps the value at 0 or 1, so a step of +1 or -1 works as the switch that
     * GetAutoWiFi reports.
     */
    public void ModifyAutoWiFi(int ValIn){
        autoWiFi += ValIn;
        if (autoWiFi < 0) autoWiFi = 0;
        if (autoWiFi > 1) autoWiFi = 1;
    }

    /**
     * Does nothing while isActive is set, so the value only changes outside that state.
     */
    public void ModifyAuto(int ValIn){
        if (isActive) return;
        autoOff += ValIn;
        if (autoOff > 600) autoOff = 600;
        if (autoOff < 1) autoOff = 1;
    }

    public OutDoorFile GetRouteFile(){return routeFile;}
    public OutDoorFile GetOutdoorFile(){return outDoorFile;}
    public int GetMinBearing(){return minBearing;}
    public int GetMeanGpsLen(){return meanGpsLen;}

    /**
     * Returns -1 when GpsStatus is GPS_OFF, otherwise 1 when TrackMe is set and 0 when it is not.
     */
    public int RetTrackStatus(){if(GpsStatus == GPS_OFF) return -1;
        if(!TrackMe) return 0;
        else return 1;}

    /**
     * Share of the start-up wait still left, as a percentage of Wait_After, e.g. 12 of 30 gives
     * 40; anything above 99 is reported as 100.
     */
    public int GetWaitProcess(){
        float tProc = (nLoc.WaitAfterStart*100)/nLoc.Wait_After;
        return (int)(tProc > 99 ? 100 : tProc);
    }

    /**
     * Minutes do not wrap at an hour, e.g. 125 gives "02:05" and 3725 gives "62:05".
     */
    public String MinSec(long seconds){
        int timeSec = (int)seconds;
        int Min = timeSec/60, Sec = timeSec%60;
        return String.format(Locale.ENGLISH, "%02d:%02d", Min,Sec);
    }

    /**
     * Cycles HHMMSS, MMSS, M.00 forward when direction is 1 and backward otherwise; M.00 and any
     * unknown value fall to the default branch, so a bad value becomes HHMMSS or MMSS.
     */
    public void ChangeStandShow(int direction) {
        switch (dStandShow) {
            case "HHMMSS":
                dStandShow = (direction == 1) ? "MMSS" : "M.00";
                break;
            case "MMSS":
                dStandShow = (direction == 1) ? "M.00" : "HHMMSS";
                break;
            default:
                dStandShow = (direction == 1) ? "HHMMSS" : "MMSS";
        }
    }

    public String GetActiveUptimeSec() {return ToHHMMSS(nLoc.upTimeMilliSec / 1000);}
    /**
     * Location speed is in metres per second, and multiplying by 3.6 gives km/h.
     */
    public String GetSpeedM() {return Tools.DoubleToString((nLoc.Value().getSpeed() * 3.6), 3);}
    public String GetMaxSpeed() {return Tools.DoubleToString(nLoc.MaxSpeed() * 3.6, 3);}
    /**
     * Mean speed over moving time only: metres over seconds times 3.6 gives km/h, e.g. 1000 m in
     * 300 s gives 12. At 4 seconds or less it returns "0.00", so it never divides by zero.
     */
    public String GetMeanSpeedActiveTime() {
        int uTime = (int)(nLoc.upTimeMilliSec/1000);
        return (uTime > 4) ? Tools.DoubleToString((nLoc.distance * 3.6)/uTime, 3) : "0.00";
    }

    public String GetAuto() { return String.format(Locale.ENGLISH, "%d", autoOff); }
    public String GetLasting() { return String.format(Locale.ENGLISH, "%d", validity); }
    public String GetMinAcc() { return String.format(Locale.ENGLISH, "%d", minAcc); }
    public String GetMinDist() { return String.format(Locale.ENGLISH, "%d", nLoc.minDist); }
    public String GetMinAlt() { return String.format(Locale.ENGLISH, "%d", minAlt); }
    public String GetAutoWiFi() { return (autoWiFi == 1) ? "On" : "Off"; }
    public static String GetTime() { return  Tools.GetTime(System.currentTimeMillis()); }
    /**
     * Before nLoc has an averaged fix, 0 is formatted instead, giving "0:0:0.00".
     */
    public String GetLatDeg() { return DoubleToDegrees(nLoc.isActive ? nLoc.Value().getLatitude() : 0); }
    public String GetLonDeg() { return DoubleToDegrees(nLoc.isActive ? nLoc.Value().getLongitude() : 0); }
    public String GetLat() {return nLoc.isActive ?
            String.format(Locale.ENGLISH, "%.6f", nLoc.Value().getLatitude()) : "00.000000";}
    public String GetLon() {return nLoc.isActive ?
            String.format(Locale.ENGLISH, "%.6f", nLoc.Value().getLongitude()) : "00.000000";}
    /**
     * Adds nLoc's correction term to the travelled metres, converts to kilometres and floors the
     * result at zero.
     */
    public double GetCorrectedDistanceKm() {
        double out = (nLoc.distance + nLoc.DistanceCorrection())/1000d;
        return (out < 0) ? 0 : out;}

    /**
     * Keys other than the three below return "0".
     */
    public String GetAltParam(String key) {
        String out = "0";
        switch (key) {
            case "StartAlt":
                out = String.format(Locale.ENGLISH, "%.1f", nLoc.Altitude.StartValue());
                break;
            case "MinAlt":
                out = String.format(Locale.ENGLISH, "%.1f", nLoc.Altitude.MinValue());
                break;
            case "MaxAlt":
                out = String.format(Locale.ENGLISH, "%.1f", nLoc.Altitude.MaxValue());
                break;
        }
        return out;
    }

    /**
     * With no averaged fix, and while waiting, GPS_SAT_STAT is shown in place of the accuracy;
     * GPS_OFF gives "~" and any other status gives an empty string.
     */
    public String GetAcc() {
        String out = "";
        switch (GpsStatus) {
            case GPS_ON:
            case GPS_LOW:
                out = nLoc.isActive ? String.format(Locale.ENGLISH, "%.1f", nLoc.Value().getAccuracy()) : GPS_SAT_STAT;
                break;
            case GPS_WAIT:
                out = GPS_SAT_STAT;
                break;
            case GPS_OFF:
                out = "~";
                break;
        }
        return out;
    }

    public int RetStatus(){return GpsStatus;}
    public String GetAltitude() {return nLoc.isActive ? String.format(Locale.ENGLISH, "%.1f", nLoc.Value().getAltitude()) : "0.0";}

    /**
     * Splits decimal degrees into deg:min:sec, e.g. 42.5125 gives "42:30:45.00". The sign goes
     * in front only, e.g. -0.5125 gives "-0:30:45.00".
     */
    private String DoubleToDegrees(double decimalDegrees){
        double Abs = Math.abs(decimalDegrees);
        int Degree =  (int)Abs, Minute = (int)((Abs - Degree)*60.0);
        return String.format(Locale.ENGLISH, "%s%d:%d:%.2f", (decimalDegrees < 0) ? "-" : "", Degree, Minute, ((Abs -  Degree)*60.0 - Minute)*60.0);
    }

    /**
     * Below 100 hours the result is HH:MM:SS, e.g. 3725 gives "01:02:05"; from 100 hours on,
     * seconds are dropped, e.g. 360180 gives "100:03".
     */
    public String ToHHMMSS(long secs) {
        int timeSec = (int)secs;
        int Hours = timeSec/3600, Min = (timeSec/60)%60, Sec = timeSec%60;
        return (Hours < 100) ? String.format(Locale.ENGLISH, "%02d:%02d:%02d", Hours, Min, Sec) :
                String.format(Locale.ENGLISH, "%d:%02d", Hours, Min);
    }

}
