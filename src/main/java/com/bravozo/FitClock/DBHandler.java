/*
 * SQLite store in fit_clock.db for workout events and their per-day groups. onCreate builds the
 * events and eGroup tables, and onUpgrade renames old event names and recomputes group day
 * numbers. The static GetToday and CreateToday find or add the eGroup row for an event and series
 * on the current day. Each helper opens its own DBHandler on the application context and closes
 * the database before returning.
 */
package com.bravozo.FitClock;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.bravozo.tools.SeriesTools;

public class DBHandler extends SQLiteOpenHelper {
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version on the next open.
     */
    private static final int DATABASE_VERSION=5;
    /**
     * 86,400,000 ms; dividing a millisecond timestamp by it gives a whole day count since the
     * epoch, which is stored in eGroup.total.
     */
    public static final int DayLengthMs = 60*60*24*1000;

    private String EventsTable = "CREATE TABLE events (" +
            "id INTEGER PRIMARY KEY, " +
            "gid INTEGER, "+
            "created LONG," +
            "Event TEXT, " +
            "SubEvent TEXT, " +
            "reps REAL, " +
            "load REAL, " +
            "duration REAL, " +
            "Notes TEXT)";

    private String EventsGroup = "CREATE TABLE eGroup (" +
            "id INTEGER PRIMARY KEY, " +
            "created LONG," +
            "Event TEXT, " +
            "SubEvent TEXT, " +
            "total REAL, " +
            "current REAL," +
            "duration REAL, " +
            "Notes TEXT)";

    public DBHandler(Context context) {
        super(context, "fit_clock.db", null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
            db.execSQL(EventsTable);
            db.execSQL(EventsGroup);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if(oldVersion==1) {
            db.execSQL(EventsTable);
            db.execSQL(EventsGroup);
        }
        if(oldVersion<4) {
            //we change only if older than 4
            ContentValues values = new ContentValues();
            values.put("Event","Indoor");
            db.update("events",values, "Event!='Outdoor'",null);
            values.clear();
            values.put("Event","Indoor");
            db.update("eGroup",values, "Event=='Training'",null);
            db.execSQL("update eGroup set `total`=cast(`created`/"+Integer.toString(DayLengthMs)+  " as int)");
        }

    }
    /**
     * Returns the id of the first eGroup row with this event and series created after
     * SeriesTools.GetTodayStart(). Returns -1 if none matches or the series name is empty.
     */
    private static int GetToday(String sEvent, String sSeries) {
        if(sSeries.length()==0) {
            Log.e("Error","Cannot create series with 0 length");
            return -1;
        }
        String query="SELECT id FROM eGroup " +
                "where created>?" + // point to date timer created
                " and Event=?" +
                " and SubEvent =?";
        String[] args = new String[]{String.valueOf(SeriesTools.GetTodayStart()), sEvent, sSeries};
        DBHandler ourDb = new DBHandler(ClockApplication.getContext());
        SQLiteDatabase db = ourDb.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, args);
        int Result = -1;
        if(cursor.moveToFirst()) {
            Result = cursor.getInt(0);
        }
        cursor.close();
        db.close();
        return Result;
    }
    /**
     * Returns today's group id and inserts a row only when GetToday finds none. total holds the
     * day number: a start of 1000000000000 ms gives 11574. A new row's id is what insert returns,
     * -1 on failure.
     */
    public static int CreateToday(String sEvent, String sSeries) {
        if(sSeries.length()==0) {
            Log.e("Error","Cannot create series with 0 length");
            return -1;
        }
        int Result = GetToday(sEvent,sSeries);
        // Any positive id is reused; -1 from GetToday leads to an insert.
        if(Result > 0) return Result;
        DBHandler ourDb = new DBHandler(ClockApplication.getContext());

        SQLiteDatabase db = ourDb.getWritableDatabase();
        ContentValues values = new ContentValues();
        long start=System.currentTimeMillis();
        int day = (int)(start/DayLengthMs);
        values.put("created",start);
        values.put("Event",sEvent);
        values.put("SubEvent",sSeries);
        values.put("total",day);
        Result = (int)db.insert("eGroup", null, values);
        db.close();
        return Result;
    }
}
