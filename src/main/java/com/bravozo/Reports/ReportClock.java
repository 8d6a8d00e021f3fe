/*
 * Builds a per-day history of both outdoor and indoor records from the events table, newest first.
 * LoadHistory walks the cursor and, whenever the day number changes, closes the previous day into
 * a JSON entry whose Result text comes from FromOutdoor followed by FromIndoor. Within a day,
 * AddOutdoor and AddIndoor feed each row into two accumulator objects, which are replaced for
 * every new day. The freshHistory flag makes repeated calls keep the cached history until it is
 * cleared.
 */
package com.bravozo.Reports;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.bravozo.FitClock.ClockApplication;
import com.bravozo.FitClock.DBHandler;
import com.bravozo.tools.BaseJson;
import com.bravozo.tools.Tools;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportClock extends ReportBase {
    @Override
    public void LoadHistory(int offset, int maxRows) throws Exception {
        if (freshHistory)
            return;
        freshHistory = true;
        history = new JSONArray();
        // The limit offset,maxRows counts raw event rows, not days.
        String sql = "select SubEvent,load,reps,duration,created,Event from events order by id desc limit " + offset + "," + maxRows;

        SQLiteDatabase db = new DBHandler(ClockApplication.getContext()).getReadableDatabase();
        Cursor c = db.rawQuery(sql, null);

        // Day of the previous row
        int lastMoment = -1;
        JSONObject currentDay = null;
        JSONObject split = new JSONObject();
        JSONObject activities = new JSONObject();

        if (c.moveToFirst()) {
            // Columns:
            // 0 - activity
            // 1 - load
            // 2 - reps
            // 3 - duration
            // 4 - created
            // 5 - event type
            do {                                // Group all rows by day
                // A day is the created time divided by DBHandler.DayLengthMs; consecutive rows
                // with the same result share one entry.
                int day = (int) (c.getLong(4) / DBHandler.DayLengthMs);
                if (lastMoment != day) {
                    if (currentDay != null) {
                        String Res = FromOutdoor(activities);
                        Res += FromIndoor(split);
                        currentDay.put("Result", Res);
                        history.put(currentDay);
                    }
                    currentDay = new JSONObject();
                    currentDay.put("Date", Tools.GetDate(c.getLong(4)));
                    currentDay.put("day", day);
                    currentDay.put("type", "Mixed");
                    split = new JSONObject();
                    activities = new JSONObject();
                    lastMoment = day;
                }
                switch (c.getString(5)) {
                    case "Outdoor":
                        AddOutdoor(c, activities);
                        break;
                    case "Indoor":
                        AddIndoor(c, split);
                        break;
                    default:
                        Log.e("ERR", "Type: " + c.getString(5));
                }
            } while (c.moveToNext());
        }
        c.close();
        db.close();
        // The final day never meets a day change inside the loop, so it is closed here; currentDay
        // stays null only when the query returned no rows.
        if (currentDay != null) {
            String Res = FromOutdoor(activities);
            Res += FromIndoor(split);
            currentDay.put("Result", Res);
            history.put(currentDay);
        }

        // With no rows at all, a single placeholder entry is shown instead of an empty list.
        if (history.length() == 0)
            history.put(RetEmpty("Outdoor\t->\tGo to\t<-\tIndoor\n \tTo create new record\t "));

        histStartRow = 0;

    }

    private String FromOutdoor(JSONObject oActivity) {
        // An empty accumulator means the day had no outdoor rows, so that part is left out of the
        // Result.
        if ((oActivity.names() == null) || (oActivity.names().length() == 0))
            return "";
        String oLine = "";
        oLine += "Outdoor\t";
        long Tim = oActivity.optLong("duration");
        double Dist = oActivity.optDouble("dist");
        oLine += Tools.toTime(Tim) + "\t";
        oLine += Tools.DoubleToString(Dist / 1000, 5) + "\t";
        double beenDistance = oActivity.optDouble("distRes");
        // A zero distance percentage prints 0 : 0 : 0 and avoids dividing combRes by zero;
        // otherwise the middle figure is recovered as combRes / distRes * 100, e.g. distRes 50 and
        // combRes 41.67 print 50 : 83 : 42.
        if (beenDistance == 0)
            oLine += "0 : 0 : 0\n";
        else {
            double beenSummary = oActivity.optDouble("combRes");
            oLine += String.format(Locale.ENGLISH, "%.0f", beenDistance) + " : ";
            oLine += String.format(Locale.ENGLISH, "%.0f", beenSummary / beenDistance * 100) + " : ";
            oLine += String.format(Locale.ENGLISH, "%.0f", beenSummary) + "\n";
        }
        return oLine;
    }

    private void AddTitle(JSONObject split, String activity) throws JSONException {
        JSONObject jsActiv = split.optJSONObject("Groups");
        if (jsActiv == null)
            jsActiv = new JSONObject();
        // Counts rows per activity name under Groups, so FromIndoor can report how many distinct
        // names the day had.
        int nums = jsActiv.optInt(activity, 0);
        jsActiv.put(activity, ++nums);
        split.put("Groups", jsActiv);
    }

    private void GetActivities(JSONObject oActivity, String activity, long time, double dist) {
        long secondsInterval = time / 1000;
        if (secondsInterval < 1)
            return;
        double Target = ClockApplication.clockApplication.rjOutDoor.GetValue("Activities", activity, "Target", 0.0);
        double Speed = ClockApplication.clockApplication.rjOutDoor.GetValue("Activities", activity, "Speed", 0.0);

        // Example: dist 5000 and time 1800000 ms give 1800 s and beenSpeed 3.6 * 5000 / 1800 *
        // 1000 = 10000; with Target 10000 and Speed 12000, beenDistance is 50, beenTime 83.33 and
        // beenSummary 83.33 * 50 / 100 = 41.67.
        double beenSpeed = 3.6f * dist / secondsInterval * 1000;
        double beenDistance = 0;
        // A zero Target or Speed configured for the activity leaves that percentage, and so
        // beenSummary, at zero; records under one second were already skipped above.
        if (Target != 0)
            beenDistance = (dist * 100 / Target);
        double beenTime = 0;
        if (Speed != 0)
            beenTime = (beenSpeed * 100 / Speed);
        double beenSummary = beenTime * beenDistance / 100.0;
        try {
            BaseJson.AddValue(oActivity, "distRes", beenDistance);
            BaseJson.AddValue(oActivity, "combRes", beenSummary);
        } catch (Exception ex) {
            Log.e("EER", ex.toString());
        }
    }

    /**
     * Adds outdoor row to the daily summary
     */
    private void AddOutdoor(Cursor c, JSONObject oActivity) {
        try {
            long time = c.getLong(3);
            double dist = c.getDouble(1);
            String activity = c.getString(0);
            BaseJson.AddValue(oActivity, "duration", time);
            BaseJson.AddValue(oActivity, "dist", dist);
            GetActivities(oActivity, activity, time, dist);
        } catch (Exception e) {
            Log.e("EErr", e.toString());
        }

    }

    private String FromIndoor(JSONObject split) {
        if ((split.names() == null) || (split.names().length() == 0))
            return "";
        JSONObject jsActiv = split.optJSONObject("Groups");
        int nEx = 0;
        if ((jsActiv != null) && (jsActiv.names() != null))
            nEx = jsActiv.names().length();

        String oLine = "";
        oLine += "Indoor\t";
        long Tim = split.optLong("duration");
        double Load = split.optDouble("load");
        int Reps = split.optInt("reps");
        int Num = split.optInt("exercise");

        oLine += Tools.toTime(Tim) + "\t";
        oLine += Tools.DoubleToString(Load, 5) + "\t";
        // nEx is the number of distinct activity names seen that day, Num is the value kept under
        // exercise (given 1 per indoor row), and Reps is the repetitions value kept for the day.
        oLine += String.format(Locale.ENGLISH, "%d", nEx) + " : ";
        oLine += String.format(Locale.ENGLISH, "%d", Num) + " : ";
        oLine += String.format(Locale.ENGLISH, "%d", Reps);
        return oLine;
    }

    private void AddIndoor(Cursor c, JSONObject split) {
        try {
            AddTitle(split, c.getString(0));
            BaseJson.AddValue(split, "duration", c.getLong(3));
            // Load is passed on as load times reps for the row, not as the single load value.
            BaseJson.AddValue(split, "load", c.getDouble(1) * c.getInt(2));
            BaseJson.AddValue(split, "reps", c.getInt(2));
            BaseJson.AddValue(split, "exercise", 1);
        } catch (Exception ex) {
            Log.e("EErr", ex.toString());
        }
    }
}
