/*
 * Edits the list of outdoor activities kept under "Activities" in rjOutDoor. RecreateButtons
 * builds a New button, a General button and one button per activity. Tapping an activity shows its
 * SetupItem editor and General shows SetupGeneral, while New or a long press opens a LineDialog
 * whose myResInt result becomes an add, rename or delete. After each change the buttons are
 * rebuilt and the editor resets to a SetupItem with a null activity. onDestroy saves the GPS setup
 * and the file.
 */
package com.bravozo.OutDoor;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.bravozo.Dialogs.LineDialog;
import com.bravozo.Edit.EditBaseSingle;
import com.bravozo.Edit.ResultInterface;
import com.bravozo.FitClock.R;
import com.bravozo.extended_view.BaseDrawViewAction;
import com.bravozo.tools.Tools;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.bravozo.FitClock.ClockApplication.clockApplication;

public class OutDoorSetup extends EditBaseSingle {

    /**
     * 0 while an activity editor is shown and 1 after General is chosen; reset to 0 after every
     * dialog save or delete.
     */
    int whatToDraw = 0;
    /**
     * Editor drawn in controlCenter; replaced on each selection and created with a null activity
     * at start and after each change.
     */
    BaseDrawViewAction mainSetup;

    String rootArr = "Activities";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        whatToDraw = 0;
        RecreateButtons();
        mainSetup = new SetupItem(controlCenter, null);
        llOne.setBackgroundResource(R.drawable.selected_shape);

    }

    /**
     * Rebuilt after each add, rename or delete. With "Activities" absent or empty, names() has
     * no array and only New and General are shown.
     */
    void RecreateButtons() {
        childHolder.removeAllViews();
        CreateSingleMetroButton("N E W", null);
        CreateGeneralButton();

        JSONObject activities;
        JSONArray names;
        JSONObject root = clockApplication.rjOutDoor.root;
        activities = root.optJSONObject(rootArr);
        names =  activities == null ? null : activities.names();
        int len = names == null ? 0 : names.length();
        String nm;
        for (int i = 0; i < len; i++) {
            nm = names.optString(i);
            // An entry whose value is not a JSON object gets a null openVal, so it is styled and
            // handled like the New button.
            CreateSingleMetroButton(nm, activities.optJSONObject(nm));
        }

    }

    View.OnClickListener onGeneral = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Tools.SetSelectedBut(childHolder, (Button) v, 1);
            mainSetup = new SetupGeneral(controlCenter);
            whatToDraw = 1;
            invalidate();
        }
    };

    private void CreateGeneralButton() {
        Button nButton = new Button(this);
        nButton.setText("General");
        nButton.setTypeface(Typeface.DEFAULT_BOLD);
        nButton.setGravity(Gravity.CENTER);
        nButton.setOnClickListener(onGeneral);
        childHolder.addView(nButton);
        nButton.setMinWidth(buttonWeight);

    }

    private void SetSelectedButton(View v) {
        Tools.SetSelectedBut(childHolder, (Button) v, 1);
        mainSetup = new SetupItem(controlCenter, (String) v.getTag());
        invalidate();
    }

    public void invalidate() {
        controlCenter.invalidate();
    }

    /**
     * Holds the activity name the dialog was opened for; an empty name marks the add dialog, so
     * Save adds rather than renames.
     */
    class myResInt implements ResultInterface {
        String selAct;

        myResInt(String selAction) {
            selAct = selAction;
        }
        @Override
        public void result(Intent b) {
            int code = b.getIntExtra("resultI", 0);
            String  result = b.getStringExtra("resultS");
            // Only codes 1 and 3 change data; any other result leaves the list and editor as they
            // are.
            switch (code) {
                case 1:  // Save
                    mainSetup = new SetupItem(controlCenter, null);
                    whatToDraw = 0;
                    if (selAct.equals("")) {
                        clockApplication.rjOutDoor.AddGroupItem(rootArr, result, null);
                    } else {
                        clockApplication.rjOutDoor.RenameGroupItem(rootArr, selAct, result);
                    }
                    RecreateButtons();
                    invalidate();
                    break;
                case 3: // Delete
                    mainSetup = new SetupItem(controlCenter, null);
                    whatToDraw = 0;
                    clockApplication.rjOutDoor.RemoveGroupItem(rootArr, selAct);
                    RecreateButtons();
                    invalidate();
                    break;
            }

        }
    }


    @Override
    public void doMeLongClick(View v) {
        // Only tagged activity buttons open the modify dialog; its text starts as the current name
        // and its buttons read Save and Rename.
        if (v.getTag() != null) {
            String selAction = (String) v.getTag();
            LineDialog ld = new LineDialog(this, "Modify "+ selAction, "Name of Activity", new myResInt(selAction));
            ld.SetTextButton("Save", "Rename");
            ld.SetText(selAction);
            ld.show();
        }

    }
    @Override
    public void doMeClick(View v) {
        // Untagged buttons such as New open the add dialog with Delete hidden, since there is no
        // item yet to remove.
        if (v.getTag() != null) {
            SetSelectedButton(v);
        } else {
            LineDialog ld = new LineDialog(this, "Add new activity", "Name of Activity", new myResInt(""));
            ld.SetVisibility("Delete", View.INVISIBLE);
            ld.show();
        }

    }


    /**
     * A null openVal marks New: bold, light green, no tag and no long click. Named buttons carry
     * their name as tag, which doMeClick and doMeLongClick use to pick the activity.
     */
    private void CreateSingleMetroButton(String name, JSONObject openVal) {
        Button nButton = new Button(this);
        nButton.setText(name);
        if (openVal == null) {
            nButton.setTypeface(Typeface.DEFAULT_BOLD);
            nButton.setTextColor(0xffaaffaa);
        }else {
            nButton.setOnLongClickListener(onLongClick);
            nButton.setTag(name);
        }
        nButton.setGravity(Gravity.CENTER);
        nButton.setOnClickListener(onClick);
        childHolder.addView(nButton);
        nButton.setMinWidth(buttonWeight);
    }
    @Override
    public void onDestroy() {
        // Both stores are saved before super.onDestroy runs.
        clockApplication.gpsDevice.SaveGpsSetup();
        clockApplication.rjOutDoor.ToFile();
        super.onDestroy();
    }

}
