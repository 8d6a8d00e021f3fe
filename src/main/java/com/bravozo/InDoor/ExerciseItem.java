/*
 * Holds one exercise's title, default count and load, their step sizes and a metronome value, and
 * moves them to and from JSON or another item. The Simple pair reads and writes only Title,
 * defCount and defLoad. FromJSon and ToJSon cover those plus defCstep, defLstep and Metronome. All
 * numbers are stored as strings.
 */
package com.bravozo.InDoor;

import com.bravozo.FitClock.ClockApplication;
import com.bravozo.tools.Tools;

import org.json.JSONObject;

public class ExerciseItem {
    public String Title = "";
    public String Event = "";

    int defCount = 0;
    double defLoad = 0;
    public int defCstep = 0;
    public double defLstep = 0;
    public int Metronome = 0;

    ExerciseItem(JSONObject je) {
        FromJSonSimple(je);
    }

    public void FromJSon(JSONObject je) {
        Title = je.optString("Title");
        defCount = Tools.StringToInt(je, "defCount");
        defLoad = Tools.StringToDouble(je, "defLoad");
        defCstep = Tools.StringToInt(je, "defCstep");
        defLstep = Tools.StringToDouble(je, "defLstep");
        Metronome = Tools.StringToInt(je, "Metronome");
    }

    void FromJSonSimple(JSONObject je) {
        Title = je.optString("Title");
        defCount = Tools.StringToInt(je, "defCount");
        defLoad = Tools.StringToDouble(je, "defLoad");
        // Runs after the three fields are read, so rootJson.FillEvent receives the item with its
        // new Title.
        ClockApplication.clockApplication.rootJson.FillEvent(this);
    }

    void ToJSonSimple(JSONObject je) {
        try {
            je.put("Title", Title);
            // Numbers are written as strings, which matches the Tools.StringToInt and
            // StringToDouble reads.
            je.put("defCount", "" + defCount);
            je.put("defLoad", "" + defLoad);
        } catch (Exception ignored) {
        }
    }

    static String JsonToString(JSONObject je) {
        if (je == null) return "No object error";
        return je.optString("Title") + "\t\t" + je.optString("defCount") + "\t" + je.optString("defLoad");
    }

    public String ToString() {
        return Title + "\t\t" + defCount + "\t" + defLoad;
    }

    public void ToJSon(JSONObject je) {
        try {
            je.put("Title", Title);
            je.put("defCount", "" + defCount);
            je.put("defLoad", "" + defLoad);
            je.put("defCstep", "" + defCstep);
            je.put("defLstep", "" + defLstep);
            je.put("Metronome", "" + Metronome);
        } catch (Exception ignored) {
        }
    }

    public void FromEI(ExerciseItem ei) {
        // FromEI and ToEI copy six fields; Event is not among them.
        Title = ei.Title;
        defCount = ei.defCount;
        defLoad = ei.defLoad;
        defCstep = ei.defCstep;
        defLstep = ei.defLstep;
        Metronome = ei.Metronome;
    }

    public void ToEI(ExerciseItem ei) {
        ei.Title = Title;
        ei.defCount = defCount;
        ei.defLoad = defLoad;
        ei.defCstep = defCstep;
        ei.defLstep = defLstep;
        ei.Metronome = Metronome;
    }

    void defCountMod(int val) {
        // Adds val times defCstep and floors the result at 0. Example: count 10, step 5 and val -3
        // give -5, which is stored as 0. With defCstep 0 the count does not change.
        defCount += val * defCstep;
        if (defCount < 0) defCount = 0;
    }

    void defLoadMod(int val) {
        defLoad += val * defLstep;
        if (defLoad < 0) defLoad = 0;
    }
}
