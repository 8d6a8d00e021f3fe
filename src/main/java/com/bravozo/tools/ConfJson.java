/*
 * Configuration store that takes its context from the application and accepts the stored file only
 * when "Analog" and "Widget" exist and Analog "NewColors" is non-zero; SwitchCircleArrows flips
 * the hand types for both.
 */
package com.bravozo.tools;

import android.content.Context;

import com.bravozo.FitClock.ClockApplication;

public class ConfJson extends BaseJson {

    public ConfJson(String F){
        super(F);
    }

    public Context GetContext(){
        return ClockApplication.getContext();
    }

    public boolean CheckBaseBranches(){
        // The int GetValue defaults to 0, so a missing NewColors also fails the check and forces a
        // rebuild from the asset.
        return(root.optJSONObject("Analog") != null) && (root.optJSONObject("Widget") != null) && (GetValue("Analog", "NewColors", 0) != 0);
    }

    private void SetArrow(int type){
        SetValue("Analog", "HourType",   type);
        SetValue("Analog", "MinuteType", type);
        SetValue("Analog", "SecondType", type);

        SetValue("Widget", "HourType",   type);
        SetValue("Widget", "MinuteType", type);
        SetValue("Widget", "SecondType", type);

        ToFile();
    }

    public void SwitchCircleArrows(){
        int ht = GetValue("Analog", "HourType", 1);
        if(ht == 1)
            SetArrow(0);
        else
            SetArrow(1);
    }
}
