/*
 * Builds the text summaries for the day's training. Init refills two static line lists. Outdoor
 * gets per-activity figures from rjOutDoor, summed and measured against each activity's Target and
 * Speed. Indoor gets counts and totals over the events whose gid is SeriesAll.TrainingID.
 * GetHistForDay works separately: for one day number it finds the eGroup row per type through
 * GetGid, then turns that group's events into one text block per type inside a JSON string.
 */
package com.bravozo.Reports;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.bravozo.FitClock.ClockApplication;
import com.bravozo.FitClock.DBHandler;
import com.bravozo.InDoor.SeriesAll;
import com.bravozo.tools.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Reports {
    /**
     * Holds five display lines after ReloadIndoor; it is cleared before each reload and only
     * refilled through Init.
     */
    static public List<String> Indoor = new ArrayList<>();
    /**
     * Holds five display lines after ReloadOutdoor, with the same clear-then-fill rule as Indoor.
     */
    static public List<String> Outdoor = new ArrayList<>();

    /**
     * Activities with no recorded time or a zero target are skipped, which also keeps the
     * divisions below from using zero. Example: 5000 m in 1800 s against Target 10000 and Speed
     * 12000 gives dist 50, inte 3.6*5000/1800*1000*100/12000 = 83 and compose 41.
     */
    private static void CheckActivity(final String activity,JSONObject reports)
    {
        double meters =ClockApplication.clockApplication.rjOutDoor.GetValue("Data",activity, "todayMeters", 0.0);
        long seconds = ClockApplication.clockApplication.rjOutDoor.GetValue("Data",activity, "todayMilliSec", 0L) / 1000;
        double target = ClockApplication.clockApplication.rjOutDoor.GetValue("Activities",activity, "Target",0.0);
        double speed = ClockApplication.clockApplication.rjOutDoor.GetValue("Activities",activity, "Speed",0.0);
        if (seconds == 0) return;
        if (target == 0) return;
        double tTime = seconds;
        int dist = (int)(meters * 100.0/ target);
        // Without a speed the intensity stays 0, as in ReportClock and ReportOutdoor.
        int inte = speed == 0 ? 0 : (int)(3.6f * meters / tTime * 1000 * 100.0 / speed);
        // Integer product scaled back to a percentage, so 50 and 83 give 4150/100 = 41.
        int compose = dist * inte / 100;

        // tDist and tTime are raw totals. The three percentages are also added across activities,
        // not averaged, because AddDoubleJ accumulates.
        AddDoubleJ("tDist", meters, reports);
        AddDoubleJ("tTime", tTime, reports);

        AddDoubleJ("distance", dist, reports);
        AddDoubleJ("intensity", inte, reports);
        AddDoubleJ("composed", compose, reports);
    }

    /**
     * Adds val to whatever the key already holds, with a missing key counting as 0. If put throws,
     * as JSONObject does for NaN or infinite values, the error is logged and the earlier value
     * stays.
     */
    private static void AddDoubleJ(final String name,double val,JSONObject jsonObject)
    {
        val+=jsonObject.optDouble(name,0.0d);
        try {
            jsonObject.put(name,val);
        }catch (Exception e){
            Log.e("RepErr",e.toString());
        }
    }

    /**
     * A fresh JSONObject per reload makes the totals start at zero; with no activities, or all of
     * them skipped, every line shows zero.
     */
    private static void ReloadOutdoor() {
        Outdoor.clear();
        JSONObject reports = new JSONObject();
        ArrayList<String> All =  ClockApplication.clockApplication.rjOutDoor.AllItems("Activities");
        for (int i = 0;i<All.size();i++)
        {
            CheckActivity(All.get(i),reports);
        }

        double distance = reports.optDouble("distance", 0);
        double compose = reports.optDouble("composed", 0);
        double  intense = reports.optDouble("intensity", 0);
        double  tDist = reports.optDouble("tDist", 0);
        double  tTime = reports.optDouble("tTime",0);

        // %02.0f rounds to a whole number padded to two digits, so 7.6 prints as 08.
        Outdoor.add("Dist (%):\t\t\t" + String.format(Locale.ENGLISH," %02.0f %% ",  distance));
        Outdoor.add("Intensity:\t\t\t" + String.format(Locale.ENGLISH," %02.0f %% ",  intense));
        Outdoor.add("Total:\t\t\t" + String.format(Locale.ENGLISH," %02.0f %% ",  compose));
        Outdoor.add("Dist (km):\t\t\t " + Tools.DoubleToString(tDist / 1000,5));
        // The cast applies to tTime before the multiplication, turning whole seconds back into
        // milliseconds for Tools.toTime.
        Outdoor.add("Time:\t\t\t "+Tools.toTime((long)tTime*1000));
    }

    /**
     * Each reload clears its own list first, so repeated calls replace rather than append.
     */
    static public void Init(){
        ReloadIndoor();
        ReloadOutdoor();
    }

    /**
     * Returns the events query for the group, the group's SubEvent and its formatted creation
     * time. When no row matches, all three stay empty and GetIndoor and GetOutdoor return without
     * output. It opens and closes its own database, separate from the caller's.
     */
    private static String[] GetGid(final long Date,final String Tip)
    {
        String[] res = {"","",""};
        String selectQuery = "SELECT id,SubEvent,created FROM eGroup where total = '" + Date + "' and Event = '" + Tip + "'";
        DBHandler dbHandler = new DBHandler(getContext());
        SQLiteDatabase db = dbHandler.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // the last matching group wins
        if (cursor.moveToFirst()) {
            do {
                res[0] = "SELECT SubEvent,reps,load,duration,created,Notes FROM events where gid = " + cursor.getLong(0);
                res[1] = cursor.getString(1);
                res[2] = Tools.toDTime(cursor.getLong(2));
            } while (cursor.moveToNext());
        }
        //Close the connection
        cursor.close();
        db.close();
        return res;
    }

    /**
     * Adds nothing when there is no group. Otherwise it writes a header line, then one
     * tab-separated line per event in the order SubEvent, created, reps, load, duration, taken
     * from columns 0, 4, 1, 2 and 3 of the query. The caller's database is used and left open.
     */
    private static void GetIndoor(final String[] selectQuery, SQLiteDatabase db, JSONArray ja) throws Exception {
        JSONObject res = new JSONObject();
        if (selectQuery[0].length() == 0) return;
        res.put("Date", "Indoor");
        StringBuilder StB = new StringBuilder();
        StB.append(selectQuery[1]).append(" ").append(selectQuery[2]).append("\n");
        Cursor cursor = db.rawQuery(selectQuery[0], null);
        if (cursor.moveToFirst()) {
            do {
                StB.append(cursor.getString(0));
                StB.append("\t");
                StB.append(Tools.toDTime(cursor.getLong(4)));
                StB.append("\t");
                StB.append(cursor.getString(1));
                StB.append("\t");
                StB.append(cursor.getString(2));
                StB.append("\t");
                StB.append(Tools.toTime(cursor.getLong(3)));
                StB.append("\n");
            } while (cursor.moveToNext());
        }

        res.put("Result", StB.toString());
        cursor.close();
        ja.put(res);
    }

    /**
     * Reads MaxSpeed from the event's Notes JSON and multiplies it by 3.6, so 5 prints as 18. If
     * Notes does not parse, the tab-only placeholder keeps the row's column layout.
     */
    private static String GetMaxSpeed(String data)
    {
        String S = " \t \t ";
        try {
            JSONObject JO = new JSONObject(data);
            S = "\tMax: \t" + Tools.DoubleToString(JO.optDouble("MaxSpeed", 0.0)*3.6d,3);
        }catch (Exception e)
        {

        }
        return S;
    }

    private static String GetDoubleParam(JSONObject JO,String nane)
    {
        double D = JO.optDouble(nane, 0.0d);
        // Locale.ENGLISH keeps a decimal point regardless of device settings; a missing key prints
        // as 0.0.
        return String.format(Locale.ENGLISH,"%.1f",D);
    }

    /**
     * Returns two lines of altitude values from Notes, or an empty string when Notes does not
     * parse.
     */
    private static String GetAltitude(String data)
    {
        String S = "";
        try {
            JSONObject JO = new JSONObject(data);
            S = "StartAlt\t" + GetDoubleParam(JO,"StartAlt")+"\tEndAlt\t"+GetDoubleParam(JO,"EndAlt")+"\n";
            S+= "MinAlt\t" + GetDoubleParam(JO,"MinAlt")+"\tMaxAlt\t"+GetDoubleParam(JO,"MaxAlt")+"\n";
        }catch (Exception e)
        {

        }
        return S;
    }

    /**
     * Columns are read as SubEvent, reps shown as Steps, load used as distance in metres, duration
     * in milliseconds, created, and Notes.
     */
    private static void GetOutdoor(final String[] selectQuery, SQLiteDatabase db, JSONArray ja) throws Exception {
        JSONObject res = new JSONObject();
        if (selectQuery[0].length() == 0) return;
        StringBuilder StB = new StringBuilder();
        Cursor cursor = db.rawQuery(selectQuery[0], null);
        res.put("Date", "Outdoor");
        if (cursor.moveToFirst()) {
            do {
                double dist =cursor.getDouble(2);
                long time = cursor.getLong(3);
                StB.append(cursor.getString(0));
                StB.append(" ");
                StB.append(Tools.toDTime(cursor.getLong(4)));
                StB.append("\n");
                StB.append("Dist:\t"); StB.append(Tools.DoubleToString(dist/1000,5));
                StB.append("\tTime:\t");
                StB.append(Tools.toTime(time));
                StB.append("\n");
                StB.append("Speed:\t");
                // Metres per millisecond times 3600 gives km/h: 5000 m over 1800000 ms is 10.
                StB.append(Tools.DoubleToString(dist/time*3600,4));
                StB.append(GetMaxSpeed(cursor.getString(5)));
                StB.append("\n");
                StB.append("Steps:\t");
                StB.append(cursor.getString(1));
                StB.append("\t \t \n");
                StB.append(GetAltitude(cursor.getString(5)));
            } while (cursor.moveToNext());
        }
        res.put("Result", StB.toString());
        cursor.close();
        ja.put(res);
    }

    /**
     * Date is a day index; DayLengthMs*Date+1 is a moment just inside that day for the header.
     * Mixed adds the Outdoor block before the Indoor one, and any other Tip leaves Results empty.
     * An exception is logged, and whatever was already put is still returned.
     */
    public static String GetHistForDay(final long Date,final String Tip){

        JSONObject res = new JSONObject();
        DBHandler dbHandler = new DBHandler(getContext());
        SQLiteDatabase db = dbHandler.getReadableDatabase();
        try {
            JSONArray ja = new JSONArray();
            res.put("Date", Tools.GetDate(DBHandler.DayLengthMs * Date + 1));
            if (Tip.equals("Outdoor") || Tip.equals("Mixed")) GetOutdoor(GetGid(Date, "Outdoor"), db, ja);
            if (Tip.equals("Indoor") || Tip.equals("Mixed")) GetIndoor(GetGid(Date, "Indoor"), db, ja);
            res.put("Results", ja);
        }catch (Exception e)
        {
            Log.e("Err",e.toString());
        }
        db.close();
        return res.toString();
    }

    /**
     * SubTypes serves as a set of SubEvent names, so SubTypeCount counts distinct ones, RepCount
     * counts rows and load sums load times reps. Rows (A,10,20), (A,8,20) and (B,12,0) give Groups
     * 2, Exer. 3, Reps 30 and Load 360.
     */
    private static void LoadIndoorItems(long SerId) throws JSONException {
        String selectQuery = "SELECT id,Event,SubEvent,reps,load,duration FROM events where gid = '" + SerId + "'";
        DBHandler dbHandler = new DBHandler(getContext());
        SQLiteDatabase db = dbHandler.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        JSONObject SubTypes = new JSONObject();
        int SubTypeCount = 0;
        int RepCount = 0;
        int TotalReps = 0;
        float load = 0;
        long duration = 0;
        if (cursor.moveToFirst()) {
            do {
                String SubT = cursor.getString(2);
                // optInt returns 0 for an absent key, so only the first occurrence of a name is
                // counted.
                if (SubTypes.optInt(SubT,0) == 0) {
                    SubTypes.put(SubT, 1);
                    SubTypeCount++;
                }
                RepCount++;
                float ItemLoad = cursor.getFloat(4);
                int Reps = cursor.getInt(3);
                duration += cursor.getLong(5);
                load += ItemLoad * Reps;
                TotalReps += Reps;
            } while (cursor.moveToNext());
        }

        //Close the connection
        cursor.close();
        db.close();
        // All adds come after the loop, so an exception while reading leaves Indoor empty rather
        // than half filled.
        Indoor.add("Groups:\t\t\t" + String.format(Locale.ENGLISH," %d ",SubTypeCount));
        Indoor.add("Exer.:\t\t\t" + String.format(Locale.ENGLISH," %d ",RepCount));
        Indoor.add("Reps:\t\t\t" + String.format(Locale.ENGLISH," %d ",TotalReps));
        Indoor.add("Load:\t\t\t" + String.format(Locale.ENGLISH," %01.0f ",load));
        Indoor.add("Duration:\t\t\t "+Tools.toTime(duration));
    }

    /**
     * Errors from LoadIndoorItems are only logged; Indoor has already been cleared.
     */
    private static void ReloadIndoor() {
        Indoor.clear();
        try {
            LoadIndoorItems(SeriesAll.TrainingID);
        }catch(Exception e)
        {
            Log.e("Uff",e.toString());
        }
    }

    /**
     * Supplies the context each query uses to build its own DBHandler.
     */
    public static Context getContext() {
        return ClockApplication.getContext();
    }
}
