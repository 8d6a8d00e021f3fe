/*
 * Base activity for single-value editors. It inflates the edit_metro layout and colours the
 * control view from the "Analog" configuration. It also wires four place-value buttons that set a
 * shared step multiplier (1,000,000, 10,000, 100 or 1) and highlight the chosen one. Subclasses
 * supply doMeClick and doMeLongClick, which run whenever a view given the public onClick or
 * onLongClick listener is pressed. The multiplier is static, so every instance reads the same
 * value, and onCreate resets it to 1.
 */
package com.bravozo.Edit;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravozo.FitClock.ClockApplication;
import com.bravozo.FitClock.R;
import com.bravozo.extended_view.BaseView;

public abstract class EditBaseSingle extends Activity {
    public static int multiPly = 1;
    LinearLayout mltPlHolder;
    public LinearLayout childHolder;
    public BaseView controlCenter;
    public LinearLayout llMillion, llTThousand, llHundred, llOne;
    public TextView tvMillion, tvTThousand, tvHundred, tvOne;
    public Activity me;
    public boolean isModified;
    public int buttonWeight;
    public View.OnClickListener onClick;
    public View.OnLongClickListener onLongClick;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        multiPly = 1;
        isModified = false;
        me = this;
        setContentView(R.layout.edit_metro);
        childHolder = (LinearLayout) findViewById(R.id.llMetronomeHolder);
        controlCenter = (BaseView) findViewById(R.id.controlCenter);
        controlCenter.setBackgroundColor(ClockApplication.clockApplication.confJson.GetValue("Analog", "BackGround", 0xff808080));
        controlCenter.paint.setColor(ClockApplication.clockApplication.confJson.GetValue("Analog", "Digits", 0xffa0a0a0));

        // Public forwarding listeners: any view they are set on routes its press to the subclass's
        // doMeClick or doMeLongClick.
        onLongClick = new MeLongClick();
        onClick = new MeClick();

        // Reads the display metrics through the window manager; it only fills buttonWeight and
        // changes no layout.
        getSize();
        mltPlHolder = (LinearLayout) findViewById(R.id.hbButtons);
        llMillion = (LinearLayout) findViewById(R.id.llMillion);
        llTThousand = (LinearLayout) findViewById(R.id.llTThousand);
        llHundred = (LinearLayout) findViewById(R.id.llHundred);
        llOne = (LinearLayout) findViewById(R.id.llOne);

        // All four buttons share one listener, and SetOnClickAction tells them apart by view id.
        llMillion.setOnClickListener(mlPlClick);
        llTThousand.setOnClickListener(mlPlClick);
        llHundred.setOnClickListener(mlPlClick);
        llOne.setOnClickListener(mlPlClick);

        llMillion.setOnLongClickListener(mllClick);
        llTThousand.setOnLongClickListener(mllClick);
        llHundred.setOnLongClickListener(mllClick);
        llOne.setOnLongClickListener(mllClick);

        tvMillion = (TextView) findViewById(R.id.tvMillion);
        tvTThousand = (TextView) findViewById(R.id.tvTThousand);
        tvHundred = (TextView) findViewById(R.id.tvHundred);
        tvOne = (TextView) findViewById(R.id.tvOne);

    }

    public abstract void doMeClick(View v);
    public abstract void doMeLongClick(View v);

    View.OnClickListener mlPlClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SetOnClickAction(v);
        }
    };
    /**
     * Sets the multiplier for the clicked button and highlights it.
     * @param v clicked
     */
    public void SetOnClickAction(View v) {
        // An id outside the four buttons leaves multiPly unchanged, but the highlight loop below
        // still runs.
        switch (v.getId()) {
            case R.id.llMillion:
                multiPly = 1000000;
                break;
            case R.id.llTThousand:
                multiPly = 10000;
                break;
            case R.id.llHundred:
                multiPly = 100;
                break;
            case R.id.llOne:
                multiPly = 1;
                break;
        }

        // Highlighting compares view identity with the direct children of hbButtons, so a clicked
        // view that is not one of them leaves every child with the base shape.
        for (int i = 0; i < mltPlHolder.getChildCount(); i++) {
            View vv = mltPlHolder.getChildAt(i);
            if (vv == v) {
                vv.setBackgroundResource(R.drawable.selected_shape);
            } else vv.setBackgroundResource(R.drawable.base_shape);
        }
    }

    View.OnLongClickListener mllClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            SetOnLongClickAction(v);
            // Returning true consumes the long press, so the ordinary click listener is not also
            // fired for it.
            return true;
        }

    };

    public void SetOnLongClickAction(View v) {
        switch (v.getId()) {

        }
    }

    class MeClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            doMeClick(v);
        }
    }

    class MeLongClick implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            doMeLongClick(v);
            // Like mllClick, this consumes every long press whatever doMeLongClick does.
            return true;
        }

    }

    void getSize() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Integer maths on the screen width, with the multiplication done before the division. For
        // example, 1080 px gives 4*1080 = 4320, then 4320/17 = 254, minus 2 = 252.
        buttonWeight = (4 * dm.widthPixels / 17) - 2;
    }

}
