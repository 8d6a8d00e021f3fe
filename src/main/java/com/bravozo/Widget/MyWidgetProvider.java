/*
 * Starts the UpdateClockWidget service whenever the home-screen widget asks for an update. When
 * the last widget instance is removed, it stops that service and the application's alarm.
 */
package com.bravozo.Widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.bravozo.FitClock.ClockApplication;

/**
 * Implementation of App Widget functionality.
 */
public class MyWidgetProvider extends AppWidgetProvider {
    @Override
    public void  onUpdate(Context context,
                          final AppWidgetManager appWidgetManager,
                          int[] appWidgetIds)
    {
        // Calling this on every update is harmless because each start command only restarts the
        // service's per-second loop.
        Intent i = new Intent(context,UpdateClockWidget.class);
        context.startService(i);
    }

    @Override
    public void onDisabled(Context context) {
        Intent i = new Intent(context,UpdateClockWidget.class);
        context.stopService(i);
        ClockApplication.clockApplication.StopAlarm();
    }

}
