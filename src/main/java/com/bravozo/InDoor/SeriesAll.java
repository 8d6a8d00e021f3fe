/*
 * Keeps the state of today's indoor training: the chosen series, which of its lines are done, and
 * which line is selected. On construction, and when a caller asks for today's training, preLoad
 * looks for today's Indoor row in eGroup. LoadSeries then finds that series by name in the root
 * JSON, FillSet turns each entry into a string map in allExercises, and LoadEvents marks lines
 * done from the events rows stored under TrainingID. Navigation methods move the Selected index,
 * which may sit one past the end once all lines are done. SaveAll writes the selected line as an
 * events row, ClearLastItem and DeleteSelected remove rows, and the add, move and delete methods
 * edit the series in the root JSON and then rebuild the list.
 */
package com.bravozo.InDoor;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.bravozo.FitClock.ClockApplication;
import com.bravozo.FitClock.DBHandler;
import com.bravozo.tools.BaseJson;
import com.bravozo.tools.Second;
import com.bravozo.tools.SeriesTools;
import com.bravozo.tools.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class SeriesAll {

    /**
     * Singleton shared with the static StartStopIndoor; it holds the active flag, the full flag
     * that IsFull sets, and the timing that SaveAll reads.
     */
    private SeriesTools seriesTools;

    /**
     * Summary lines built by ReadyExercises, one per distinct title, each made of the title, a
     * tab, and done : total.
     */
    ArrayList<String> allToday;

    /**
     * Name of today's series; while it is empty LoadSeries does nothing.
     */
    public String Series;
    /**
     * Index into allExercises of the current line; it may equal the list size, which means no line
     * is selected.
     */
    int Selected;
    /**
     * Static id of today's eGroup row, used as gid for events rows; the constructor and ClearAll
     * reset it to 0.
     */
    public static int TrainingID;

    /**
     * Entry array of the series from the root JSON; FillSet does nothing while it is null.
     */
    private JSONArray Values;

    /**
     * While set, RetNext and RetNeighbor step through every line, done or not, and SaveAll only
     * updates lines that already have a row; StartStopIndoor clears it whenever tracking stops.
     */
    public static boolean CorrectionMode;

    /**
     * Static flag that each change to the stored events clears, together with the one on the
     * report clock.
     */
    public static boolean freshHistory;

    /**
     * Distinct titles in list order; RetNeighbor walks it to move between exercises rather than
     * between lines.
     */
    private LinkedHashSet<String> linkedValues;

    /**
     * One map per series entry, with keys such as Title, defCount, defLoad, isUsed ("Yes" or
     * "No"), created, duration and eid, the events row id.
     */
    private ArrayList<HashMap<String, String>> allExercises;
    /**
     * Start of the day whose training is loaded, or -1 when none is; preLoad skips reloading while
     * it is today.
     */
    private long trainingDay;

    /**
     * events row id of the last save, 0 when there is nothing to undo.
     */
    long lastSavedItemID;
    /**
     * Line saved last; AddAsLast copies it and ClearLastItem clears it.
     */
    HashMap<String, String> lastSavedItem;
    /**
     * Selected at the time of the last save; ClearLastItem returns to it and AddAsLast inserts
     * after it.
     */
    int lastSelected;

    /**
     * Resets the shared state, including the active flag, and then loads today's training if one
     * is stored, so a new instance starts on what is already in the database.
     */
    public SeriesAll() {
        seriesTools = SeriesTools.GetInstance();
        seriesTools.isActive =false;
        allToday = new ArrayList<>();
        Series = "";
        Selected = 0;
        TrainingID = 0;
        linkedValues = new LinkedHashSet<>();
        allExercises = new ArrayList<>();
        trainingDay = -1;
        lastSavedItemID = 0;
        lastSavedItem = null;
        lastSelected =0;

        preLoad();
    }

    /**
     * Rebuilds allToday by tallying lines per title through AddReadyExercise; for example lines
     * Squat (done), Press, Squat give the entries Squat 1 : 2 and Press 0 : 1.
     */
    public void ReadyExercises (){
        allToday.clear();
        JSONObject readyObj = new JSONObject();
        int Total = allExercises.size();
        // With no lines allToday stays empty, and the loop below never meets an empty object,
        // whose names() is null.
        if(Total == 0) return;

        for (int i = 0; i < Total; i++) {
            HashMap<String, String> line = allExercises.get(i);
            AddReadyExercise(readyObj,line);
        }

        JSONArray totals= readyObj.names();
        for (int i = 0; i < totals.length(); ++i) {
            String currentEvent = totals.optString(i);
            JSONObject readyEvent = readyObj.optJSONObject(currentEvent);
            int t = readyEvent.optInt("Total",0);
            int d = readyEvent.optInt("Done",0);
            String dt = currentEvent + "\t" + d + " : " + t;
            allToday.add(dt);
        }
    }

    /**
     * Adds one line to the per-title tally: Total counts every line of the title, Done only those
     * marked Yes. A line with no isUsed key is left out altogether, since the write happens inside
     * the null check.
     */
    private void AddReadyExercise (JSONObject readyEvent, HashMap<String, String> line){
        JSONObject obj = readyEvent.optJSONObject(line.get("Title"));
        if (obj == null){
            obj = new JSONObject();
        }
        int t = obj.optInt("Total",0) + 1;
        int d= obj.optInt("Done",0);

        String checkUsed = line.get("isUsed");
        if(checkUsed != null) {
            if (checkUsed.equals("Yes")) {
                d++;
            }

            try {
                obj.put("Total",t);
                obj.put("Done",d);
                readyEvent.put(line.get("Title"),obj);
            } catch (Exception e) {
                Log.e("Uff",e.toString());
            }
        }
    }

    /**
     * True when no line is unused, meaning isUsed missing or "No"; an empty list counts as full.
     * When a free line exists, a Selected past the end is pulled back to the last line.
     */
    public boolean IsFull () {
        boolean isFull = true;
        for (int i = 0; i < allExercises.size(); i++) {
            HashMap<String, String> line = allExercises.get(i);
            String checkUsed = line.get("isUsed");
            if(checkUsed == null || checkUsed.equals("No")){
                if(Selected >= allExercises.size()){
                    Selected = allExercises.size()-1;
                }
                isFull = false;
                break;
            }
        }
        this.seriesTools.isFull = isFull;
        return this.seriesTools.isFull;
    }

    private void LoadEvents() {

        String query = "SELECT SubEvent,reps,load,duration,created,id FROM events where gid='"+TrainingID+"' order by id asc";
        DBHandler dbHandler = new DBHandler(ClockApplication.getContext());
        SQLiteDatabase db = dbHandler.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        int counter=0;
        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> line =RetNamedAvail(cursor.getString(0));
                if (line!= null){
                    counter++;
                    line.put("created",SeriesTools.toDTime(cursor.getLong(4)));
                    line.put("duration",SeriesTools.toMTime(cursor.getLong(3)));
                    line.put("isUsed","Yes");
                    line.put("eid",cursor.getString(5));
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        // Only when every line matched a row does Selected move one past the end, so no line is
        // selected.
        if(counter == allExercises.size()) Selected = counter;
        db.close();
        IsFull();
    }

    /**
     * Takes the first Indoor group created after today's start and loads its id, series name and
     * start time into the shared state. It returns false and changes nothing when no group exists.
     */
    private boolean LoadToday (){
        long today = SeriesTools.GetTodayStart();
        String query = "SELECT id,SubEvent,created FROM eGroup where created>'" + today + "' and Event='" + "Indoor" + "'";
        DBHandler dbHandler = new DBHandler(ClockApplication.getContext());
        SQLiteDatabase db = dbHandler.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            trainingDay = today;
            TrainingID = cursor.getInt(0);
            Series = cursor.getString(1);
            seriesTools.onStartExercise(cursor.getLong(2));
            cursor.close();
            db.close();
            return true;
        } else {
            cursor.close();
            db.close();

        }
        return false;
    }

    /**
     * Removes today's events and their group row, then clears memory; trainingDay of -1 makes the
     * next preLoad query the database again.
     */
    void DeleteTodayExercises(){
        DBHandler dbHandler = new DBHandler(ClockApplication.getContext());
        SQLiteDatabase db = dbHandler.getReadableDatabase();
        // Events are deleted while TrainingID still holds the group id, before ClearAll resets it
        // to 0.
        db.delete("events", "gid=" + TrainingID, null);
        db.delete("eGroup", "id=" + TrainingID, null);
        db.close();
        ClearAll();
        trainingDay = -1;
        freshHistory = false;
        ClockApplication.clockApplication.reportClock.freshHistory = false;
    }

    /**
     * Returns true when today's training is already in memory or was just loaded. A stale day is
     * cleared first, so nothing from an earlier day survives.
     */
    private boolean preLoad() {

        if (Second.IsToday(trainingDay)) { //If training for today already active
            return true;
        } else {
            ClearAll();
        }

        if (LoadToday()) {
            LoadSeries();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Makes sure today's training is loaded. When none is stored and CraeteOnEmpty is set, it
     * creates a group for series sNeme and loads that series; with the flag off, Series stays
     * empty.
     */
    private void CheckToday (boolean CraeteOnEmpty, String sNeme){
        if(preLoad()) return;

        if (CraeteOnEmpty) { //Create new
            ClearAll();
            Series = sNeme;
            trainingDay = SeriesTools.GetTodayStart();
            TrainingID = DBHandler.CreateToday("Indoor", sNeme);
            LoadSeries();
        }

    }

    /**
     * Returns today's group id and creates the group under sNeme when it is missing; an existing
     * group keeps its own series whatever sNeme is.
     */
    int GetTodayTraining(String sNeme) {
        CheckToday (true,sNeme);
        return TrainingID;
    }

    /**
     * Returns the index of the first entry that is not a JSON object, or -1 when every entry is
     * one.
     */
    private int CheckForNull (JSONArray jArray){
        for (int i = 0; i <  jArray. length(); i++) {
            JSONObject singleJObj =jArray.optJSONObject(i);
            if (singleJObj == null ){
                return i;
            }

        }
        return -1;
    }

    /**
     * Returns the series' Values array. Only the first entry that is not an object is removed per
     * call, and then the root JSON is written to file; FillSet skips any later ones.
     */
    private JSONArray GetValues (JSONObject singleJObj){
        JSONArray jArray =singleJObj.optJSONArray("Values");
        int checkResult = CheckForNull (jArray);
        if(checkResult > -1){
            jArray = BaseJson.DeleteJsonArrayItem(jArray,checkResult);
            Log.e("Uff","NULL clear");
            try {
                singleJObj.put("Values", jArray);
            } catch (Exception e) {
                Log.e("J_PUT", e.toString());
            }
            ClockApplication.clockApplication.rootJson.ToFile();
        }
        return jArray;
    }

    /**
     * Uses the first series in the root Series array whose Name equals Series. If no name matches,
     * Values keeps what it held, which is null after ClearAll, and FillSet then returns at once.
     */
    private void LoadSeries() {
        if (Series.length() == 0) return;

        JSONArray jArray = ClockApplication.clockApplication.rootJson.GetArrayFromRoot("Series");
        int num = jArray.length();
        for(int i=0;i<num;i++){
            JSONObject singleJObj = jArray.optJSONObject(i);

            if(Series.equals(singleJObj.optString("Name"))){
                Values = GetValues(singleJObj);
                break;
            }
        }
        FillSet();

    }

    /**
     * Returns today's series name, loading it if needed without creating a group when none exists;
     * the result is empty when there is none.
     */
    String GetActiveSeries(){
        CheckToday (false,"");
        return Series;
    }

    private void ClearAll (){
        Values = null;
        Series = "";
        TrainingID = 0;
        seriesTools.onStartExercise();
        allExercises.clear();
        linkedValues.clear();
        Selected = 0;
    }

    /**
     * Rebuilds allExercises from Values, each line starting unused with "No" in created and
     * duration, then LoadEvents marks the done ones again. Titles are added to linkedValues
     * without clearing it, so callers that change the series follow with ResetLinkedValues.
     */
    private void FillSet() {
        if (Values == null) {
            return;
        }
        allExercises.clear();

        String title,defCount,defLoad;

        int num = Values.length();

        for (int i = 0; i < num ; i++) {
            JSONObject singleExercise =Values.optJSONObject(i);
            if (singleExercise == null){
                Log.e("ERR", "JSON is NULL");
                Log.e("ERR", Values.toString());
                continue;
            }

            HashMap<String, String> line = new HashMap<>();
            title = singleExercise.optString("Title");
            line.put( "Title", title);
            linkedValues.add(title);
            defCount =  singleExercise.optString("defCount");
            line.put( "defCount",defCount);
            defLoad =  singleExercise.optString("defLoad");
            line.put( "defLoad",defLoad);
            line.put( "isUsed","No");
            line.put( "duration","No");
            line.put( "created","No");
            ClockApplication.clockApplication.rootJson.FillEvent(line);
            allExercises.add(line);

        }
        LoadEvents ();
    }

    /**
     * Returns done/total over all lines; for example 2 of 5 lines done gives "2/5".
     */
    public String DoneTotal() {
        int d = 0;
        int t = 0;
        int tot = allExercises.size();

        for(int i=0;i<tot;i++){
            HashMap<String, String> line = allExercises.get(i);
            t++;
            String checkUsed = line.get("isUsed");
            if(checkUsed != null)
                if (checkUsed.equals("Yes")) {
                    d++;
                }
        }

        return d + "/" + t;
    }

    /**
     * Counts the lines with this title; the first number is the done count plus one whenever the
     * title has any line. Three Squat lines with one done give "2/3", and an unknown title gives
     * "0/0".
     */
    public String DoneTotal(String title) {
        int countMultiples =0;
        int d = 0;
        int t = 0;
        int tot = allExercises.size();

        for(int i=0;i<tot;i++){
            HashMap<String, String> line = allExercises.get(i);
            String lineTitle = line.get("Title");
            if(lineTitle == null) continue;

            if(lineTitle.equals(title)) {
                t++;
                String checkUsed = line.get("isUsed");
                if(checkUsed != null)
                    if (checkUsed.equals("Yes")) {
                        d++;
                    }
            }

        }
        if(t >0) {
            countMultiples = 1;
        }

        return (d+countMultiples) + "/" + t;
    }

    /**
     * Returns the first unused line titled desired and moves Selected to it; an empty name gives
     * null.
     */
    private HashMap<String, String> RetExercise (String desired) {
        boolean returnMe =false;
        if(desired.length() != 0){
            returnMe = true;
        }

        int l = allExercises.size();
        for(int i=0 ; i<l; i++){
            HashMap<String,String> lineFound = allExercises.get(i);
            String checkUsed = lineFound.get("isUsed");
            String checkTitle = lineFound.get("Title");
            if(checkUsed!=null && checkUsed.equals("No") && returnMe  && checkTitle!=null && checkTitle.equals(desired)){
                Selected = i;
                return lineFound;
            }
        }

        return null;
    }

    /**
     * True only when the field is present and equal to value; a missing key gives false.
     */
    private boolean CheckInHashMap (HashMap<String,String> line, String field, String value){
        String lineValue = line.get(field);
        if(lineValue!=null && lineValue.equals(value)) return true;
        return false;
    }

    HashMap<String, String> RetNext() {
        HashMap<String, String> line;
        boolean flag = false;
        if (CorrectionMode) {
            Selected++;
            if (Selected >= allExercises.size()) Selected = 0;
            return RetDesired(Selected);
        }
        for (; ; ) {
            line = RetSelected();
            if (line == null) {//Empty
                if (flag) return null; //Second check, no items at all
                flag = true;
                Selected = 0;
            } else {
                if (CheckInHashMap(line, "isUsed", "No")) {
                    return line;
                } else {
                    Selected++;
                }
            }
        }
    }

    /**
     * Number of lines, 0 for an empty series.
     */
    public int getSize (){
        if(allExercises == null) return 0;
        return allExercises.size();
    }

    /**
     * Gives null for any index outside the list, including the one-past-end value of Selected.
     */
    HashMap<String, String> RetDesired (int desired){
        if(desired >= allExercises.size() || desired < 0 ) return null;
        return allExercises.get(desired);
    }

    public HashMap<String, String> RetSelected () {
        return RetDesired (Selected);
    }

    /**
     * Outside correction mode it moves by exercise rather than by line: it finds the current title
     * in linkedValues, steps through the titles in direction with wrap-around, and selects the
     * first unused line of the first title that has one. From Press in Squat, Press, Row with
     * direction 1 it tries Row, then Squat, then Press itself; it returns null when no title has a
     * free line.
     */
    public HashMap<String, String> RetNeighbor ( int direction) {
        int max;
        int myPos;
        String lineTilte;
        HashMap<String, String> line = RetSelected();
        // In correction mode the index steps on from one past the end too, where a day that is all
        // done leaves it, and wraps onto a line.
        if(line == null && !CorrectionMode) return null;
        if(CorrectionMode){
            // From index 0 with direction -1 this lands on the last line.
            Selected += direction;
            if(Selected<0) Selected = allExercises.size()-1;
            else if(Selected >=allExercises.size()) Selected = 0;
             return RetDesired(Selected);
        }

        lineTilte = line.get("Title");
        myPos = linkedValues.size();
        max = linkedValues.size();


        for(int i=0;i<max;i++){
            if(linkedValues.toArray()[i].equals(lineTilte)){
                myPos=i;
                break;
            }
        }
        HashMap<String, String> HMfound = null;//No Exercises
        int tries = 0;

        // Allowing tries up to max gives one step per title and more, so the walk reaches the
        // starting title again.
        while (HMfound == null && tries <= max) {
            myPos += direction;
            if (myPos < 0) myPos = max-1;
            if (myPos == max) myPos = 0;
            HMfound = RetExercise(linkedValues.toArray()[myPos].toString());
            tries++;
        }

        return HMfound;
    }

    /**
     * Like RetExercise, but it leaves Selected alone; LoadEvents uses it to match rows to lines.
     */
    private HashMap<String, String> RetNamedAvail (String desired){
        int l = allExercises.size();
        for(int i=0 ; i<l; i++){
            HashMap<String, String> line = allExercises.get(i);

            if(CheckInHashMap(line, "isUsed","No") && CheckInHashMap(line, "Title",desired)) {
                return line;
            }

        }
        return null;
    }

    /**
     * Counts done lines with the title. SaveAll calls it after marking the saved line, so it gives
     * that set's number, for example 2 for the second Squat saved.
     */
    private int ExerciseNo (String desired) {
        int myPos =0;
        boolean isUsed, hasName;


        int l = allExercises.size();
        for(int i=0 ; i<l; i++){
            HashMap<String, String> lineFound = allExercises.get(i);
            isUsed = CheckInHashMap(lineFound, "isUsed","Yes");
            hasName =CheckInHashMap(lineFound, "Title",desired);
            if(isUsed && hasName){
                myPos++;
            }
        }

        return myPos;
    }


    /**
     * seriesName is the series used when no training exists yet today.
     */
    void SaveAll(String seriesName){

        // A refused save below must leave the last saved line, which undo and copy act on.
        HashMap<String, String> previous = lastSavedItem;
        // A parseable eid means the line already has an events row, which is updated instead of
        // inserted.
        lastSavedItem = RetSelected();
        String id  = lastSavedItem.get("eid");
        long editID = 0;
        if(id != null){
            try {
                // An eid that does not parse, such as the empty string given to added or undone
                // lines, leaves editID at 0, and the line is inserted.
                editID = Long.parseLong(id);
            }catch (Exception e){
                Log.e("ErNum",e.toString());
            }
        }

        if(editID == 0 && CorrectionMode){
            lastSavedItem = previous;
            return; //No exercise to edit and correction mode on, return
        }
        String defCount = lastSavedItem.get("defCount");
        String myTitle = lastSavedItem.get("myTitle");
        String defLoad = lastSavedItem.get("defLoad");
        lastSavedItem.put("isUsed","Yes");
        lastSavedItem.put("duration", Tools.toMTime (seriesTools.currentExercise));
        lastSavedItem.put("created", SeriesTools.toDTime());

        // Creates today's group on the first save of the day, so the row below gets a gid.
        int TodayTrainingID = GetTodayTraining(seriesName);

        // Remembers count and load per title as app settings.
        ClockApplication.clockApplication.Set(myTitle + "defCount", defCount);
        ClockApplication.clockApplication.Set(myTitle + "defLoad", defLoad);
        ContentValues row = new ContentValues();
        // SubEvent,reps,load,duration,created,id

        row.put("Event", "Indoor");
        row.put("SubEvent", myTitle);
        row.put("reps", defCount);
        row.put("load", defLoad);


        // Only new rows get duration and created; an update writes only the columns in the row, so
        // an edited row keeps its original time and duration.
        if(editID == 0) {
            long tt = System.currentTimeMillis();
            row.put("duration", seriesTools.onSaveExercise()*1000);
            row.put("created",tt);
        }

        row.put("gid", TodayTrainingID);


        DBHandler dbHandler = new DBHandler(ClockApplication.getContext());
        SQLiteDatabase db = dbHandler.getWritableDatabase();

        if(editID == 0) {
            // The new row id becomes the line's eid, which lets a later save update the row and
            // ClearLastItem delete it.
            lastSavedItemID=db.insert("events", null, row);
            lastSavedItem.put("eid", ""+lastSavedItemID);
            int exerciseNumber = ExerciseNo(myTitle);
            ClockApplication.clockApplication.rootJson.SaveSeriesMod(seriesName, myTitle, defLoad, defCount, exerciseNumber);
        }else{
            db.update("events", row, "id=" + editID, null);
            lastSavedItemID = editID;
            // An edit passes the line index, where a new save passes the set number.
            ClockApplication.clockApplication.rootJson.SaveSeriesMod(seriesName, defLoad, defCount, Selected);

        }

        db.close();
        lastSelected = Selected;
        freshHistory = false;
        ClockApplication.clockApplication.reportClock.freshHistory = false;
        IsFull ();
    }
    /**
     * Undoes the last save: it deletes the row, returns the line to unused, restores Selected to
     * where the save happened, and forgets the save, so a second call does nothing.
     */
    void ClearLastItem(){
        if(lastSavedItemID ==0) return;

        freshHistory = false;
        ClockApplication.clockApplication.reportClock.freshHistory = false;

        DBHandler dbHandler = new DBHandler(ClockApplication.getContext());
        SQLiteDatabase db = dbHandler.getReadableDatabase();
        db.delete("events", "id=" + lastSavedItemID, null);
        db.close();
        // FillSet may have rebuilt the list since the save: the line now holding the row's id is
        // the one to clear.
        for (HashMap<String, String> line : allExercises)
            if (CheckInHashMap(line, "eid", "" + lastSavedItemID)) lastSavedItem = line;
        lastSavedItem.put("eid", "");
        lastSavedItem.put("isUsed","No");
        lastSavedItem.put("created","No");
        lastSavedItem.put("duration","No");
        lastSavedItemID =0;
        lastSavedItem = null;
        Selected = lastSelected;
        lastSelected=0;
        IsFull ();
    }

    /**
     * Removes the selected line from the series in the root JSON and from the list, deleting its
     * events row first if it has one. Both are addressed by the same index, so they must stay in
     * the same order. Selected is not moved and so points at the next line; IsFull pulls it back
     * when it falls past the end and a free line remains.
     */
    void DeleteSelected (){
        // Selected runs past the end once every line is done, or after the last line was deleted;
        // then no line is selected and nothing is deleted.
        HashMap<String, String> line = RetSelected();
        if (line == null) return;
        String id  = line.get("eid");
        long editID = 0;
        if(id != null){
            try {
                editID = Long.parseLong(id);
            }catch (Exception e){
                Log.e("ErNum",e.toString());
            }
        }

        if(editID > 0) {
            DBHandler dbHandler = new DBHandler(ClockApplication.getContext());
            SQLiteDatabase db = dbHandler.getReadableDatabase();
            db.delete("events", "id=" + editID, null);
            db.close();
        }

        Values = ClockApplication.clockApplication.rootJson.DeleteExerciseFromSeriesByNum(Series,Selected);

        allExercises.remove(Selected);
        ResetLinkedValues();
        IsFull ();

    }

    /**
     * Rebuilds the titles from the current list, so removed titles drop out and the order follows
     * the list.
     */
    private void ResetLinkedValues (){
        linkedValues.clear();
        for (int i = 0; i < allExercises.size(); i++) {
            HashMap<String, String> line = allExercises.get(i);
            String title = line.get("Title");linkedValues.add(title);
        }
    }

    void AddFromExercise (JSONObject FullEvent,int pos){
        JSONObject sEvent = new JSONObject();
        try {
            sEvent.put("Title", FullEvent.optString("Title"));
            sEvent.put("defCount", FullEvent.optString("defCount"));
            sEvent.put("defLoad", FullEvent.optString("defLoad"));
            sEvent.put("eid", "");
            sEvent.put("isUsed","No");
            sEvent.put("created","No");
            sEvent.put("duration","No");

        } catch (Exception e) {
            Log.e("JS",e.toString());
        }

        Values = ClockApplication.clockApplication.rootJson.AddExerciseToSeriesOnPos(Series,pos,sEvent);
        FillSet();
        ResetLinkedValues();
        IsFull();
    }

    /**
     * Inserts an unused copy of a line right after it: the last saved line, placed after
     * lastSelected, or, when there is no save to undo, the selected line.
     */
    void AddAsLast (){
        HashMap<String, String> line;
        int pos;
        if(lastSavedItem != null){
            line = new HashMap<>(lastSavedItem);
            pos =lastSelected;
            line.put( "eid", "");
            line.put( "isUsed","No");
            line.put( "created", "No");
            line.put( "duration","No");
        }else {
            // A reopened day that is all done has Selected one past the end: the last line is
            // copied then. An empty series has no line to copy.
            if (allExercises.size() == 0) return;
            pos = Math.min(Selected, allExercises.size() - 1);
            line = new HashMap<>(allExercises.get(pos));

        }
        JSONObject sEvent = new JSONObject();
        try {
            sEvent.put("Title", line.get("Title"));
            sEvent.put("defCount", line.get("defCount"));
            sEvent.put("defLoad", line.get("defLoad"));
            sEvent.put("eid", "");
            sEvent.put("isUsed","No");
            sEvent.put("created", "No");
            sEvent.put("duration","No");

        } catch (Exception e) {
            Log.e("JS",e.toString());
        }

        Values = ClockApplication.clockApplication.rootJson.AddExerciseToSeriesOnPos(Series,pos+1,sEvent);

        FillSet();
        ResetLinkedValues();
        IsFull();
    }

    /**
     * Swaps two entries of Values in place and then writes the root JSON to file.
     */
    private void ExchangePos(int pos1, int pos2){
        JSONObject storeA = Values.optJSONObject(pos1);
        JSONObject storeB = Values.optJSONObject(pos2);
        try {
            Values.put(pos1,storeB);
            Values.put(pos2,storeA);
            ClockApplication.clockApplication.rootJson.ToFile();
        } catch (Exception e) {
            Log.e("Err DSS",e.toString());
        }
    }

    /**
     * Moves the selected entry by swapping it with the one dir places away, clamped to the ends,
     * and keeps Selected on the moved entry. With length 4 and Selected 3, dir 1 clamps back to 3
     * and nothing changes; Selected 2 with dir -1 swaps entries 2 and 1.
     */
    void MvPos(int dir){
        // One past the end no line is selected, so nothing moves.
        if (RetSelected() == null) return;
        int maxPos = Values.length();
        int oldPos = Selected;

        Selected = oldPos + dir;
        if(Selected >= maxPos ) Selected = maxPos - 1;
        if(Selected < 0 ) Selected = 0;

        if(oldPos == Selected) return;

        ExchangePos(oldPos,Selected);


        // Rebuilds the list so lines and done marks follow the new order.
        FillSet();
        ResetLinkedValues();

    }

    /**
     * Mode 0 stops tracking, 1 starts it, 2 toggles it, and any other value keeps the flag; the
     * screen lock and the status message then follow the resulting flag.
     */
    public static void StartStopIndoor(int mode) {
        SeriesTools seriesTools =SeriesTools.GetInstance();
        switch (mode) {
            case 0:
                seriesTools.isActive = false;
                break;
            case 1:
                seriesTools.isActive = true;
                break;
            case 2:
                seriesTools.isActive =!(seriesTools.isActive);
                break;
            default:
                break;
        }

        if(!seriesTools.isActive) CorrectionMode = false;

        // Keep the screen unlocked for two hours
        ClockApplication.clockApplication.LockUnLock(seriesTools.isActive, 7200000L);
        // The status is sent in every mode, including one that changed nothing.
        ClockApplication.clockApplication.SendToChild("indoor_status", "start", -1);
    }

}
