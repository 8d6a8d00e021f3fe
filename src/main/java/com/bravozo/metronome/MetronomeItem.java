package com.bravozo.metronome;

import android.util.Log;

import com.bravozo.FitClock.ClockApplication;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The row selected in MetronomeSetup. Rows are counted as MetronomeSetup.MyDrawAction draws them,
 * and each row edits one field of the metronome or of one of its items.
 */
class MetronomeItem {

    int iItemSelected = -1;         // item of the selected row, -1 on the metronome's own rows
    private JSONObject main;        // metronome whose own row is selected
    private JSONObject item;        // item whose row is selected
    private String field = "";      // field the selected row edits
    private boolean inFragment = false;

    private static final String[] Plays = {"Once", "Repeat", "Duration", "Forever"};

    /**
     * The fields of the rows drawn for a metronome (isMain) or for one item, in drawing order.
     */
    private static ArrayList<String> Rows(JSONObject jo, boolean isMain) {
        ArrayList<String> rows = new ArrayList<>();
        String play = jo.optString("Play", "");
        boolean hasData = play.equals("Repeat") || play.equals("Duration");
        if (isMain) {
            rows.add("Play");
            if (hasData) rows.add("Data");
            rows.add("StartSound");
            rows.add("EndSound");
            return rows;
        }
        rows.add("Type");
        switch (jo.optString("Type", "")) {
            case "Fragment":
                rows.add("Name");
                rows.add("Play");
                if (hasData) rows.add("Data");
                break;
            case "Line":
                rows.add("Data");
                rows.add("Name");
                break;
            case "Silence":
            case "Sound":
                rows.add("Data");
                break;
        }
        return rows;
    }

    static int TypeSize(JSONObject item) {
        return Rows(item, false).size();
    }

    void SetNull() {
        main = null;
        item = null;
        field = "";
        iItemSelected = -1;
        inFragment = false;
    }

    void SetMetronome(JSONObject jo, int line) {
        SetNull();
        if (jo == null) return;
        ArrayList<String> rows = Rows(jo, true);
        if (line < rows.size()) {
            main = jo;
            field = rows.get(line);
        } else SelectItem(jo.optJSONArray("Items"), line - rows.size());
    }

    void SetFragment(JSONArray ja, int line) {
        SetNull();
        inFragment = true;
        if (ja != null) SelectItem(ja, line);
    }

    private void SelectItem(JSONArray ja, int line) {
        for (int i = 0; ja != null && i < ja.length(); i++) {
            ArrayList<String> rows = Rows(ja.optJSONObject(i), false);
            if (line < rows.size()) {
                item = ja.optJSONObject(i);
                iItemSelected = i;
                field = rows.get(line);
                return;
            }
            line -= rows.size();
        }
    }

    String GetTitle() {
        return (item == null) ? "" : item.optString("Title", "");
    }

    void SetTitle(String title) {
        Put(item, "Title", title);
    }

    /**
     * The value d places from value, wrapping at both ends; an unknown value counts as the first.
     */
    static String Step(String[] values, String value, int d) {
        int i = (Math.max(Arrays.asList(values).indexOf(value), 0) + d) % values.length;
        return values[i < 0 ? i + values.length : i];
    }

    private void Put(JSONObject jo, String name, String value) {
        if (jo == null) return;
        try {
            jo.put(name, value);
        } catch (Exception e) {
            Log.e("MIPut", e.toString());
        }
    }

    /**
     * Steps the selected row's value by d. Fragments hold only Silence and Sound items.
     */
    void Change(int d) {
        JSONObject jo = (item != null) ? item : main;
        if (jo == null) return;
        MetronomeJson metroJson = ClockApplication.clockApplication.metroJson;
        String value = jo.optString(field, "");
        switch (field) {
            case "Play":
                Put(jo, field, Step(Plays, value, d));
                break;
            case "StartSound":
            case "EndSound":
                Put(jo, field, MySounds.GetModifiedExt(jo.optString(field, "-1"), d));
                break;
            case "Name":
                Put(jo, field, metroJson.GetMetName("Fragments", value, d));
                break;
            case "Type":
                String[] types = MetronomeJsonLine.MetronomeTypes;     // Silence and Sound come first
                value = Step(inFragment ? Arrays.copyOf(types, 2) : types, value, d);
                Put(jo, field, value);
                // A fragment or line needs a fragment to play, and a fragment a way to play it.
                if ((value.equals("Fragment") || value.equals("Line")) && metroJson.GetFragment(jo) == null)
                    Put(jo, "Name", metroJson.GetMetName("Fragments", "", 0));
                if (value.equals("Fragment") && jo.optString("Play", "").length() == 0)
                    Put(jo, "Play", "Once");
                break;
            case "Data":
                if (jo == main) new MetronomeJsonMain(jo, "").Modify(d);
                else if (jo.optString("Type").equals("Sound"))
                    Put(jo, field, MySounds.GetModified(value, d));
                else new MetronomeJsonLine(jo).Modify(d);
                break;
        }
    }
}
