/*
 * Builds the outdoor history with one entry per gid, in one of two modes read from the
 * GPS/HistType setting: 1 sums each activity per gid, and any other value lists each record. Both
 * queries return the same column order, so the cursor loop reads the same indexes either way. Each
 * line ends with the percentage suffix from GetActivities. SwitchType flips the mode, saves it and
 * forces a reload.
 */
package com.bravozo.Reports;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bravozo.FitClock.BaseFragment;
import com.bravozo.FitClock.ClockApplication;
import com.bravozo.FitClock.DBHandler;
import com.bravozo.tools.Tools;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportOutdoor extends ReportBase {
    @Override
    public void LoadHistory(int offset, int maxRows) throws Exception {
        if (freshHistory)
            return;
        // The mode is reread from configuration on each real load, which is why SwitchType must
        // save the new value before reloading.
        HistType = ClockApplication.clockApplication.confJson.GetValue("GPS", "HistType", 0);
        freshHistory = true;
        history = new JSONArray();
        String sql;
        if (HistType == 1)
            sql = "select SubEvent,sum(load),sum(duration),created,gid,sum(reps) from events where Event like 'Outdoor' group by gid,SubEvent order by id desc limit " + offset + "," + maxRows;
        else
            sql = "select SubEvent,load,duration,created,gid,reps from events where Event like 'Outdoor' order by id desc limit " + offset + "," + maxRows;
        SQLiteDatabase db = new DBHandler(ClockApplication.getContext()).getReadableDatabase();
        Cursor c = db.rawQuery(sql, null);
        JSONObject oSplit = null;
        int lastGId = -1;
        StringBuilder oLine = new StringBuilder();
        if (c.moveToFirst()) {
            do {        // SubEvent, load, duration, created, gid, reps
                int thisGID = c.getInt(4);
                if (lastGId != thisGID) {   // Create new line
                    if (oSplit != null) {
                        oSplit.put("Result", oLine.toString());
                        history.put(oSplit);
                    }
                    oSplit = new JSONObject();
                    oLine = new StringBuilder();
                    long moment = c.getLong(3);
                    oSplit.put("Date", Tools.GetDate(moment));
                    oSplit.put("gid", thisGID);
                    oSplit.put("type", "Outdoor");
                    oSplit.put("day", (moment / DBHandler.DayLengthMs));
                    lastGId = thisGID;
                }
                String Activ = c.getString(0);
                long time = c.getLong(2);
                double dist = c.getDouble(1);

                // A line is the name, the time, the distance divided by 1000, then the percentage
                // suffix.
                oLine.append(Activ).
                        append("\t").
                        append(Tools.toTime(time)).
                        append("\t").
                        append(Tools.DoubleToString(dist / 1000, 5)).
                        append(GetActivities(Activ, time, dist)).
                        append("\n");
            } while (c.moveToNext());
        }
        c.close();
        db.close();
        if (oSplit != null) {
            oSplit.put("Result", oLine.toString());
            history.put(oSplit);
        }
        if (history.length() == 0)
            history.put(RetEmpty("Press Start to start new record"));
        histStartRow = 0;
    }
    private String GetActivities(String activity, long time, double dist) {
        long secondsInterval = time / 1000;
        // Records under one second or under a distance of 1 get zeros, and an activity with Target
        // 0 gets only a tab and a space, so the division below never sees a zero Target.
        if (secondsInterval < 1)
            return "\t0 : 0 : 0";
        if (dist < 1)
            return "\t0 : 0 : 0";
        double Target = ClockApplication.clockApplication.rjOutDoor.GetValue("Activities", activity, "Target", 0.0);
        double Speed = ClockApplication.clockApplication.rjOutDoor.GetValue("Activities", activity, "Speed", 0.0);
        if (Target == 0) {
            return "\t ";
        }
        double beenDistance = (dist * 100 / Target);
        double beenSpeed = 3.6f * dist / secondsInterval * 1000;
        double beenTime = 0;
        if (Speed != 0)
            beenTime = (beenSpeed * 100 / Speed);
        // Example: dist 5000, time 1800000 ms, Target 10000 and Speed 12000 give beenDistance 50,
        // beenSpeed 10000, beenTime 83.33 and beenSummary 41.67, printed as 50 : 83 : 42.
        double beenSummary = beenDistance * beenTime / 100.0;
        return "\t" +
                String.format(Locale.ENGLISH, "%.0f", beenDistance) +
                " : " +
                String.format(Locale.ENGLISH, "%.0f", beenTime) +
                " : " +
                String.format(Locale.ENGLISH, "%.0f", beenSummary);
    }

    public void SwitchType() {
        // Cycles 0 to 1 and back to 0; a stored value above 1 also falls back to 0.
        HistType++;
        if (HistType > 1)
            HistType = 0;
        ClockApplication.clockApplication.confJson.SetValue("GPS", "HistType", HistType);
        ClockApplication.clockApplication.confJson.ToFile();
        // Clearing freshHistory is required, or LoadHistory would return the cached list; the
        // no-argument LoadHistory reloads up to 5000 rows and logs errors instead of throwing
        // them.
        freshHistory = false;
        LoadHistory();
        BaseFragment.StartBroadHistory("OutDoor");
   }
}
