/*
 * Maps gestures on the main clock view to app actions. Each handler switches on the value its
 * gesture reports, ignores values without a case and always returns true.
 */
package com.bravozo.Clocks;

import android.view.View;

import com.bravozo.FitClock.ClockApplication;
import com.bravozo.FitClock.MyActivity;
import com.bravozo.FitClock.R;
import com.bravozo.extended_view.BaseActionHandler;
import com.bravozo.extended_view.BaseView;

public class MainActionHandler extends BaseActionHandler {
    private MyActivity parent;
    public MainActionHandler(MyActivity mine){
        parent = mine;
    }

    @Override
    public boolean PaMHa(BaseView me, int value) {
        switch (value){
            case 2:
                ClockApplication.clockApplication.confJson.SwitchCircleArrows();
                break;
            case 3:
                if (parent.toolbar.getVisibility() == View.GONE) parent.toolbar.setVisibility(View.VISIBLE);
                else parent.toolbar.setVisibility(View.GONE);
                break;
        }
        return true;
    }


    @Override
    public boolean PaLHa(BaseView me, int value) {
        switch (value){
            case 1:
                parent.LoadClock(40);
                break;
            case 2:
                parent.LoadClock(40);
                ClockApplication.clockApplication.gpsDevice.SwitchPause();
                break;
            case 3:
                parent.LoadClock(40);
                ClockApplication.clockApplication.gpsDevice.SwitchStartStop(0);
                break;
        }
        return true;
    }



    @Override
    public boolean PaRHa(BaseView me, int value) {
        switch (value){
            case 1:
                parent.LoadClock(60);
                break;
            case 3:
                parent.LoadClock(60);
                ClockApplication.clockApplication.SendToChild("app_command", "click", R.id.inStart);
                break;
        }
        return true;
    }


    @Override
    public boolean PaHm(BaseView me, int value) {
        switch (value){
            case -1:
                parent.LoadClock(40);
                break;
            case 1:
                parent.LoadClock(60);
                break;
        }
        return true;
    }
}
