/*
 * Bottom control bar for the indoor screen. It inflates four image buttons into itself and
 * forwards each click and long press through ClockApplication.clockApplication.SendToChild as an
 * "app_command" with "click" or "press" and the view id. While attached to a window it listens on
 * the BaseDrawOnView broadcast action, and an "indoor_status" command redraws the start icon from
 * the shared SeriesTools and SeriesAll state.
 */
package com.bravozo.InDoor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bravozo.FitClock.ClockApplication;
import com.bravozo.FitClock.R;
import com.bravozo.tools.SeriesTools;

public class BaseButtonsIn extends LinearLayout implements View.OnClickListener {
    Context parent;
    ImageView iStart, iSave, iMinus, iPlus;

    StatusReceiver statusReceiver;

    public BaseButtonsIn(Context context, int height) {
        super(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                height);
        parent = context;
        // Inflating with this view as root adds the layout's children to the bar, so the
        // findViewById calls below find them.
        inflate(getContext(), R.layout.indoor_bottom, this);
        iStart = findViewById(R.id.inStart);
        iSave = findViewById(R.id.inSave);
        iMinus = findViewById(R.id.inMinus);
        iPlus = findViewById(R.id.inPlus);
        iStart.setOnClickListener(this);
        iSave.setOnClickListener(this);
        iMinus.setOnClickListener(this);
        iPlus.setOnClickListener(this);
        // olClick is a field initializer, which runs after super() and before this body, so it is
        // already set here.
        iMinus.setOnLongClickListener(olClick);
        iPlus.setOnLongClickListener(olClick);
        iStart.setOnLongClickListener(olClick);
        iSave.setOnLongClickListener(olClick);
        this.setLayoutParams(params);
        statusReceiver = new StatusReceiver();
        // Sets the start icon once at creation, so it matches the current state before any
        // broadcast arrives.
        ChangeStartButton();

    }

    View.OnLongClickListener olClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            ClockApplication.clockApplication.SendToChild("app_command", "press", v.getId());
            // Returning true consumes the long press, so onClick does not also fire for the same
            // touch.
            return true;
        }
    };

    @Override
    public void onClick(View v) {
        ClockApplication.clockApplication.SendToChild("app_command", "click", v.getId());
    }

    public void ProcessBroadcast(Intent intent) {
        String command = intent.getStringExtra("command");
        if (command == null) return;
        switch (command) {
            case "indoor_status":
                ChangeStartButton();
                break;
        }
    }

    public void ChangeStartButton() {
        // There are three icons: start_off when inactive, and when active start_wait in correction
        // mode or start_on otherwise.
        if (SeriesTools.GetInstance().isActive) {
            if (SeriesAll.CorrectionMode) {
                iStart.setImageResource(R.drawable.start_wait);
            } else {
                iStart.setImageResource(R.drawable.start_on);
            }
        } else
            iStart.setImageResource(R.drawable.start_off);
    }

    /**
     * Registering and Unregistering Broadcast Receiver
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        parent.registerReceiver(statusReceiver, new IntentFilter("com.bravozo.extended_view.BaseDrawOnView"));
    }

    @Override
    protected void onDetachedFromWindow() {
        // unregisterReceiver throws if the receiver is not registered. The error is logged instead
        // of escaping from the detach callback.
        try {
            parent.unregisterReceiver(statusReceiver);
        } catch (Exception e) {
            Log.e("Uff indoor", e.toString());
        }
        super.onDetachedFromWindow();
    }

    class StatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ProcessBroadcast(intent);
        }
    }
}
