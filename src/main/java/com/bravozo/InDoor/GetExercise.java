/*
 * Dialog that lists every exercise from each group in rootJson.root's "Exercise" array as buttons.
 * Each group begins with a thin separator row, red for every group after the first, followed by
 * rows of three buttons. Each button carries its exercise JSONObject as its tag, so the click
 * listener can read the choice. The window is widened to 95% of ClockApplication's Size.x.
 */
package com.bravozo.InDoor;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bravozo.FitClock.ClockApplication;
import com.bravozo.FitClock.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lets the user pick an exercise from all exercise groups
 */
public class GetExercise extends Dialog {

    private TableLayout tlExercises;

    /**
     * Must be set before the dialog is first shown, because onCreate builds the buttons and
     * attaches this listener only then. Buttons made while it is null get no listener.
     */
    public View.OnClickListener mainListener = null;

    GetExercise(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.get_exercise_from_all);
        TextView tv = findViewById(R.id.etTitle);
        tv.setText("Please, select exercise\nor back to return");
        tlExercises = findViewById(R.id.tlExercises);
        CreateTable();
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Starts from the window's current attributes so that only the width changes.
        layoutParams.copyFrom(getWindow().getAttributes());
        layoutParams.width = (int) (ClockApplication.clockApplication.Size.x * 0.95f);
        getWindow().setAttributes(layoutParams);
    }

    private void CreateTable() {
        int i, j;
        JSONArray ja;
        JSONObject je;
        JSONArray ce;   // Current JSON exercise
        TableLayout.LayoutParams blpTR = new TableLayout.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
        TableRow.LayoutParams tlp = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT);
        tlp.weight = 1f;
        // A height of 3 makes the separator rows a thin line.
        TableRow.LayoutParams llp = new TableRow.LayoutParams(0, 3);
        TableRow tr = null;
        LinearLayout mll;
        Button bt;
        ja = ClockApplication.clockApplication.rootJson.root.optJSONArray("Exercise");
        for (i = 0; i < ja.length(); i++) {
            je = ja.optJSONObject(i);
            // separator row between exercise groups
            tr = new TableRow(getContext());
            tr.setLayoutParams(blpTR);
            tr.setWeightSum(1);
            mll = new LinearLayout(getContext());
            mll.setLayoutParams(llp);
            tr.addView(mll);
            if (i > 0) tr.setBackgroundColor(Color.RED);
            tlExercises.addView(tr);
            ce = je.optJSONArray("Values");
            tr = null;
            // three exercise buttons per row
            for (j = 1; j <= ce.length(); j++) {
                if (tr == null) {
                    tr = new TableRow(getContext());
                    tr.setLayoutParams(blpTR);
                    // A weight sum of 3 keeps each button at one third of the width, even in a
                    // short last row.
                    tr.setWeightSum(3);
                }
                je = ce.optJSONObject(j - 1);
                String Title = je.optString("Title");
                bt = new Button(getContext());
                bt.setText(Title);
                bt.setLayoutParams(tlp);
                bt.setTag(je);
                if (mainListener != null) bt.setOnClickListener(mainListener);
                tr.addView(bt);
                if (j % 3 == 0) {
                    tlExercises.addView(tr);
                    tr = null;
                }
            }
            if (tr != null)
                tlExercises.addView(tr);
        }
    }

}
