/*
 * Keeps outdoor activity settings and accumulated time and distance in a JSON tree with
 * Activities, Devices, Staff and Data branches, read and written through the BaseJson base.
 * Activities holds per-activity switches and targets. Data holds per-group counters, plus a GPS
 * group that also receives every non-negative addition and a main group that remembers the day end
 * of the last clearing. Editors call ChangeVal and GetValExt with a row key, and trackers call
 * AddMilliSec and AddMeters. ResetTodayOutdoor should run before a new day's additions so today's
 * counters start from zero, and it is the only method here that writes the file.
 */
package com.bravozo.tools;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.Log;

import com.bravozo.FitClock.ClockApplication;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class RJOutDoor extends BaseJson {
    /**
     * Cached end of the current day in milliseconds; 0 means it has not yet been loaded from
     * Data/main/todayEnd.
     */
    private long nextReset=0;
    public Context GetContext() {
        return   ClockApplication.getContext();
    }
    public RJOutDoor(String aFileName) {
        super(aFileName);
    }

    /**
     * True only when all four keys hold JSON objects; a missing key or an array under any of them
     * fails the check.
     */
    public boolean CheckBaseBranches() {
        return root.optJSONObject("Activities")!=null &&
               root.optJSONObject("Devices")!=null &&
               root.optJSONObject("Staff")!=null &&
               root.optJSONObject("Data")!=null;
    }

    public void AddGroupItem(String aRootName, String aGroupAndItemName, JSONObject aItem) {

        JSONObject jo = GetBranch(aRootName);

        try {
            // A null item stores an empty object, and an existing key of the same name is
            // replaced.
            jo.put(aGroupAndItemName,aItem==null?new JSONObject():aItem);
        } catch (Exception e) {
            Log.e("Err11", e.toString());
        }
    }

    public void RenameGroupItem(String aRootName, String aOldGroupAndItemName, String aNewGroupAndItemName) {
        JSONObject obj = GetBranch(aRootName);
        // The item is read before deletion. If the old key is absent it is null, and org.json's
        // put with a null value removes the mapping, so no new key appears.
        JSONObject item = obj.optJSONObject(aOldGroupAndItemName);
        obj = DeleteJsonObjItem(obj, aOldGroupAndItemName);
        try {
            obj.put(aNewGroupAndItemName, item);
            // Stores the object returned by DeleteJsonObjItem back under the root name, so the
            // root refers to it whether or not it is the original branch object.
            root.put(aRootName,obj);
        } catch (Exception e) {
            Log.e("ErrRGI", e.toString());
        }
    }

    public void RemoveGroupItem(String aRootName, String aGroupAndItemName) {
        JSONObject obj = GetBranch(aRootName);
        obj = DeleteJsonObjItem(obj, aGroupAndItemName);
        try {
            root.put(aRootName,obj);
        } catch (Exception e) {
            Log.e("Err12", e.toString());
        }
    }

    /**
     * Wraps the index around the activity names. With 3 names, i=3 gives the first name and i=-1
     * gives the last. With no activities left the name is "".
     */
    public String getAcName(int i) {
        JSONObject jo = GetBranch("Activities");
        JSONArray ja=jo.names();
        if (ja==null) return "";
        int max=ja.length()-1;
        // Any index past the end maps to 0, not just max+1, so this is not a modulo: with 3 names,
        // i=7 also gives the first.
        if (i>max) i=0;
        if (i<0) i=max;
        return ja.optString(i);
    }

    public int getMaxGroup(String aRootName) {
        try {
            JSONObject jo = root.optJSONObject(aRootName);
            if (jo==null) {
                jo=new JSONObject();
                root.put(aRootName,jo);
            }
            // An empty branch makes names() return null; the resulting exception is caught, logged
            // and 0 is returned.
            return jo.names().length();
        } catch (Exception e) {
            Log.e("Err13", e.toString());
            return 0;
        }
    }

    /**
     * Adds v to one Data counter, or clears it to 0 when v is negative; for example, 1500 on a
     * stored 2000 leaves 3500.
     */
    private void AddMilliSec(String aGroup, String aField, long v) {
        long ts=0;
        if (v>=0) {
            ts=GetValue("Data", aGroup, aField,ts );
            ts=ts+v;
        }
        SetValue("Data", aGroup, aField, ts); // if v<0 then reset
    }

    private void AddMeters(String aGroup, String aField, double v) {
        double ts=0;
        if (v>=0) {
            ts=GetValue("Data", aGroup, aField,ts );
            ts=ts+v;
        }
        SetValue("Data", aGroup, aField, ts); // if v<0 then reset
    }

    /**
     * v is in milliseconds. Any negative v clears both the today and total counters of the group;
     * v of -1 also clears the GPS total, while lower values such as -2 clear only the group and
     * leave GPS alone.
     */
    public void AddMilliSec(String aGroup, long v) {
        AddMilliSec(aGroup, "todayMilliSec",v);
        AddMilliSec(aGroup, "totalMilliSec",v);
        if (v >= -1)
            AddMilliSec("GPS", "totalMilliSec",v);
    }

    /**
     * Same rules as AddMilliSec with distances in meters: -1 clears the GPS total as well, -2
     * clears only the group.
     */
    public void AddMeters(String aGroup, double v) {
        AddMeters(aGroup, "todayMeters",v);
        AddMeters(aGroup, "totalMeters",v);
        if (v >= -1)
            AddMeters("GPS", "totalMeters",v);
    }

    public String getTotalMilliSec(String aGroup) {
        // Stored milliseconds are divided by 1000 with integer division before formatting, so
        // 65999 ms shows as 65 seconds, 00:01:05.
        return SecTools.SetToString(GetValue("Data",aGroup, "totalMilliSec", (long)0 )/1000);
    }

    public String getTotalMilliSecFull(String aGroup) {
        return SecTools.SetToStringFull(GetValue("Data",aGroup, "totalMilliSec", (long)0 )/1000);
    }

    public String getTotalMeters(String aGroup) {
        // Meters are divided by 1000 before formatting, so a stored 2500 is passed on as 2.5.
        return  Tools.DoubleToString( GetValue("Data",aGroup, "totalMeters", (double)0 )/1000,6);
    }

    public String getTotalMetersFull(String aGroup) {
        return  Tools.DoubleToString( GetValue("Data",aGroup, "totalMeters", (double)0 )/1000,8);
    }

    public String getTodayMilliSec(String aGroup) { // Today
        return SecTools.SetToString(GetValue("Data",aGroup, "todayMilliSec", (long)0 )/1000);
    }

    public String getTodayMeters(String aGroup) {
        return  Tools.DoubleToString( GetValue("Data",aGroup, "todayMeters", (double)0 )/1000,6);
    }

    public String getTodayMilliSecFull(String aGroup) { // Today
        return SecTools.SetToString(GetValue("Data",aGroup, "todayMilliSec", (long)0 )/1000);
    }

    public String getTodayMetersFull(String aGroup) {
        return  Tools.DoubleToString( GetValue("Data",aGroup, "todayMeters", (double)0 )/1000,6);
    }

    public ArrayList<String> AllItems(String aRootName) {
        ArrayList<String> all=new ArrayList<>();
        JSONObject jj=root.optJSONObject(aRootName);
        // Names come out in the object's iteration order.
        Iterator<String> keys= jj.keys();
        for(;keys.hasNext();) {
            all.add(keys.next());
        }
        return all;
    }

    private String getStep(String aGroup) {
        // Any nonzero stored value reads as On.
        return (GetValue("Activities",aGroup, "Step",0)==0) ? "Off":"On";
    }

    private String getMetronome(String aGroup) {
        return (GetValue("Activities",aGroup, "Metronome",0)==0) ? "Off":"On";
    }

    private String getGPS(String aGroup) {
        return (GetValue("Activities",aGroup, "GPS",0)==0) ? "Off":"On";
    }

    private String getTarget(String aGroup) {
        return Tools.DoubleToString(GetValue("Activities",aGroup, "Target",(double)0 )/1000,6);
    }
    private String getSpeed(String aGroup) {
        return Tools.DoubleToString(GetValue("Activities",aGroup, "Speed",(double)0 )/1000,6);
    }

    private String getMeanVal(String aGroup) {
        // 3 is the fallback passed to GetValue, the same one ChangeMeanVal uses.
        return Integer.toString(GetValue("Activities",aGroup, "MeanVal",3));
    }

    public int getMeanValInt(String aGroup) {
        return GetValue("Activities",aGroup, "MeanVal",3);
    }

    /**
     * Unknown row keys give an empty string.
     */
    private String GetVal(String aGroup, String aRow) {
        String ret="";
        switch (aRow) {
            case "totalMeters":
                ret=getTotalMetersFull(aGroup);
                break;
            case "totalMilliSec":
                ret=getTotalMilliSecFull(aGroup);
                break;
            case "Metronome":
                ret=getMetronome(aGroup);
                break;
            case "Step":
                ret=getStep(aGroup);
                break;
            case "GPS":
                ret=getGPS(aGroup);
                break;
            case "Target":
                ret=getTarget(aGroup);
                break;
            case "Speed":
                ret=getSpeed(aGroup);
                break;
            case "MeanVal":
                ret=getMeanVal(aGroup);
                break;
        }

        return ret;
    }

    private String ModifyValName(String aRow) {
        String ret=aRow;
        switch (aRow) {
            case "totalMeters":
                ret="Distance";
                break;
            case "totalMilliSec":
                ret="Time";
                break;
            case "MeanVal":
                ret="GPS points";
                break;
        }
        return ret;
    }
    /**
     * For example, row totalMeters becomes Distance, a tab, ": " and the distance divided by 1000;
     * rows without a display name keep their key.
     */
    public String GetValExt(String aGroup, String aRow) {
        String ret=ModifyValName(aRow);
        ret=ret + "\t: " + GetVal(aGroup, aRow);
        return ret;
    }

    private void ChangeMeters(String aGroup, int v) {
        // v is in meters and the total is floored at 0: a stored 100 with v=-300 becomes 0.
        double dd=GetValue("Data",aGroup, "totalMeters",(double)0 )+v;
        if (dd<0) dd=0;
        SetValue("Data",aGroup, "totalMeters",dd);
    }
    private void ChangeMilliSec(String aGroup, int v) {
        // v counts seconds: v=5 adds 5000 ms, and v=-30 on 20000 ms leaves 0 after the floor.
        long dd=GetValue("Data",aGroup, "totalMilliSec",(long)0 )+v*1000;
        if (dd<0) dd=0;
        SetValue("Data",aGroup, "totalMilliSec",dd);
    }

    private void ChangeStep(String aGroup, int v) {
        int dd=GetValue("Activities",aGroup, "Step",0)+v;
        // Clamping to 0..1 makes Step an on/off switch: +1 turns it on and -1 turns it off.
        if (dd<0) dd=0;
        if (dd>1) dd=1;
        SetValue("Activities",aGroup, "Step",dd);
    }
    private void ChangeMetronome(String aGroup, int v) {
        int dd=GetValue("Activities",aGroup, "Metronome",0)+v;
        if (dd<0) dd=0;
        if (dd>0) dd=0;
        SetValue("Activities",aGroup, "Metronome",dd);
    }
    private void ChangeTarget(String aGroup, int v) {
        double dd=GetValue("Activities",aGroup, "Target",(double)0 );
        // Target and Speed are stored raw but shown divided by 1000, so v=1 changes the displayed
        // figure by 0.001.
        dd= dd + v;
        if (dd<0) dd=0;
        SetValue("Activities",aGroup, "Target",dd);
    }
    private void ChangeSpeed(String aGroup, int v) {
        double dd=GetValue("Activities",aGroup, "Speed",(double)0 );
        dd= dd + v;
        if (dd<0) dd=0;
        SetValue("Activities",aGroup, "Speed",dd);
    }
    private void ChangeMeanVal(String aGroup, int v) {
        int dd=GetValue("Activities",aGroup, "MeanVal",3 );
        dd= dd + v;
        // MeanVal is kept within 1..30; from the fallback 3, v=-5 gives 1.
        if (dd<1) dd=1;
        if (dd > 30) dd=30;
        SetValue("Activities",aGroup, "MeanVal",dd);
    }

    /**
     * Rows without a case here, such as GPS, are ignored.
     */
    public void ChangeVal(String aGroup, String aRow, int v) {
        switch (aRow) {
            case "totalMeters":
                ChangeMeters(aGroup, v);
                break;
            case "totalMilliSec":
                ChangeMilliSec(aGroup, v);
                break;
            case "Metronome":
                ChangeMetronome(aGroup, v);
                break;
            case "Step":
                ChangeStep(aGroup, v);
                break;
            case "Target":
                ChangeTarget(aGroup, v);
                break;
            case "Speed":
                ChangeSpeed(aGroup, v);
                break;
            case "MeanVal":
                ChangeMeanVal(aGroup, v);
                break;
        }
    }

    public boolean ResetTodayOutdoor() {
        // A zero cache means this is the first call since construction, so the saved day end is
        // read; without it a restart would clear the counters again on the same day.
        if (nextReset==0) nextReset=GetValue("Data","main", "todayEnd",(long)0 );  // load from json
        // t is Tools.GetTodayStart plus one day. When it equals the stored value the counters were
        // already cleared for it and false is returned.
        long t=Tools.GetTodayStart()+ DateUtils.DAY_IN_MILLIS;
        if (nextReset==t) return false;
        nextReset=t;
        SetValue("Data","main", "todayEnd",nextReset);  // save in json
        // Only groups named in Activities are cleared; the GPS and main Data groups keep their
        // values unless an activity uses that name.
        t=getMaxGroup("Activities");
        for (int i=0;i<t;i++) {
            String aGroup=getAcName(i);
            SetValue("Data", aGroup, "todayMilliSec", 0);
            SetValue("Data", aGroup, "todayMeters", 0);
        }
        // Written here so a restart sees the new day end and the zeroed counters.
        ToFile();
        return true;
    }
}
