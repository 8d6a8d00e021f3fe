/*
 * Holds an exercise catalogue and named series of exercises in a JSON tree: an Exercise array of
 * named groups and a Series array of named lists, each keeping its entries under Values. FillEvent
 * copies an exercise's defaults into a caller's map or ExerciseItem by matching its title. The
 * series methods find a series by Name, then an entry by index or by title occurrence, and edit
 * it. Methods that edit series write the file through ToFile after a change, while
 * RemoveItemFromArray only edits memory.
 */
package com.bravozo.tools;

import android.content.Context;
import android.util.Log;

import com.bravozo.FitClock.ClockApplication;
import com.bravozo.InDoor.ExerciseItem;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RootJson extends BaseJson {
    public String GetAssetName() {
        String lang= ClockApplication.clockApplication.Language;
        // bg_ maps to bg/, ru_ to ru/ and every other value to en/, so a file x.json with Language
        // ru_ resolves to ru/x.json.
        switch (lang) {
            case "bg_":
                return "bg/"+FileName;
            case "ru_":
                return "ru/"+FileName;
            default:
                return "en/"+FileName;
        }
    }
    public Context GetContext() {
        return   ClockApplication.getContext();
    }

    public RootJson(String aFileName) {
        super(aFileName);
    }

    public void FillEvent(HashMap<String, String> ret) {
        String sname;
        JSONArray ja=root.optJSONArray("Exercise");
        int sc=ja.length();
        String ev=ret.get("Title");
        // Every group and entry is scanned without stopping, so when several entries share the
        // title the last one's values stay in the map; with no match the map is left unchanged.
        for(int i=0;i<sc;i++) {
            JSONObject jg=ja.optJSONObject(i);
            sname=jg.optString("Name");
            JSONArray values = jg.optJSONArray("Values");
            int c=values.length();
            for (int j=0;j<c;j++) {
                JSONObject jo = values.optJSONObject(j);
                if (jo.optString("Title").equals(ev)) {
                    ret.put("Event", sname);
                    // Values are copied as strings through optString, so an absent field becomes
                    // an empty string.
                    ret.put("defCstep", jo.optString("defCstep"));
                    ret.put("defLstep", jo.optString("defLstep"));
                    ret.put("Metronome", jo.optString("Metronome"));
                }
            }
        }
    }

    public void RemoveItemFromArray(String aArrayName, JSONObject aItem) {
        JSONArray kept = new JSONArray();
        JSONArray ja=GetArrayFromRoot(aArrayName);
        JSONObject jo;
        for (int j = 0; j < ja.length(); j++) {
            jo = ja.optJSONObject(j);
            // Entries are compared by identity, so only that exact instance is dropped, not an
            // equal copy; null and non-object entries are not carried over either.
            if (jo != null ) if (jo!=aItem) kept.put(jo);
        }
        // Replaces the array in memory only; nothing is written to the file.
        SetArrayToRoot(aArrayName,kept);
    }

    private void SetArrayToRoot(String aArrayName, JSONArray aArray) {
        try {
            root.put(aArrayName,aArray);
        } catch (Exception e) {
            Log.e("SAR",e.toString());
        }
    }

    public JSONArray GetArrayFromRoot(String aArrayName) {
        return root.optJSONArray(aArrayName);
    }

    public void FillEvent(ExerciseItem obj) {
        JSONArray ja=root.optJSONArray("Exercise");
        int sc=ja.length();
        String ev=obj.Title;
        for(int i=0;i<sc;i++) {
            JSONObject jg=ja.optJSONObject(i);
            String sname=jg.optString("Name");
            JSONArray values = jg.optJSONArray("Values");
            int c=values.length();
            for (int j=0;j<c;j++) {
                JSONObject jo = values.optJSONObject(j);
                if (jo.optString("Title").equals(ev)) {
                    obj.Event = sname;
                    obj.defCstep = Tools.StringToInt(jo, "defCstep");
                    obj.defLstep = Tools.StringToDouble(jo, "defLstep");
                    obj.Metronome = Tools.StringToInt(jo, "Metronome");
                    // Setting both counters to their limits ends both loops at the first match,
                    // unlike the map variant, which keeps scanning.
                    i=sc;
                    j=c;
                }
            }
        }
    }

    public boolean CheckBaseBranches() {
        return root.optJSONArray("Exercise")!=null &&
         root.optJSONArray("Series")!=null;
    }

    private JSONObject findSeries(String aSeriesName) throws JSONException {

        JSONArray ja=GetArrayFromRoot("Series");
        int len = ja.length();
        JSONObject obj;

        for (int i = 0; i < len; i++) {
            // getJSONObject and getString throw JSONException when an entry is not an object or
            // lacks Name, which ends the search.
            obj = ja.getJSONObject(i);
            if (obj.getString("Name").equals(aSeriesName))
                return obj;
        }
        return null;
    }

    /**
     * aExerciseNumberCount is a 1-based occurrence count among entries with the same title: with
     * titles A, B, A and count 2, the third entry is returned; 0 or more than the matches gives
     * null.
     */
    private JSONObject findExercise(JSONObject aSeries,
                                    String aTitle, int aExerciseNumberCount) throws JSONException {


        JSONArray ja=aSeries.getJSONArray("Values");
        int len=ja.length();
        int eNumCount = 0;
        JSONObject obj;

        for (int i = 0; i < len; i++) {
            obj = ja.getJSONObject(i);
            if (obj.getString("Title").equals(aTitle)) {
                eNumCount++;
                if (eNumCount == aExerciseNumberCount) {
                    return obj;
                }
            }
        }
        return null;
    }

    /**
     * aNumber is a 0-based position in Values here. An index past the end yields a null entry, so
     * the resulting exception is logged and nothing is written.
     */
    public void SaveSeriesMod(String aSeriesName, String aLoad, String aCount, int aNumber) {
        JSONObject series;

        try {

            series = findSeries(aSeriesName);
            if (series==null) return;
            JSONArray ja= series.optJSONArray("Values");
            JSONObject jo=ja.optJSONObject(aNumber);
            jo.put("defLoad", aLoad);
            jo.put("defCount", aCount);
            ToFile();
        } catch (Exception e) {
            Log.e("Uff", e.toString());
        }
    }

    /**
     * aNumber counts occurrences of aTitle from 1, as findExercise does, rather than positions in
     * Values.
     */
    public void SaveSeriesMod(String aSeriesName, String aTitle, String aLoad, String aCount, int aNumber) {

        JSONObject series;
        try {

            series = findSeries(aSeriesName);
            if (series==null) return;
            series = findExercise(series, aTitle, aNumber);
            if (series==null) return;
            series.put("defLoad",aLoad);
            series.put("defCount",aCount);
            ToFile();
        } catch (Exception e) {
            Log.e("Uff", e.toString());
        }
    }

    public ArrayList<String> GetFromArray(String aArrayName, String aValueName) {
        ArrayList<String> all_v=new ArrayList<>();
        JSONArray ja=root.optJSONArray(aArrayName);
        int max=ja.length();
        for (int j = 0; j < max; j++) {
            JSONObject jo = ja.optJSONObject(j);
            // A missing field adds an empty string; non-object entries add nothing.
            if (jo != null) all_v.add(jo.optString(aValueName));
        }
        return all_v;
    }

    /**
     * Acts on the first series with that name. If none matches, nothing changes, nothing is
     * written and null is returned; otherwise the updated Values array is returned.
     */
    public JSONArray DeleteExerciseFromSeriesByNum(String aSeriesName, int aNum) {

        JSONArray items = root.optJSONArray("Series");
        JSONObject gobj=null;
        for (int i=0;i<items.length();i++) {
            JSONObject jo= items.optJSONObject(i);
            if (aSeriesName.equals(jo.optString("Name"))) {
                gobj=jo;
                break;
            }
        }
        if (gobj==null) return null;
        JSONArray ja=gobj.optJSONArray("Values");
        // The result is put back under Values before ToFile, so the saved file and the returned
        // array hold the same entries.
        ja=DeleteJsonArrayItem(ja,aNum);
        try {
            gobj.put("Values", ja);
        } catch (Exception e) {
            Log.e("DEJ",e.toString());
        }
        ToFile();
        return ja;
        }
    /**
     * Works like DeleteExerciseFromSeriesByNum: the first series by Name, null and no write when
     * none matches, otherwise aObj is inserted at aNum and the file is saved.
     */
    public JSONArray AddExerciseToSeriesOnPos(String aSeriesName, int aNum, JSONObject aObj) {

        JSONArray items = root.optJSONArray("Series");
        JSONObject gobj=null;
        for (int i=0;i<items.length();i++) {
            JSONObject jo= items.optJSONObject(i);
            if (aSeriesName.equals(jo.optString("Name"))) {
                gobj=jo;
                break;
            }
        }
        if (gobj==null) return null;
        JSONArray ja=gobj.optJSONArray("Values");
        ja=InsertJsonArrayItem(ja,aNum,aObj);
        try {
            gobj.put("Values", ja);
        } catch (Exception e) {
            Log.e("DEJ",e.toString());
        }
        ToFile();
        return ja;
    }

}
