/*
 * On every broadcast it receives, it logs the action and asks the application to restart its
 * per-second updates.
 */
package com.bravozo.Widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bravozo.FitClock.ClockApplication;

public class WakeUpReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.e("Uff",intent.getAction());
        ClockApplication.clockApplication.RestartSecond();
    }
}
