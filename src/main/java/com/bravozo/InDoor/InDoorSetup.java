/*
 * Runs a screen for editing training data kept in the application's root JSON, built from three
 * rows of buttons: series from the "Series" array, groups from the "Exercise" array, and the
 * exercises in the selected group's "Values". Choosing a series hands it to a DrawSeriesSetup
 * subclass, which paints it on controlCenter and receives its gesture callbacks. Exercise buttons
 * insert their object into that series, and the bottom bar runs the drawer's add, delete, cancel
 * and save steps. Dialogs edit names and exercise fields directly on the shared JSON objects, and
 * onStop writes the root JSON to file.
 */
package com.bravozo.InDoor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravozo.FitClock.ClockApplication;
import com.bravozo.FitClock.R;
import com.bravozo.extended_view.BaseView;
import com.bravozo.tools.Tools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InDoorSetup extends Activity {
    /**
     * Rows of generated buttons: series, groups and the exercises of the selected group;
     * mltPlHolder is the bottom bar of four actions.
     */
    LinearLayout    seriesHolder, groupHolder, exerHolder, mltPlHolder;
    BaseView         controlCenter;
    /**
     * Both the drawing surface's handler and the target of the bottom-bar actions; it is created
     * in onCreate, after both button rows are built.
     */
    TrainingAction  drawSeriesSetup;
    /**
     * Lets anonymous dialog listeners reach the activity's invalidate.
     */
    InDoorSetup     me;
    /**
     * jSeries is the series being edited, or null when none is chosen; jGroups is the group whose
     * exercises are shown.
     */
    JSONObject      jSeries = null, jGroups = null;
    /**
     * The "Values" array of the shown group; new exercises are appended here and removals replace
     * it.
     */
    JSONArray       jGItems = null;
    /**
     * Pixel width given to every generated button, and three times it to the name dialogs; set by
     * getSize.
     */
    int             buttonWeight;

    public  LinearLayout llOne, llHundred, llTThousand, llMillion;
    public  TextView tvOne, tvHundred, tvTThousand, tvMillion;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The application's stored screen size; only its longer side is used, to size the bottom
        // bar.
        Point size = ClockApplication.clockApplication.ourSize;
        me=this;
        setContentView(R.layout.edit_series);
        seriesHolder    = findViewById(R.id.llSeriesHolder);
        groupHolder     = findViewById(R.id.llTypeHolder);
        exerHolder      = findViewById(R.id.llExerHolder);
        controlCenter = findViewById(R.id.controlCenter);
        mltPlHolder = findViewById(R.id.hButtons);

        // Must run before LoadAllSeries and LoadGroups, because the buttons they create take their
        // width from buttonWeight.
        getSize();
        LoadAllSeries();
        LoadGroups();
        this.drawSeriesSetup = new TrainingAction(controlCenter);
        // The bottom bar is one sixteenth of the longer screen side, so a 1080x1920 screen gives a
        // bar 120 px high.
        LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,Math.max(size.y,size.x)/16);
        mltPlHolder.setLayoutParams(lp);

        llMillion=findViewById(R.id.llMillion);llMillion.setOnClickListener(mlPlClick);
        llTThousand=findViewById(R.id.llTThousand);llTThousand.setOnClickListener(mlPlClick);
        llHundred=findViewById(R.id.llHundred);llHundred.setOnClickListener(mlPlClick);
        llOne=findViewById(R.id.llOne);llOne.setOnClickListener(mlPlClick);

        tvMillion=findViewById(R.id.tvMillion);
        tvTThousand=findViewById(R.id.tvTThousand);
        tvHundred=findViewById(R.id.tvHundred);
        tvOne=findViewById(R.id.tvOne);
        // The four bar cells are relabelled here, so the actions in SetOnClickAction follow these
        // labels, not the layout IDs' names.
        tvOne.setText("Add");tvHundred.setText("Delete");tvTThousand.setText("Cancel");tvMillion.setText("Save");
    }

    View.OnClickListener mlPlClick = new View.OnClickListener() {
        public void onClick(View view) {SetOnClickAction(view);}
    };
    View.OnLongClickListener mllClick = new View.OnLongClickListener() {
        public boolean onLongClick(View view) {SetOnLongClickAction(view);return true;}
    };

    /**
     * Maps each bottom-bar cell to a drawer action. "Add" runs AddEI, "Cancel" runs SetEI and
     * "Save" runs SaveEI, each followed by a repaint; "Delete" only opens a confirmation dialog.
     */
    void SetOnClickAction(View v)
    {switch (v.getId()){
        case R.id.llOne:drawSeriesSetup.AddEI();invalidate();break;
        case R.id.llTThousand:drawSeriesSetup.SetEI();invalidate();break;
        case R.id.llHundred:itemDeleteDialog();break;
        case R.id.llMillion:drawSeriesSetup.SaveEI();invalidate();break;
    }
    }
    /**
     * Binds the drawer's gesture callbacks to its own edit methods through the outer
     * drawSeriesSetup field, which refers to this same instance, and repaints after each one. The
     * value passed to ChPos from PaMVm is negated first.
     */
    class TrainingAction extends DrawSeriesSetup{
        TrainingAction(BaseView p){
            super(p);
        }
        @Override
        public boolean PaTHm(BaseView v,int z){drawSeriesSetup.MvPos(z);invalidate();return true;}
        @Override
        public boolean PaMVm(BaseView v,int z){drawSeriesSetup.ChPos(-z);invalidate();return true;}
        @Override
        public boolean PaLVm(BaseView v,int z){drawSeriesSetup.EiDefCountMod(z);invalidate();return true;}
        @Override
        public boolean PaRVm(BaseView v,int z){drawSeriesSetup.EiDefLoadMod(z);invalidate();return true;}
        @Override
        public void Draw() {
            // The background comes from the "Analog"/"BackGround" setting, with a fixed default
            // when it is absent, and is applied on every draw before the series is painted.
            controlCenter.setBackgroundColor(ClockApplication.clockApplication.confJson.GetValue("Analog", "BackGround", -9539986));
            drawSeriesSetup.DrawSeries();
        }
        /**
         * The drawer takes its Context from here, which is the activity itself.
         */
        public Context getContext(){return me;}
    }

    void SetOnLongClickAction(View v)
    {switch (v.getId()){
    }
    }

    public void invalidate() {controlCenter.invalidate();}

    /**
     * Gives each button about three tenths of the screen width. With integer math, a 1080 px width
     * gives 10800/33 = 327, minus 2 = 325 px.
     */
    void getSize(){
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        buttonWeight = width*10/33-2;
    }

    /**
     * All edits go straight into the in-memory root JSON; this is the only place on this screen
     * where it is saved to file.
     */
    protected void onStop(){super.onStop(); ClockApplication.clockApplication.rootJson.ToFile(); }
    public void SetStatus(boolean status){}

    /**
     * The Delete button of the exercise dialog: it removes the exercise shown by the given row
     * button from the current group, then closes the dialog.
     */
    final class DeleteExercise implements View.OnClickListener {
        final View button;
        final Dialog dialog;

        DeleteExercise(View _button,Dialog _dialog) {
            this.button = _button;this.dialog  = _dialog;
        }
        @Override
        public void onClick(View view) {
            RemoveExerFromGroup(button);
            dialog.dismiss();
        }
    }

    /**
     * Save/Add button of the exercise dialog. A null obj means add mode: a fresh object is filled
     * in, given a button, and appended to jGItems.
     */
    final class AddSaveExercise implements View.OnClickListener {
        Dialog dialog;
        JSONObject obj;
        Button button;
        AddSaveExercise(Dialog _dialog,JSONObject _obj,View _button) {
            this.dialog = _dialog; this.obj=_obj;button=(Button) _button;
        }
        @Override
        public void onClick(View view) {
            boolean addIt=(obj==null);
            if (addIt) obj=new JSONObject();
            // ExerSaveField writes only fields whose text is not empty, and stores every value as
            // a string. The first exception stops the remaining fields from being read, but the
            // add or relabel below still runs.
            try {
                ExerSaveField(dialog,obj,R.id.eItTitle ,"Title");
                ExerSaveField(dialog,obj,R.id.eItReps,"defCount");
                ExerSaveField(dialog,obj,R.id.eItLoad,"defLoad");
                ExerSaveField(dialog,obj,R.id.eItRepStep,"defCstep");
                ExerSaveField(dialog,obj,R.id.eItRepStep,"defCstep");
                ExerSaveField(dialog,obj,R.id.eItLoadStep,"defLstep");
                ExerSaveField(dialog,obj,R.id.eItLoadMetr,"Metronome");
                ExerSaveField(dialog,obj,R.id.eItDuration,"Duration");
            }catch (Exception ignored){}
            if (addIt) {
                // The new button gets id 1 and is added after the existing exercise buttons.
                InDoorSetup.this.AddEitem(1,obj);
                jGItems.put(obj);
            }else{
                // In edit mode obj is the button's tag, the same object held in jGItems, so the
                // fields above already changed the stored data. Only the label needs refreshing,
                // from the stored title, which an empty field leaves as it was.
                button.setText(obj.optString("Title"));
            }
            dialog.dismiss();
        }
    }

    class Cancel implements View.OnClickListener {
        Cancel(Dialog _dialog) { dialog= _dialog;}
        Dialog dialog;
        @Override
        public void onClick(View view) {dialog.dismiss();}
    }

    /**
     * Rebuilds the series row: first a "New" button with index -1, then one button per object in
     * "Series". Non-object entries are skipped, but the loop index still counts them, so each
     * button id equals its position in the array.
     */
    void LoadAllSeries()
    {
        seriesHolder.removeAllViews();
        AddSeriesItem(seriesHolder,null,-1);
        JSONArray jArr = ClockApplication.clockApplication.rootJson.GetArrayFromRoot("Series");
        for (int i = 0; i < jArr.length(); i++) {
            JSONObject jObj = jArr.optJSONObject(i);
            if (jObj != null) AddSeriesItem(seriesHolder,jObj,i);
        }
    }

    /* /Series Control/ */
    /// /// /// /// /// /// /// /// /// /// /// /// /// /// /// /// /// ///
    /// add series ///
    void AddSeriesItem(ViewGroup laout, JSONObject jo, int num){
        Button button= new Button(this);
        button.setText((jo!=null)?jo.optString("Name"):"New");
        button.setId(num);button.setTag(jo);
        if (num>=0) button.setOnClickListener(new setSeries());
        else if (num==-1) button.setOnClickListener(new newSeries());
        button.setOnLongClickListener(new editSeries());
        button.setWidth(buttonWeight);
        laout.addView(button);
    }

    class setSeries  implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            SetSeries((Button) view);invalidate(); }
    }
    /**
     * Click on the "New" series button. The dialog does not block, so the lines after it run at
     * once: the tag here is null, so the selection and the drawn series are cleared before the
     * user saves anything.
     */
    class newSeries  implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            EditAddSeriesName((Button) view);
            jSeries = (JSONObject) view.getTag();
            Tools.SetSelectedBut(seriesHolder, null);
            drawSeriesSetup.setSeriesJSon(jSeries);
            invalidate();
        }
    }
    /**
     * A long press both opens the name editor and selects that series for drawing. On the "New"
     * button this opens the add dialog and clears the selection.
     */
    class editSeries implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            EditAddSeriesName((Button) v);
            jSeries = (JSONObject) v.getTag();
            Tools.SetSelectedBut(seriesHolder, (Button) v);
            drawSeriesSetup.setSeriesJSon(jSeries);
            invalidate();
            return true;
        }
    }
    class saveSeries implements View.OnClickListener {
        final Button button ;
        final Dialog dialog ;
        saveSeries(Button button, Dialog dialog) {
            this.button = button;
            this.dialog  = dialog;
        }
        /**
         * An empty name saves nothing and only closes the dialog. In add mode, a new object with
         * that Name and an empty "Values" array is appended to "Series", and the row is rebuilt so
         * it gets a button. The else belongs to the inner if, so in edit mode the tag object
         * already has its new Name and only the label is refreshed.
         */
        @Override
        public void onClick(View view) {
            JSONObject jObj;
            String s;
            boolean addIt;
            try {
            jObj = (JSONObject) button.getTag();
                addIt=(jObj==null);
                if (addIt) jObj= new JSONObject();
                s=ExerSaveField(dialog,jObj,R.id.eItTitle ,"Name");
                if (s.length()>0) if (addIt){
                    jObj.put("Values", new JSONArray());
                    ClockApplication.clockApplication.rootJson.GetArrayFromRoot("Series").put(jObj);
                    LoadAllSeries();
                } else button.setText(jObj.optString("Name"));
            }catch (Exception ignored){}
            dialog.dismiss();
        }
    }
    class cancelSeries implements View.OnClickListener {
        final Dialog dialog ;
        cancelSeries(Dialog dialog) {this.dialog  = dialog;}
        @Override
        public void onClick(View view) {dialog.dismiss();}
    }
    /**
     * Asks for confirmation before removing the series shown by the button, and closes the edit
     * dialog straight away.
     */
    class deleteSeries implements View.OnClickListener {
        final Button    button ;
        final Dialog    dialog ;
        deleteSeries(Button button, Dialog dialog) {
            this.button = button;
            this.dialog  = dialog;
        }
        @Override
        public void onClick(View view) {
            seriesDeleteDialog ((JSONObject) button.getTag());
            dialog.dismiss(); }
    }

    /**
     * Makes the button's series the current one, hands it to the drawer, highlights the button and
     * repaints.
     */
    void SetSeries(Button button) {
        jSeries = (JSONObject) button.getTag();
        drawSeriesSetup.setSeriesJSon(jSeries);
        Tools.SetSelectedBut(seriesHolder, button);
        invalidate();
    }

    /**
     * One dialog layout serves both adding and renaming a series; the button's tag decides which.
     * A null tag shows the add title, leaves the field empty and hides Delete. INVISIBLE, rather
     * than GONE, keeps its space in the layout.
     */
    public void EditAddSeriesName(Button btn)
    {
        Dialog dialog = new Dialog(this);
        Button but; boolean addIt;
        JSONObject param=(JSONObject)btn.getTag();
        dialog.setContentView(R.layout.dial_edit_title );
        addIt =(param ==null);
        if (addIt) dialog.setTitle(getString(R.string.sAddSeries));
        else  dialog.setTitle(getString(R.string.sEditSeries));
        ExerLoadField(dialog,param,R.id.eItTitle ,"Name",true);

        but=dialog.findViewById(R.id.itSave);
        but.setOnClickListener(new saveSeries(btn,dialog));
        but=dialog.findViewById(R.id.itCancel);
        but.setOnClickListener(new cancelSeries(dialog));
        but=dialog.findViewById(R.id.itDelete);
        but.setOnClickListener(new deleteSeries(btn,dialog));
        if (addIt) but.setVisibility(View.INVISIBLE);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        // The dialog is three buttons wide, so a 1080 px screen gives 3 * 325 = 975 px.
        lp.width = buttonWeight*3;
        dialog.getWindow().setAttributes(lp);
        dialog.show();
    }
    private void seriesDeleteDialog (final JSONObject obj)
    {
        AlertDialog.Builder alertDialogBuilder=new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage("Press Yes to delete");
        alertDialogBuilder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1)
                    {
                        // After removal the row is rebuilt from the array, and the selection and
                        // drawn series are cleared, since the removed series may have been the one
                        // shown.
                        ClockApplication.clockApplication.rootJson.RemoveItemFromArray("Series",obj);
                        LoadAllSeries();
                        jSeries=null;
                        Tools.SetSelectedBut(seriesHolder, null);
                        drawSeriesSetup.setSeriesJSon(jSeries);
                        me.invalidate();
                    }
                });
        alertDialogBuilder.setNegativeButton("No",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog=alertDialogBuilder.create();
        alertDialog.show();
    }
    private void itemDeleteDialog ()
    {
        AlertDialog.Builder alertDialogBuilder=new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage("Press Yes to delete");
        alertDialogBuilder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1)
                    {
                        // After DeleteEI, ChPos(0) is called, then the dialog is dismissed and the
                        // drawing is repainted.
                        drawSeriesSetup.DeleteEI();drawSeriesSetup.ChPos(0);
                        arg0.dismiss();
                        me.invalidate();
                    }
                });
        alertDialogBuilder.setNegativeButton("No",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog=alertDialogBuilder.create();
        alertDialog.show();
    }

    /* /Group experiment control/ */
    /// /// /// /// /// /// /// /// /// /// /// /// /// /// /// /// /// ///
    class setGroup implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            LoadjGItems(view);
        }
    }
    /**
     * A long press on any group button, including "New", opens the name dialog; on "New" this is
     * the add dialog.
     */
    class ealGroup implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            EditAddGroupName((Button) v);
            return true;
        }
    }
    class eaGroup implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            EditAddGroupName((Button) view);
        }
    }
    class grEdit implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            EditDialogExer(v);
            return true;
        }
    }
    /**
     * A click on an exercise button: the "NEW" button opens the add dialog, and any other inserts
     * its exercise into the drawn series.
     */
    class addItem implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            AddItemInGroup(v);
        }
    }
    /**
     * The same flow as saveSeries, but new groups go into the root "Exercise" array and the group
     * row is rebuilt.
     */
    class saveGroup implements View.OnClickListener {
        final Button button ;
        final Dialog dialog ;
        saveGroup(Button button, Dialog dialog) {
            this.button = button;
            this.dialog  = dialog;
        }
        @Override
        public void onClick(View view) {
            JSONObject jObj;
            String s;
            boolean addIt;
            try {
                jObj = (JSONObject) button.getTag();
                addIt=(jObj==null);
                if (addIt) jObj= new JSONObject();
                s=ExerSaveField(dialog,jObj,R.id.eItTitle ,"Name");
                if (s.length()>0) if (addIt){
                    jObj.put("Values", new JSONArray());
                    ClockApplication.clockApplication.rootJson.GetArrayFromRoot("Exercise").put(jObj);
                    LoadGroups();
                } else button.setText(jObj.optString("Name"));
            }catch (Exception ignored){}
            dialog.dismiss();
        }
    }
    class deleteGroup implements View.OnClickListener {
        final Button button ;
        final Dialog dialog ;
        deleteGroup(Button button, Dialog dialog) {
            this.button = button;
            this.dialog  = dialog;
        }
        @Override
        public void onClick(View view) {
            groupDeleteDialog((JSONObject) button.getTag());
            dialog.dismiss(); }
    }

    void AddItemInGroup(View v){
        JSONObject jObj=(JSONObject) v.getTag();
        if (jObj==null) EditDialogExer(v);
        else {drawSeriesSetup.InsertEI(jObj);invalidate();}
    }


    public void EditAddGroupName(Button btn) {
        Dialog dialog = new Dialog(this);
        Button but; boolean addIt;
        JSONObject param = (JSONObject) btn.getTag();
        dialog.setContentView(R.layout.dial_edit_title);
        addIt = (param == null);
        // The group dialog reuses the series layout and cancelSeries; only the titles, the save
        // and delete handlers and the target array differ.
        if (addIt) dialog.setTitle("Add group");
        else dialog.setTitle("Edit group");
        ExerLoadField(dialog, param, R.id.eItTitle, "Name", true);

        but = dialog.findViewById(R.id.itCancel);
        but.setOnClickListener(new cancelSeries(dialog));
        but = dialog.findViewById(R.id.itSave);
        but.setOnClickListener(new saveGroup(btn, dialog));
        but = dialog.findViewById(R.id.itDelete);
        but.setOnClickListener(new deleteGroup(btn, dialog));
        if (addIt) but.setVisibility(View.INVISIBLE);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = buttonWeight*3;
        dialog.getWindow().setAttributes(lp);
        dialog.show();
    }

    private void groupDeleteDialog(final JSONObject p) {
        AlertDialog.Builder alertDialogBuilder=new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage("Press Yes to delete");
        alertDialogBuilder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1)
                    {
                        // Removes the group from "Exercise" and rebuilds the row. Passing null to
                        // LoadjGItems empties the exercise row and returns before any other step.
                        ClockApplication.clockApplication.rootJson.RemoveItemFromArray("Exercise", p);
                        LoadGroups();
                        jGroups=null;
                        Tools.SetSelectedBut(groupHolder, null);
                        LoadjGItems(null);
                    }
                });
        alertDialogBuilder.setNegativeButton("No",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog=alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Rebuilds the group row the same way LoadAllSeries builds the series row: a "New" button
     * first, then one per object, with ids equal to array positions.
     */
    void LoadGroups() {
        groupHolder.removeAllViews();
        AddGitem(-1, null);
        JSONArray jArr = ClockApplication.clockApplication.rootJson.GetArrayFromRoot("Exercise");
        for (int i = 0; i < jArr.length(); i++) {
            JSONObject jObj = jArr.optJSONObject(i);
            if (jObj != null) AddGitem(i, jObj);
        }
    }

    /**
     * Shows the exercises of the clicked group, with a "NEW" button first. A null view only
     * empties the row. Entries that are not objects still get a button, with a null tag, and it
     * behaves like "NEW".
     */
    void LoadjGItems(View v)
    {
        int i,l;
        exerHolder.removeAllViews();
        if (v==null) return;
        jGroups=(JSONObject) v.getTag();
        AddEitem(-1,null);//new item button
        if (jGroups!=null) jGItems=jGroups.optJSONArray("Values");
        if (jGItems!=null)for (i=0,l=jGItems.length();i<l;i++) {
            JSONObject jg = jGItems.optJSONObject(i);
            AddEitem(i,jg);
        }
        // Highlights the clicked button only when it carries a group; otherwise every group button
        // is unhighlighted.
        if (jGroups!=null) Tools.SetSelectedBut(groupHolder,(Button) v); else Tools.SetSelectedBut(groupHolder,null);
        invalidate();
    }

    /**
     * Both kinds of group button get the same long-press editor; only the click differs. Saved
     * groups show their exercises, and "New" opens the add dialog.
     */
    public void AddGitem(int num, JSONObject jObj)
    {
        String mes=(jObj!=null)?jObj.optString("Name"):"New";
        Button b= new Button(this);
        b.setText(mes);b.setId(num);b.setTag(jObj);
        b.setWidth(buttonWeight);
        if (jObj!=null) {
            b.setOnClickListener(new setGroup());
            b.setOnLongClickListener(new ealGroup());
        }else {
            b.setOnClickListener(new eaGroup());
            b.setOnLongClickListener(new ealGroup());
        }
        groupHolder.addView(b);
    }

    /**
     * Every exercise button shares the same two listeners, and the null or non-null tag decides
     * the behaviour. A long press on "NEW" also reaches the add dialog, because EditDialogExer
     * treats a null tag as add mode.
     */
    public void AddEitem(int num, JSONObject jObj)
    {
        String s=(jObj!=null)?jObj.optString("Title"):"NEW";
        Button b= new Button(this);
        b.setText(s);b.setId(num);b.setTag(jObj);  b.setWidth(buttonWeight);
        b.setOnClickListener(new addItem());
        b.setOnLongClickListener(new grEdit());
        exerHolder.addView(b);
    }

    /* /Exercise control/ */
    /// /// /// /// /// /// /// /// /// /// /// /// /// /// /// /// /// ///
    public void EditDialogExer(View button)
    {
        JSONObject jObj;
        LayoutInflater li;
        Dialog dialog;
        jObj=(JSONObject) button.getTag();
        dialog=new Dialog(this);
        li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dialog.setContentView(R.layout.dial_edit_exer);
        Button itSave,itCancel,itDelete;
        itSave=dialog.findViewById(R.id.itSave);
        itCancel=dialog.findViewById(R.id.itCancel);
        itDelete=dialog.findViewById(R.id.itDelete);

        if (jObj==null){
            dialog.setTitle("Add exercise");itSave.setText("Add");itDelete.setVisibility(View.INVISIBLE);
        } else {
            dialog.setTitle("Edit exercise");
            ExerLoadField(dialog,jObj,R.id.eItTitle ,"Title",true);
            ExerLoadField(dialog,jObj,R.id.eItReps,"defCount",true);
            ExerLoadField(dialog, jObj, R.id.eItLoad, "defLoad" ,true);
            ExerLoadField(dialog,jObj,R.id.eItRepStep,"defCstep",true);
            ExerLoadField(dialog,jObj,R.id.eItLoadStep,"defLstep",true);
            ExerLoadField(dialog,jObj,R.id.eItLoadMetr,"Metronome",true);
            ExerLoadField(dialog,jObj,R.id.eItDuration,"Duration",true);
            itSave.setText("Save");
        }
        itSave.setOnClickListener(new AddSaveExercise(dialog,jObj,button));
        itCancel.setOnClickListener(new Cancel(dialog));
        itDelete.setOnClickListener(new DeleteExercise(button,dialog));

//// обходной маневр для определения размеров экрана или его части
        final Activity mainActivity=this;
        Rect Rectangle = new Rect();
        final Window window = mainActivity.getWindow(); // Получаем окно. Это для activity.
        window.getDecorView().getWindowVisibleDisplayFrame(Rectangle); // Получаем размеры видимой части экрана в Rectangle
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        // The dialog takes 90% of the visible window width, so a 1080 px frame gives 972 px, with
        // height fitting its content; these attributes are applied after show.
        lp.width = (int)(Rectangle.width()*0.9);
        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Reached only from an exercise's edit dialog, so the group and jGItems are already loaded. A
     * new array keeps every object entry except this exact instance, compared by reference, and
     * drops any non-object entries; for example, [A, B, C] with B removed gives [A, C]. The new
     * array replaces the group's "Values" and jGItems, and then the button is removed.
     */
    public void RemoveExerFromGroup(View v)
    {JSONObject jObj=(JSONObject) v.getTag(),tmp;
        JSONArray jArr =new JSONArray();;
        for (int i=0;i<jGItems.length();i++){
            tmp=jGItems.optJSONObject(i);
            if (tmp!=null && tmp!=jObj)
                jArr.put(tmp);
        }
        try{jGroups.put("Values",jArr);jGItems=jArr;} catch(Exception ignored){};
        exerHolder.removeView(v);
    }

    /**
     * Returns the raw text so callers can test for an empty name. Empty text leaves an existing
     * value unchanged and adds no key; otherwise the value is stored as a string.
     */
    String ExerSaveField (Dialog dialog,JSONObject param,int id,String name) throws JSONException
    {
        EditText et;
        et=dialog.findViewById(id);
        String text=et.getText().toString();
        if (text.length()>0) param.put(name,text);
        return text;
    }

    /**
     * With a null object the field keeps its layout default and its enabled state is not touched.
     * For a missing key, optString fills in an empty string.
     */
    public void ExerLoadField (Dialog dialog,JSONObject param,int id,String name,boolean editable)
    {   EditText et;
        et=dialog.findViewById(id);
        if (param!=null) {
            et.setEnabled(editable);
            et.setFocusable(editable);
            et.setText(param.optString(name));
        }
    }
}
