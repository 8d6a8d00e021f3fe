package com.bravozo.metronome;

import android.content.Context;
import android.util.Log;

import com.bravozo.FitClock.ClockApplication;
import com.bravozo.tools.BaseJson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Metronome store. "Metronomes" maps a name to {Play, Data, StartSound, EndSound, Items} and
 * "Fragments" maps a name to an item array. Defaults come from assets/Metronomes.json.
 */
public class MetronomeJson extends BaseJson {

    public MetronomeJson(String F) {
        super(F);
    }

    public Context GetContext() {
        return ClockApplication.getContext();
    }

    public boolean CheckBaseBranches() {
        return root.optJSONObject("Metronomes") != null && root.optJSONObject("Fragments") != null;
    }

    /**
     * The stored object itself, so edits to it are kept; null when the name is unknown.
     */
    public JSONObject GetMetronome(String name) {
        return GetObject("Metronomes", name);
    }

    public JSONArray GetFragment(String name) {
        return GetArray("Fragments", name);
    }

    /**
     * The items of the fragment that a Fragment or Line item names.
     */
    public JSONArray GetFragment(JSONObject item) {
        return GetFragment(item.optString("Name", ""));
    }

    public ArrayList<String> GetAllMetronomes() {
        return GetAll("Metronomes");
    }

    /**
     * The selected metronome. An empty or unknown selection becomes the first metronome, so Start
     * plays the one that is shown.
     */
    public String GetMetronomeName() {
        ClockApplication app = ClockApplication.clockApplication;
        if (GetMetronome(app.sSelectedMetronome) == null)
            app.sSelectedMetronome = GetMetName("Metronomes", "", 0);
        return app.sSelectedMetronome;
    }

    /**
     * The member offset places from name, wrapping at both ends. An unknown name counts as the
     * first member, and an empty group gives "".
     */
    public String GetMetName(String group, String name, int offset) {
        ArrayList<String> names = GetAll(group);
        return names.isEmpty() ? "" : MetronomeItem.Step(names.toArray(new String[0]), name, offset);
    }

    /**
     * The new member copies the member named from; when there is none it starts empty. An existing
     * name given as from keeps that member as it is.
     */
    public void AddMember(String group, String name, String from) {
        try {
            Object member;
            if (group.equals("Fragments")) {
                JSONArray ja = GetFragment(from);
                member = (ja == null) ? new JSONArray() : new JSONArray(ja.toString());
            } else {
                JSONObject jo = GetMetronome(from);
                member = (jo == null) ? new JSONObject("{\"Play\":\"Once\",\"Data\":\"1\",\"StartSound\":\"-1\","
                        + "\"EndSound\":\"-1\",\"Items\":[]}") : new JSONObject(jo.toString());
            }
            root.optJSONObject(group).put(name, member);
        } catch (Exception e) {
            Log.e("MJAdd", e.toString());
        }
        ToFile();
    }

    // The group without name. Metronomes are objects and fragments are arrays, and each helper
    // keeps only its own kind.
    private JSONObject Without(String group, String name) {
        JSONObject jo = root.optJSONObject(group);
        return group.equals("Fragments") ? DeleteJsonArrayItem(jo, name) : DeleteJsonObjItem(jo, name);
    }

    public void RenameMember(String group, String oldName, String newName) {
        Object member = root.optJSONObject(group).opt(oldName);
        JSONObject jo = Without(group, oldName);
        try {
            jo.put(newName, member);
            root.put(group, jo);
        } catch (Exception e) {
            Log.e("MJRename", e.toString());
        }
        ToFile();
    }

    public void DeleteMember(String group, String name) {
        try {
            root.put(group, Without(group, name));
        } catch (Exception e) {
            Log.e("MJDelete", e.toString());
        }
        ToFile();
    }

    private JSONArray GetItems(String group, String member) {
        return group.equals("Fragments") ? GetFragment(member) : GetMetronome(member).optJSONArray("Items");
    }

    private void SetItems(String group, String member, JSONArray items) throws Exception {
        if (group.equals("Fragments")) root.optJSONObject(group).put(member, items);
        else GetMetronome(member).put("Items", items);
    }

    /**
     * Puts a one-second silence after item index, so -1 puts it first.
     */
    public void AddItem(String group, String member, int index, String title) {
        try {
            JSONObject item = new JSONObject();
            item.put("Type", "Silence");
            item.put("Data", "1");
            item.put("Title", title);
            SetItems(group, member, InsertJsonArrayItem(GetItems(group, member), index + 1, item));
        } catch (Exception e) {
            Log.e("MJAddItem", e.toString());
        }
        ToFile();
    }

    /**
     * An index outside the items, such as -1, changes nothing.
     */
    public void DeleteItem(String group, String member, int index) {
        try {
            SetItems(group, member, DeleteJsonArrayItem(GetItems(group, member), index));
        } catch (Exception e) {
            Log.e("MJDeleteItem", e.toString());
        }
        ToFile();
    }
}
