/*
 * Keeps one JSON document in root and mirrors it to the file FileName in app-private storage. The
 * constructor first tries FromFile, which parses that file and keeps it only if CheckBaseBranches
 * passes; otherwise CreateRoot seeds root from the asset named by GetAssetName, or an empty
 * object, and writes it back. Top-level keys act as branches: objects holding scalar settings,
 * nested sub-objects and a "data" array of records. SetValue and AddValue change root in memory
 * only, while SetSaveValue, GetBranch on a new branch, AddObjectToData and the branch delete
 * methods rewrite the whole file through ToFile.
 */
package com.bravozo.tools;

import android.content.Context;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseJson {

    /**
     * Live document shared by every accessor; branch objects handed out by GetBranch and GetObject
     * are parts of it, so editing them edits root.
     */
    public JSONObject root = null;
    /**
     * Used both as the private file name and, through GetAssetName, as the asset name read when
     * that file is unusable.
     */
    public String FileName = "base.json";

    /**
     * GetContext, FromFile and CheckBaseBranches are virtual calls made here before any subclass
     * field initializer or constructor body runs, so overrides must not depend on subclass
     * instance state. An empty F keeps "base.json"; a null F throws.
     */
    public BaseJson(String F){
        if(F.length() > 0) FileName = F;
        // A missing or unparsable file, or one failing CheckBaseBranches, triggers a rebuild from
        // the asset.
        if(!FromFile()){
            try {
                CreateRoot();
            } catch (Exception e) {
                Log.e("Err1", e.toString());
            }
        }
    }

    /**
     * Overridable so the seed asset can differ from the private file name; by default both are
     * FileName.
     */
    public String GetAssetName(){
        return FileName;
    }

    public void CreateRoot(){
        try{
            InputStream fIS1 = GetContext().getAssets().open(GetAssetName());
            // available() is taken as the whole asset length and one read is expected to fill the
            // buffer; a short read is only logged.
            int size = fIS1.available();
            Log.e("BJ", "Asset: " + size);
            byte[] buffer = new byte[size];
            int rr = fIS1.read(buffer);
            if(rr != size) Log.e("MetronomeRead", "Must read: " + size);
            fIS1.close();
            // new String(buffer) decodes with the platform default charset.
            root = new JSONObject(new String(buffer));
        } catch(Exception e){
            Log.e("Err2", e.toString());
        }

        // root is still null only when neither the stored file nor the asset parsed; if FromFile
        // parsed a file that failed CheckBaseBranches and the asset then fails, that parsed object
        // is kept.
        if(null == root)
            root = new JSONObject();

        // Writing back means the next start finds the file and skips the asset.
        ToFile();
    }

    public void ToFile(){
        // The whole document is rewritten on every save, so the cost grows with root's size;
        // MODE_PRIVATE replaces the old contents.
        String ss = root.toString();
        try {
            FileOutputStream fOS = GetContext().openFileOutput(FileName, Context.MODE_PRIVATE);
            fOS.write(ss.getBytes());
            fOS.close();
        } catch (IOException e) {
            // A failed write is only logged; root in memory keeps the change.
            Log.e("Err3", e.toString());
        }
    }

    abstract public Context GetContext();

    //should override to check specific application data branches
    public boolean CheckBaseBranches(){
        // Returning false from an override makes the constructor discard the stored file and
        // rebuild from the asset.
        return root != null;
    }

    public boolean FromFile(){
        try {
            FileInputStream fIS = GetContext().openFileInput(FileName);
            // The file channel size gives the exact byte count to read in one call.
            int size = (int)fIS.getChannel().size();
            byte[] buffer = new byte[size];
            int rr = fIS.read(buffer);
            if(rr != size) Log.e("Err4", "problem: " + rr + " : " + size);
            fIS.close();
            root = new JSONObject(new String(buffer));
            // root keeps the parsed object even when this check returns false.
            return CheckBaseBranches();
        } catch (Exception e) {
            // Any failure, such as a missing file on first run or invalid JSON, ends in false.
            Log.e("Err4.5", e.toString());
        }
        return false;
    }

    /**
     * Collects field name from each record in Group's "data" array, in array order; a record
     * lacking it contributes "" because optString defaults to an empty string. The list is empty
     * when the group or array is absent.
     */
    public List<String> GetAllDevices(String Group, String name){
        List<String> addr = new ArrayList<String>();
        JSONArray ar;
        JSONObject devs = root.optJSONObject(Group);
        if(devs != null){
            ar = devs.optJSONArray("data");
            if(ar != null){
                for(int i = 0; i < ar.length(); i++)
                    addr.add(ar.optJSONObject(i).optString(name));
            }
        }
        return addr;
    }

    /**
     * Get-or-create: a new branch starts as {"data": []} and is saved at once, replacing any
     * non-object value under that key; an existing branch is returned as the live object inside
     * root.
     */
    public JSONObject GetBranch(String Branch){
        JSONObject devs = root.optJSONObject(Branch);
        if(devs == null){
            devs = new JSONObject();
            try{
                devs.put("data", new JSONArray());
                root.putOpt(Branch, devs);
                ToFile();
            } catch (Exception e){
                Log.e("Err5", e.toString());
            }
        }
        return devs;
    }

    /**
     * Removes key name from the branch and saves; when the branch is absent nothing happens, not
     * even a save.
     */
    public void DeleteBranchItem(String Branch, String name){
        JSONObject devs = root.optJSONObject(Branch);
        if(devs != null){
            // Removes only that key; DeleteJsonObjItem would drop the data array and scalar settings.
            devs.remove(name);
            try{
                // devs is already the object held in root, so this put stores the same instance
                // again.
                root.putOpt(Branch, devs);
            } catch (Exception e){
                Log.e("Uff", e.toString());
            }
            ToFile();
        }
    }

    /**
     * Root is rebuilt without Branch; see DeleteJsonObjItem for which other keys survive the copy.
     */
    public void DeleteBranch(String Branch){
        root = DeleteJsonObjItem(root, Branch);
        ToFile();
    }

    /**
     * Returns null when the branch is absent or the value under name is missing or not an array.
     */
    public JSONArray GetArray(String Branch, String name){
        JSONObject br = root.optJSONObject(Branch);
        if(br == null)
            return null;
        return br.optJSONArray(name);
    }

    /**
     * Null when the branch is absent or name does not hold an object; nothing is created, unlike
     * the private two-argument overload.
     */
    public JSONObject GetObject(String Branch, String name){
        JSONObject br = root.optJSONObject(Branch);
        if(br == null) return null;
        return br.optJSONObject(name);
    }

    /**
     * Appends data to the branch's "data" array, creating the branch or array if needed, and
     * saves. The object is stored by reference, so later edits to it change root.
     */
    public void AddObjectToData(String Branch, JSONObject data){
        JSONObject devs = GetBranch(Branch);
        try{
            JSONArray ar = devs.optJSONArray("data");
            // optJSONArray yields null for a missing key or a non-array value; either way a fresh
            // array replaces it.
            if(ar == null) {
                ar = new JSONArray();
                devs.put("data", ar);
            }
            ar.put(data);
        } catch (Exception e){
            Log.e("Uff", e.toString());
        }
        ToFile();
    }

    /**
     * Returns def when the branch or key is missing; optLong also converts numeric strings and
     * truncates decimals, so a stored "42.9" reads as 42.
     */
    public long GetValue(String Branch, String name, long def){
        if(root == null) Log.e("111", "No root");
        JSONObject br = root.optJSONObject(Branch);
        if(br == null) return def;
        return br.optLong(name, def);
    }

    /**
     * Same lookup as the long overload; a stored 3.9 reads as 3.
     */
    public int GetValue(String Branch, String name, int def){
        if(root == null) Log.e("112", "No root");
        JSONObject br = root.optJSONObject(Branch);
        if(br == null) return def;
        return br.optInt(name, def);
    }

    /**
     * Returns def for a missing branch, after logging it, or through optDouble for a missing or
     * non-numeric value.
     */
    public double GetValue(String Branch, String name, double def){
        if(root == null){
            Log.e("113", "No root");
            return 0;
        }
        JSONObject br = root.optJSONObject(Branch);

        if(br == null){
            Log.e("Err6", "Cannot find: " + Branch);
            return def;
        }
        return br.optDouble(name, def);
    }

    /**
     * optString converts any stored non-null value to text, so a stored number 5 reads as "5".
     */
    public String GetValue(String Branch, String name, String def){
        if(root == null){
            Log.e("113", "No root");
            return "No root";
        }
        JSONObject br = root.optJSONObject(Branch);

        if(br == null) {
            Log.e("Err6", "Cannot find: " + Branch);
            return def;
        }
        return br.optString(name, def);
    }

    /**
     * optBoolean also accepts the strings "true" and "false" in any letter case; any other value
     * gives def.
     */
    public boolean GetValue(String Branch, String name, boolean def){
        if(root == null){
            Log.e("113", "No root");
            return def;
        }
        JSONObject br = root.optJSONObject(Branch);

        if(br == null) {
            Log.e("Err6", "Cannot find: " + Branch);
            return def;
        }
        return br.optBoolean(name, def);
    }

    /**
     * Puts the value into the branch in memory only; if GetBranch had to create the branch it
     * saved it empty before this put, so call ToFile or use SetSaveValue to persist the value.
     */
    public void SetValue(String Branch, String name, boolean v){
        JSONObject br = GetBranch(Branch);
        try{
            br.put(name, v);
        } catch(Exception e){
            Log.e("Err7", e.getMessage());
        }
    }

    /**
     * put rejects NaN and infinities with a JSONException, which is logged here, so the key keeps
     * its previous value.
     */
    public void SetValue(String Branch, String name, double v){
        JSONObject br = GetBranch(Branch);
        try{
            br.put(name, v);
        } catch(Exception e){
            Log.e("Err7", e.getMessage());
        }
    }

    public void SetValue(String Branch, String name, int v){
        JSONObject br = GetBranch(Branch);
        try{
            br.put(name, v);
        } catch(Exception e){
            Log.e("Err8", e.getMessage());
        }
    }

    public void SetValue(String Branch, String name, long v){
        JSONObject br = GetBranch(Branch);
        try{
            br.put(name, v);
        } catch(Exception e){
            Log.e("Err9", e.getMessage());
        }
    }

    public void SetValue(String Branch, String name, String v){
        JSONObject br = GetBranch(Branch);
        try{
            br.put(name, v);
        } catch(Exception e){
            Log.e("Err10", e.getMessage());
        }
    }

    /**
     * Each call rewrites the whole file; for several changes, call SetValue for each and ToFile
     * once, as ConfJson.SetArrow does.
     */
    public void SetSaveValue(String Branch, String name, boolean v){
        SetValue(Branch, name, v);
        ToFile();
    }

    public void SetSaveValue(String Branch, String name, int v){
        SetValue(Branch, name, v);
        ToFile();
    }

    public void SetSaveValue(String Branch, String name, long v){
        SetValue(Branch, name, v);
        ToFile();
    }

    public void SetSaveValue(String Branch, String name, double v){
        SetValue(Branch, name, v);
        ToFile();
    }

    public void SetSaveValue(String Branch, String name, String v){
        SetValue(Branch, name, v);
        ToFile();
    }

    /**
     * Builds a new array with item at index where; example: [a, b, c] with where 1 gives [a, item,
     * b, c], and where 3 or more appends to give [a, b, c, item]. where must be 0 or more, since a
     * negative value matches no index and inserts nothing. Elements are re-read with
     * optJSONObject, so the array is expected to hold objects.
     */
    public static JSONArray InsertJsonArrayItem(JSONArray root, int where, JSONObject item){
        JSONArray res = new JSONArray();
        JSONObject obj;
        int count = root.length();
        for(int i = 0; i < count; i++){
            if(i == where)
                res.put(item);
            obj = root.optJSONObject(i);
            res.put(obj);
        }
        if(where >= count)                  //to the end
            res.put(item);
        return res;
    }

    /**
     * Copies all elements except index where; an out-of-range where returns an unchanged copy.
     */
    public static JSONArray DeleteJsonArrayItem(JSONArray root, int where){
        JSONArray res = new JSONArray();
        JSONObject obj;
        int count = root.length();
        for(int i = 0; i < count; i++){
            if(i != where){
                obj = root.optJSONObject(i);
                res.put(obj);
            }
        }
        return res;
    }

    /**
     * Drops every element that is the same instance as what, compared by reference; a different
     * object with equal content is kept.
     */
    public static JSONArray DeleteJsonArrayItem(JSONArray root, JSONObject what){
        JSONArray res = new JSONArray();
        JSONObject obj;
        int count = root.length();
        for(int i = 0; i < count; i++){
            obj = root.optJSONObject(i);
            if(obj != what)
                res.put(obj);
        }
        return res;
    }

    /**
     * Copies every key except what into a new object. Values are read with optJSONObject, so only
     * object values survive: for a non-object value the put receives null, which the library
     * treats as removing the key. The copied branch objects are the same instances as in the
     * source.
     */
    public static JSONObject DeleteJsonObjItem(JSONObject root, String what){
        Iterator<String> ix = root.keys();
        JSONObject res = new JSONObject();
        String key;
        JSONObject obj;
        while (ix.hasNext()){
            key = ix.next();
            obj = root.optJSONObject(key);
            if(!what.equals(key)) {
                try {
                    res.put(key, obj);
                } catch (Exception e) {
                    Log.e("Err11", e.getMessage());
                }
            }
        }
        return res;
    }

    /**
     * Same as DeleteJsonObjItem but keeps only array values, so object and scalar values under
     * other keys are dropped.
     */
    public static JSONObject DeleteJsonArrayItem(JSONObject root, String what){
        Iterator<String> ix = root.keys();
        JSONObject res = new JSONObject();
        String key;
        JSONArray arr;
        while (ix.hasNext()){
            key = ix.next();
            arr = root.optJSONArray(key);
            if(!what.equals(key)) {
                try {
                    res.put(key, arr);
                } catch (Exception e) {
                    Log.e("Uff", e.getMessage());
                }
            }
        }
        return res;
    }

    /**
     * Get-or-create in memory: a missing or non-object value under name is replaced by an empty
     * object; nothing is saved.
     */
    private JSONObject GetObject(JSONObject rt, String name){
        JSONObject res = rt.optJSONObject(name);
        if(res != null)
            return res;

        res = new JSONObject();
        try{
            rt.put(name, res);
        } catch (Exception e){
            Log.e("Err12", e.toString());
        }
        return res;
    }

    /**
     * Resolves root[Branch][name], creating either level when absent, so even the sub-level
     * getters below add empty objects to root.
     */
    private JSONObject GetSubObject(String Branch, String name){
        JSONObject rt = GetObject(root, Branch);
        return GetObject(rt, name);
    }

    /**
     * Reads root[Branch][sub][name] or def; any levels created on the way persist only once
     * something later calls ToFile.
     */
    public int GetValue(String Branch, String sub, String name, int def){
        try {
            JSONObject rt = GetSubObject(Branch, sub);
            return rt.optInt(name, def);
        } catch (Exception e){
            Log.e("Err13", e.toString());
        }
        return def;
    }

    /**
     * Writes into the nested object in memory only; there is no save.
     */
    public void SetValue(String Branch, String sub, String name, int val){
        try {
            JSONObject rt = GetSubObject(Branch, sub);
            rt.put(name, val);
        } catch (Exception e){
            Log.e("Err14", e.toString());
        }
    }

    public double GetValue(String Branch, String sub, String name, double def){
        try {
            JSONObject rt = GetSubObject(Branch, sub);
            return rt.optDouble(name, def);
        } catch (Exception e){
            Log.e("Err15", e.toString());
        }
        return def;
    }

    public void SetValue(String Branch, String sub, String name, double val){
        try {
            JSONObject rt = GetSubObject(Branch, sub);
            rt.put(name, val);
        } catch (Exception e){
            Log.e("Err16", e.toString());
        }
    }

    public long GetValue(String Branch, String sub, String name, long def){
        try {
            JSONObject rt = GetSubObject(Branch, sub);
            return rt.optLong(name, def);
        } catch (Exception e){
            Log.e("Err17", e.toString());
        }
        return def;
    }

    public void SetValue(String Branch, String sub, String name, long val){
        try {
            JSONObject rt = GetSubObject(Branch, sub);
            rt.put(name, val);
        } catch (Exception e){
            Log.e("Err18", e.toString());
        }
    }

    public String GetValue(String Branch, String sub, String name, String def){
        try {
            JSONObject rt = GetSubObject(Branch, sub);
            return rt.optString(name, def);
        } catch (Exception e){
            Log.e("Err19", e.toString());
        }
        return def;
    }

    public void SetValue(String Branch, String sub, String name, String val){
        try {
            JSONObject rt = GetSubObject(Branch, sub);
            rt.put(name, val);
        } catch (Exception e){
            Log.e("Err20", e.toString());
        }
    }

    /**
     * Read-add-write on one key, treating a missing or non-numeric value as 0; example: a stored 5
     * plus count 3 stores 8. No save happens.
     */
    public static void AddValue(JSONObject prf, String s, long count){
        long add = prf.optLong(s, 0);
        add = add + count;
        try {
            prf.put(s, add);
        } catch(Exception e){
            Log.e("AVl", e.toString());
        }
    }

    /**
     * Adds to a key directly in the branch; GetBranch saves only if it creates the branch, so the
     * new total still needs ToFile.
     */
    public void AddValue(String Branch, String s, long count){
        JSONObject prf = GetBranch(Branch);
        AddValue(prf, s, count);
    }

    public static void AddValue(JSONObject prf, String s, double count){
        double add = prf.optDouble(s, 0);
        add = add + count;
        try {
            prf.put(s, add);
        } catch(Exception e){
            Log.e("AVl", e.toString());
        }
    }

    public void AddValue(String Branch, String s, double count){
        JSONObject prf = GetBranch(Branch);
        AddValue(prf, s, count);
    }

    /**
     * int addition wraps on overflow: a stored Integer.MAX_VALUE plus 1 becomes Integer.MIN_VALUE.
     */
    public static void AddValue(JSONObject prf, String s, int count){
        int add = prf.optInt(s, 0);
        add = add + count;
        try {
            prf.put(s, add);
        } catch(Exception e){
            Log.e("AVl", e.toString());
        }
    }

    public void AddValue(String Branch, String s, int count){
        JSONObject prf = GetBranch(Branch);
        AddValue(prf, s, count);
    }

    /**
     * Lists the keys of Branch, or of root when Branch is empty, in the library's iteration order.
     * getJSONObject throws for a missing or non-object branch, and a null Branch throws at
     * length(); both are logged and yield an empty list.
     */
    public ArrayList<String> GetAll(String Branch){
        ArrayList<String> names = new ArrayList<String>();
        Iterator<String> it;
        try {
            JSONObject res;
            if(Branch.length() == 0)
                res = root;
            else
                res = root.getJSONObject(Branch);
            it = res.keys();
            while (it.hasNext()){
                names.add(it.next());
            }
        } catch (Exception e){
            Log.e("Err21", e.toString());
        }
        return names;
    }
}
