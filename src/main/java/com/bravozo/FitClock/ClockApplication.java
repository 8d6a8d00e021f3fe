/*
 * Application object that starts the app and holds shared state, which other code reaches through
 * the static clockApplication. onCreate stores the instance, measures the display and prepares a
 * partial wake lock. It then runs SetupAll, which loads the JSON configs, schedules the minute
 * alarms and builds the device, series and report objects, and finally registers for battery
 * broadcasts whose latest readings GetClockExtras formats. Components are reached through intents:
 * SendToChild broadcasts draw commands, SendToMetronome and RestartSecond start services, and
 * SendMessage broadcasts to Bluetooth receivers. LockUnLock keeps the CPU awake for a timeout and
 * refuses to unlock while a series or the GPS device is active.
 */
package com.bravozo.FitClock;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.bravozo.Devices.GpsNew;
import com.bravozo.Devices.SensorStep;
import com.bravozo.InDoor.SeriesAll;
import com.bravozo.Reports.ReportClock;
import com.bravozo.Reports.ReportIndoor;
import com.bravozo.Reports.ReportOutdoor;
import com.bravozo.Reports.Reports;
import com.bravozo.Widget.UpdateClockWidget;
import com.bravozo.blue_tooth.btCommunication;
import com.bravozo.btBase.BtConstants;
import com.bravozo.gps_base.AcceleratorMagnet;
import com.bravozo.metronome.Metronome;
import com.bravozo.metronome.MetronomeJson;
import com.bravozo.metronome.MySounds;
import com.bravozo.tools.ConfJson;
import com.bravozo.tools.RJOutDoor;
import com.bravozo.tools.RootJson;
import com.bravozo.tools.Second;
import com.bravozo.tools.SeriesTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ClockApplication extends Application {

    /**
     * Codes for the screen parts held in middleFragment and topFragment; the numbers are not
     * consecutive, so compare them against the constants and not as a range.
     */
    public static final int MIDDLE_UNSET = -1;
    public static final int MIDDLE_CLOCK = 0;
    public static final int MIDDLE_CLOCK_SETUP = 2;
    public static final int MIDDLE_GPS_MAP = 7;
    public static final int MIDDLE_INDOOR = 6;
    public static final int MIDDLE_OUTDOOR = 5;

    public int middleFragment;
    public int topFragment;
    public static final int TOP_HIDDEN = 0;
    public static final int TOP_METRONOME = 1;
    public boolean bMetroShow;
    public int BaseColor = 0;

    /**
     * Key/value store written by Set; SetupAll replaces it with a new empty Bundle each time it
     * runs.
     */
    public Bundle Storage = null;
    public static ClockApplication clockApplication;

    public ReportOutdoor reportOutdoor;
    public ReportClock reportClock;
    public ReportIndoor reportIndoor;

    private PowerManager.WakeLock mWakeLock=null;
    /**
     * Wall-clock time in ms until which LockUnLock last acquired the wake lock; 0 after a release.
     */
    private long lockedTo =0;
    public final int sdk = Build.VERSION.SDK_INT;

    public final String broadCastSecond = "com.bravozo.FitClock.Redraw";
    public final String broadCastGPS = "com.bravozo.FitClock.GPS";
    public SensorStep sensorStep;
    public SeriesAll cSeries;
    public Point Size;
    public AcceleratorMagnet compass;
    public btCommunication clockCommunication;
    public List<String> menuSelect;

    AlarmManager alarmMgr;
    PendingIntent alarmIntent;
    PendingIntent secondIntent;

    public String sSelectedMetronome="";
    public String Language;
    public int clockType;
    public GpsNew gpsDevice;
    public ConfJson confJson=null;
    public MetronomeJson metroJson=null;
    public RJOutDoor rjOutDoor=null;
    public RootJson rootJson=null;

    public final String BAT_CHANGED ="android.intent.action.BATTERY_CHANGED";
    public Point ourSize;
    public int batVoltage;
    public float batTemp;
    public int batLevel;

    private BroadcastReceiver mBatInfoReceiver = new pmReceiver();
    /**
     * Keeps the newest battery readings in batVoltage, batLevel and batTemp for GetClockExtras.
     */
    class pmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            String action = intent.getAction();
            if((action!=null) && action.equals(BAT_CHANGED) ) {
                int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
                // The values change only when the voltage extra is positive, so an intent without
                // it (default -1) keeps the previous readings.
                if(voltage>0) {
                    batVoltage = voltage;
                    batLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                    // The extra is in tenths of a degree Celsius: 254 becomes 25.4.
                    batTemp = (float)intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE,0)/10.0f;
                }
            }
        }
    }

    /**
     * Runs once per process, because the alarmMgr check returns after the first call. It schedules
     * two RTC alarms that repeat every 60*1000 ms from now: one restarts the UpdateClockWidget
     * service and one the Second service, both with action "Restart". It then starts Second
     * directly through RestartSecond.
     */
    void SetAlarm() {
        if(alarmMgr!=null) return;

        Context context=getContext();
        alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, UpdateClockWidget.class);
        intent.setAction("Restart");

        alarmIntent = PendingIntent.getService(context, 0, intent, 0);
        alarmMgr.setRepeating(AlarmManager.RTC, System.currentTimeMillis(),
                60*1000, alarmIntent);

        Intent secondServiceIntent = new Intent(context, Second.class);
        secondServiceIntent.setAction("Restart");

        secondIntent = PendingIntent.getService(context, 0, secondServiceIntent, 0);
        alarmMgr.setRepeating(AlarmManager.RTC, System.currentTimeMillis(),
                60*1000, secondIntent);
        RestartSecond();
    }
    /**
     * Cancels both repeating alarms; does nothing if SetAlarm never ran.
     */
    public void StopAlarm() {
        if(alarmMgr!=null) {
            alarmMgr.cancel(alarmIntent);
            alarmMgr.cancel(secondIntent);
       }
    }
    /**
     * Turns the number stored in confJson for this section and property into a display string,
     * built from the latest battery fields. For example 1 with batVoltage 4123 gives "4123 mV",
     * and 4 gives a fixed text. 0 and any unknown number give null. The battery fields are 0 until
     * the first battery broadcast arrives.
     */
    public String GetClockExtras(String SectionName, String AsProperty) {
        int iClock = clockApplication.confJson.GetValue(SectionName,AsProperty,0);
        switch(iClock) {
            default:
            case 0: return null;
            case 1: return Integer.toString(batVoltage) +" mV";
            case 2: return Integer.toString(batLevel)+" %";
            case 3: return Float.toString(batTemp)+" C";
            case 4: return "Steps from MIB - not ready";
        }
    }
    @Override
    public void onCreate(){
        super.onCreate();

        clockApplication = this;
        ourSize = GetOurSize();
        Size = new Point(0,0);
        topFragment = TOP_HIDDEN;
        menuSelect = new ArrayList<>();

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if(pm!=null)
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "FitClock:MetronomeLock");

        SetupAll();
        bMetroShow = false;
        registerReceiver(mBatInfoReceiver, new IntentFilter(BAT_CHANGED));
    }
    Point GetOurSize() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm .getDefaultDisplay();
        Point mSize = new Point();
        display.getSize(mSize);
        return mSize;
    }
    public static Context getContext(){
        if(clockApplication==null) {
            clockApplication = new ClockApplication();
        }
        return clockApplication.getApplicationContext();
    }
    /**
     * Builds everything in dependency order: locale, the four JSON-backed config objects, Storage,
     * the alarms, the display size and saved preferences, then the objects that use them. GpsNew
     * receives rjOutDoor, so it must come after that load. Each call replaces every object,
     * dropping the previous series, devices and reports.
     */
    public void SetupAll()  {
        clockApplication = this;
        GetLocales();
        Context context = getApplicationContext();
        confJson = new ConfJson("fitclock_conf.json"); //we read our configs
        metroJson = new MetronomeJson("Metronomes.json");
        rjOutDoor = new RJOutDoor("FitClockOutdoor.json");
        rootJson = new RootJson("fitclock.json");
        Storage = new Bundle();

        SetAlarm();
        WindowManager mgr = (WindowManager) context.getSystemService(WINDOW_SERVICE);
        if(mgr!=null) {
            Display display = mgr.getDefaultDisplay();
            display.getSize(Size);
        }

        readConf();

        cSeries = new SeriesAll();
        gpsDevice = new GpsNew(rjOutDoor);
        sensorStep = new SensorStep();
        compass= new AcceleratorMagnet(getApplicationContext());
        clockCommunication= new btCommunication(getApplicationContext());
        Reports.Init();
        MySounds.GetInstance();
        reportClock = new ReportClock();
        reportOutdoor = new ReportOutdoor();
        reportIndoor = new ReportIndoor();
     }
    @Override
    public void onTerminate() {
        compass.FinishAll();
        unregisterReceiver(mBatInfoReceiver);
        gpsDevice.OnDestroy();
        super.onTerminate();
    }
    /**
     * Loads the two values written by saveConf from the default SharedPreferences; an empty string
     * and clock type 0 apply when nothing was saved.
     */
    public void readConf() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        sSelectedMetronome = sp.getString("sSelectedMetronome","");
        clockType = sp.getInt("clockType",0);
    }
    public void saveConf() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = sp.edit();

        editor.putString("sSelectedMetronome",sSelectedMetronome);
        editor.putInt("clockType",clockType);
        // apply writes in the background, so the call returns before the data reaches storage.
        editor.apply();
    }
    /**
     * A non-negative type selects that clock. A negative one steps through types 0 and 1, so 0
     * becomes 1 and 1 wraps to 0. In both cases the draw receivers are told to reload. The new
     * type is kept only in memory until saveConf runs.
     */
    public void LoadClock(int type) {
        if(type>=0) {
            clockType = type;
        } else {
            clockType++;
            if(clockType>1) {
                clockType=0;
            }
        }
        SendToChild("LoadClock","",0);
    }
    public void LoadClock() {
        SendToChild("LoadClock","",0);
    }
    /**
     * Toggles the metronome strip between hidden and shown; any other topFragment value is left
     * unchanged.
     */
    public void SwitchMetronomeView() {
        switch(topFragment) {
            case TOP_HIDDEN:
                topFragment = ClockApplication.TOP_METRONOME;
                break;
            case TOP_METRONOME:
                topFragment = ClockApplication.TOP_HIDDEN;
                break;
                default:
        }
    }
    /**
     * Starts the Metronome service with the command under "Action", the metronome name under
     * "Metronome" and idx under "Data".
     */
    public void SendToMetronome(String Action, String metronome, int idx) {
          Context context = getContext();
          Intent intent =  new Intent(getContext(), Metronome.class);
          intent.putExtra("Data",idx);
          intent.putExtra("Action", Action);
          intent.putExtra("Metronome", metronome);
          if(context != null) {
              context.startService(intent);
          }
      }
    /**
     * Broadcasts to receivers registered for the BaseDrawOnView action; Optional travels under the
     * extra name "button".
     */
    public void SendToChild(String command, String type, int Optional) {
        Intent intent = new Intent("com.bravozo.extended_view.BaseDrawOnView");
        intent.putExtra("command",command);
        intent.putExtra("button",Optional);
        intent.putExtra("type",type);
        getContext().sendBroadcast(intent);
    }
    public void Set(String key, String obj)
    {
        Storage.putString(key,obj);
    }
    /**
     * HIDE_NOT_ALWAYS leaves open a keyboard that the user opened explicitly; a null view does
     * nothing.
     */
    public static void hideKeyboard(View view) {
        if(view!=null) {
            InputMethodManager mgr = (InputMethodManager) getContext().getSystemService(INPUT_METHOD_SERVICE);
            if(mgr!=null) {
                mgr.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
     /**
      * Takes a language prefix from the locale string: "bg_BG" gives "bg_" and "ru_RU" gives
      * "ru_". Anything else, including a bare "bg" with no country part, falls back to "en_".
      */
     private void GetLocales() {
        Locale l = getApplicationContext().getResources().getConfiguration().locale;
        String lang = l.toString();
        Language = "en_"; //default
        if(lang.startsWith("en_")) Language="en_";
        if(lang.startsWith("bg_")) Language="bg_";
        if(lang.startsWith("ru_")) Language="ru_";
    }
    /**
     * Lock acquires the wake lock for Timeout ms unless the current one lasts longer. With
     * lockedTo at now+60000, a 30000 request returns and keeps the longer lock, while a 90000
     * request replaces it. Unlock is refused while SeriesTools or the GPS device reports active;
     * otherwise it releases the lock and resets lockedTo to 0.
     */
    public void LockUnLock(boolean Lock,long Timeout) {
        if(mWakeLock==null) return;

        long now = System.currentTimeMillis();
        if(Lock) {
            if(lockedTo>now+Timeout) return;
        } else {
            if(SeriesTools.GetInstance().isActive || gpsDevice.isActive) return;
        }

        // Releasing first keeps a single acquire outstanding, so the new timeout replaces the old
        // one instead of adding to it.
        if(mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        lockedTo=0;
        if(Lock) {
            lockedTo = now+Timeout;
            mWakeLock.acquire(Timeout);
        }
    }
    public void RestartSecond() {
        Context context = getContext();
        Intent intent = new Intent(context, Second.class);
        intent.setAction("Start");
        context.startService(intent);
    }
    /**
     * Overwrites any action already on iSend with the Bluetooth event action and adds this app's
     * name. The broadcast reaches only receivers that hold BtConstants.BlueBaseEventPermission.
     */
    public void SendMessage(Intent iSend) {
        iSend.setAction(BtConstants.BlueBaseEventToDevice);
        iSend.putExtra("AppName", clockCommunication.AppName);
        getContext().sendBroadcast(iSend, BtConstants.BlueBaseEventPermission);
    }
}
