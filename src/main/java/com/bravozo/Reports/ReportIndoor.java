/*
 * Builds the indoor history with one entry per session gid, newest first. The SQL groups events by
 * gid and SubEvent, so each cursor row is one exercise of a session. Consecutive rows with the
 * same gid are joined into one Result text, with one line per exercise. It checks and sets the
 * static SeriesAll.freshHistory instead of the inherited flag, so the cache state is shared with
 * SeriesAll rather than held by this object.
 */
package com.bravozo.Reports;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bravozo.FitClock.ClockApplication;
import com.bravozo.FitClock.DBHandler;
import com.bravozo.InDoor.SeriesAll;
import com.bravozo.tools.Tools;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportIndoor extends ReportBase {
    @Override
    public void LoadHistory(int offset, int maxRows) throws Exception {
        if (SeriesAll.freshHistory)
            return;
        SeriesAll.freshHistory = true;
        history = new JSONArray();
        // The limit applies to grouped rows (one per exercise per session), not to raw events.
        String sql = "select SubEvent,sum(load*reps),sum(reps),sum(duration),created,gid,count(*),max(reps) from events where Event like 'Indoor' group by gid,SubEvent order by id desc limit " + offset + "," + maxRows;
        SQLiteDatabase db = new DBHandler(ClockApplication.getContext()).getReadableDatabase();
        Cursor c = db.rawQuery(sql, null);
        JSONObject oSplit = null;
        int lastGId = -1;
        StringBuilder oLine = new StringBuilder();
        if (c.moveToFirst()) {
            do {        // SubEvent, sum(load*reps),sum(reps),sum(duration),created,gid,count(*),Max(reps)
                int thisGID = c.getInt(5);
                if (lastGId != thisGID) {   // Create new line
                    if (oSplit != null) {
                        oSplit.put("Result", oLine.toString());
                        history.put(oSplit);
                    }
                    oSplit = new JSONObject();
                    oLine = new StringBuilder();
                    long moment = c.getLong(4);
                    oSplit.put("Date", Tools.GetDate(moment));
                    oSplit.put("gid", thisGID);
                    oSplit.put("type", "Indoor");
                    oSplit.put("day", (moment / DBHandler.DayLengthMs));
                    lastGId = thisGID;
                }
                String Activ = c.getString(0);
                long time = c.getLong(3);
                double load = c.getDouble(1);

                // Each line reads name, time, load times reps summed with three decimals, then
                // sets : highest reps : total reps, taken from count(*), max(reps) and sum(reps).
                oLine.append(Activ).append("\t").append(Tools.toTime(time)).append("\t").append(String.format(Locale.ENGLISH, "%.3f", load)).append("\t").append(c.getInt(6)).append(" : ").append(c.getInt(7)).append(" : ").append(c.getInt(2)).append("\n");
            } while (c.moveToNext());
        }
        c.close();
        db.close();
        // The last session is closed here because no later gid change flushes it.
        if (oSplit != null) {
            oSplit.put("Result", oLine.toString());
            history.put(oSplit);
        }
        if (history.length() == 0)
            history.put(RetEmpty("Press Start to start new record"));
        histStartRow = 0;
    }
}
