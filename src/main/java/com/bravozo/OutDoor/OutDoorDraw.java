/*
 * Draws the outdoor GPS screen and maps touch gestures on its screen regions to GPS and app
 * commands. Each Draw call first reads the GPS status and draws the activity title. It then draws
 * either the live readings with satellite and fix-progress bars, or the stored totals when GPS is
 * off. Every invalidate first pushes data to the clock through AfterConnect. The selected activity
 * index and name are static, so ModifyActiveActivity can change them, and they are persisted
 * through rjOutDoor; onCreate registers the two receivers that onDestroy unregisters.
 */
package com.bravozo.OutDoor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.Log;

import com.bravozo.Devices.GpsNew;
import com.bravozo.Dialogs.ListDialog;
import com.bravozo.Edit.ResultInterface;
import com.bravozo.FitClock.BaseFragment;
import com.bravozo.FitClock.ClockApplication;
import com.bravozo.FitClock.R;
import com.bravozo.extended_view.BaseDrawViewAction;
import com.bravozo.extended_view.BaseView;
import com.bravozo.gps_base.GpsBase;

import static com.bravozo.FitClock.ClockApplication.clockApplication;

public class OutDoorDraw extends BaseDrawViewAction {

    private BaseFragment fParent;

    private float Width;
    private float Height;
    /**
     * Indexed by each satellite's used flag in DrawWait, so only flag values 0 and 1 select a
     * colour.
     */
    private int[] satColors = {0xffa0a0a0, 0xff00ff00}; // 0 - gray, 1 - green
    /**
     * Static so ModifyActiveActivity can change the selection without an instance; Draw and
     * DrawGpsOff read the name back on each frame.
     */
    private static String stActivity;
    private static int activeActivity;

    private float radius;
    private float tFontSize;
    private int TextColor;

    private PointF Pos = new PointF();
    /**
     * Count of activity groups, read once in OnStartSetup; it bounds the wrap-around in
     * ModifyActiveActivity.
     */
    private static int maxActivity;
    private int gpsStatus;

    private PointF tmpPF = new PointF();

    /**
     * Registered in onCreate for clockApplication.broadCastSecond; each such broadcast triggers a
     * redraw, which also sends data to the clock.
     */
    private BroadcastReceiver bReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            invalidate();
        }
    };


    /**
     * Receives the ListDialog choice from RenameLast. A missing index (-1) leaves the selection
     * unchanged in LoadActivityNames, but the current index is still stored under
     * Staff/Activity/selected and written to file.
     */
    private ResultInterface resI = new ResultInterface() {
        @Override
        public void result(Intent b) {
            int tag = b.getIntExtra("resultI", -1);
            LoadActivityNames(tag);
            clockApplication.rjOutDoor.SetValue("Staff", "Activity", "selected", activeActivity);
            clockApplication.rjOutDoor.ToFile();
            invalidate();
        }
    };

    /**
     * Starts at -1 so the first SetLines call always sets the bands; later calls reach SetBands
     * only when GPS activity flips, giving 1 row while idle and 3 once active.
     */
    private int Lines = -1;
    private void SetLines() {
        int lines;
        if (clockApplication.gpsDevice.isActive) {
            lines = 3;
        } else {
            lines = 1;
        }
        if (lines != Lines) {
            Lines = lines;
            parent.SetBands(Lines, 3);
        }

    }

    /**
     * Width and Height come from the application size rather than the view, so every font size and
     * spacing derived from them in Draw scales with it.
     */
    public OutDoorDraw(BaseView v, Object o) {
        super(v);
        fParent = (BaseFragment) o;
        clockApplication.clockCommunication.baseClockCom.SetType(-1);
        SetAll();
        parent.paint.setColor(TextColor);
        Width = clockApplication.Size.x;
        Height = clockApplication.Size.y;
        clockApplication.SendToChild("menu", "", R.menu.outdoor_drawer);
        OnStartSetup();
        SetLines();
        onCreate();
    }

    public Context getContext() {
        return fParent.getActivity();
    }

    /**
     * Every redraw request first sends current data to the clock, so each broadcast-driven refresh
     * also updates the connected clock.
     */
    @Override
    public void invalidate() {
        AfterConnect();
        parent.invalidate();
    }

    /**
     * The stored selection is read before LoadActivityNames so the title and the GPS activity name
     * match it; maxActivity is only used later by ModifyActiveActivity.
     */
    private void OnStartSetup() {
        TextColor = clockApplication.confJson.GetValue("Analog", "Digits", -112);
        activeActivity = clockApplication.rjOutDoor.GetValue("Staff", "Activity", "selected", 0);
        navStart = 0;
        LoadActivityNames();
        maxActivity = clockApplication.rjOutDoor.getMaxGroup("Activities");
        parent.setBackgroundColor(clockApplication.confJson.GetValue("Analog", "BackGround", -1342177280));
    }

    /**
     * The value is drawn at row Y in tFontSize and its label one font height above it in the
     * smaller radius size; with Height 1200 the Speed value is 80 px and its label 20 px.
     */
    private void DrawTextAdd(float Y, int col, String value, String label) {
        SetFontTab(tFontSize, -1);
        Pos.set(-1, Y);
        DrawText(value, Pos, 0, col);
        tmpPF.set(-1, Y - tFontSize);
        SetFontTab(radius, -1);
        DrawText(label, tmpPF, 0, col);
    }

    private void DrawTextSimple(float X, float Y, int col, String text) {
        SetFontTab(tFontSize, -1);
        Pos.set(X, Y);
        DrawText(text, Pos, 0, col);
    }

    /**
     * The title font is one twentieth of the height and its baseline sits one title height down,
     * e.g. 60 px for Height 1200; DrawOn and DrawGpsOff start from the Pos this leaves.
     */
    private void DrawTitle() {
        float titleSize = Height / 20;
        SetFontTab(titleSize, 7);
        Pos.set(-1, titleSize);
        DrawText(stActivity, Pos);
    }

    /**
     * Stored totals, shown only while GPS status is GPS_OFF; each row restarts from Pos.y, set by the
     * last text drawn.
     */
    private void DrawGpsOff() {
        if (gpsStatus != GpsBase.GPS_OFF) {
            return;
        }
        float Y;
        float rad;

        // Rows use Height/35 text; the first two rows step down by radius/6 and the Today row by
        // two thirds of radius.
        tFontSize = Height / 35;
        Y = Pos.y;
        rad = radius;
        Y += rad / 6;

        DrawTextSimple(rad, Y, 1, "GPS");
        DrawTextSimple(-1, Y, 2, clockApplication.rjOutDoor.getTotalMetersFull("GPS"));
        DrawTextSimple(-1, Y, 3, clockApplication.rjOutDoor.getTotalMilliSecFull("GPS"));

        Y = Pos.y;
        rad = radius;
        Y += rad / 6;
        DrawTextSimple(rad, Y, 1, "Total");
        DrawTextSimple(-1, Y, 2, clockApplication.rjOutDoor.getTotalMetersFull(stActivity));
        DrawTextSimple(-1, Y, 3, clockApplication.rjOutDoor.getTotalMilliSecFull(stActivity));

        Y = Pos.y;
        rad = radius;
        Y += rad * (float) 0.667;
        DrawTextSimple(rad, Y, 1, "Today");

        // The ratio of two '0' widths to one 'W' width in the current paint is passed as
        // SetFontTab's second argument before the tab-prefixed Today values.
        float mr = parent.paint.measureText("0");
        mr *= 2;
        float mr1 = parent.paint.measureText("W");
        mr /= mr1;

        SetFontTab(tFontSize, mr);
        DrawTextSimple(-1, Y, 2, "\t" + clockApplication.rjOutDoor.getTodayMetersFull(stActivity));
        DrawTextSimple(-1, Y, 3, "\t" + clockApplication.rjOutDoor.getTodayMilliSecFull(stActivity));

        // Leaves the font state at Height/53 with 2.85 for the status line Draw paints afterwards.
        tFontSize = Height / 53;
        SetFontTab(tFontSize, 2.85F);
    }

    // Draws one bar per satellite; entries are "signal:...:used" separated by ';'
    private void DrawWait() {
        // Bars show in GPS_WAIT and GPS_LOW, and in GPS_ON only while wait progress is above zero.
        if ((gpsStatus == GpsBase.GPS_WAIT) || (gpsStatus == GpsBase.GPS_LOW) || ((gpsStatus == GpsBase.GPS_ON) && (clockApplication.gpsDevice.GetWaitProcess() > 0))) {
            String[] sat_stat = clockApplication.gpsDevice.GPS_SAT_STAT_SIG.split(";");

            // A string made only of ';' splits to an empty array; returning here keeps the bar
            // width from dividing by zero.
            if (sat_stat.length < 1) {
                return;
            }
            String[] valSig;
            int satUsed;
            // Bars rise from one radius above the view bottom by start_pix per signal unit plus 5
            // px; Height 1200 gives 4 px per unit, so signal 30 draws 125 px tall.
            float start_sig = parent.height - radius;
            float top_sig;
            float start_pix = Height / 300;
            // Each entry gets an equal slot with padWidth on both sides: 400 px and 10 entries
            // give 40 px slots and 2 px padding, so bar 1 spans 42 to 78.
            float width = parent.width / sat_stat.length;
            float padWidth = width / 20;
            if (padWidth < 1) {
                padWidth = 1;
            }
            for (int i = 0; i < sat_stat.length; i++) {
                valSig = sat_stat[i].split(":");
                float signal = 0;
                satUsed = 0;
                // Entries without exactly three fields draw as a 5 px gray stub (signal 0,
                // unused); a non-numeric field throws and is caught in Draw.
                if (valSig.length == 3) {
                    signal = Float.parseFloat(valSig[0]);
                    satUsed = Integer.parseInt(valSig[2]);
                }
                top_sig = start_sig - signal * start_pix - 5;
                float al = width * i + padWidth;
                parent.paint.setColor(satColors[satUsed]);
                parent.canvas.drawRect(al, top_sig, al + width - 2 * padWidth, start_sig, parent.paint);
            }
            // Restores the text colour that the bar loop replaced.
            parent.paint.setColor(TextColor);
        }
    }

    /**
     * Draws a red strip 5 px tall below start_sig, its length being the wait progress as a
     * percentage of Width: 50 fills half the width, and 0 or less draws nothing.
     */
    private void DrawWaitFix(float start_sig) {
        int al = 0;
        float top_sig = start_sig + 5F;
        float ret = clockApplication.gpsDevice.GetWaitProcess();
        if (ret > 0) {
            float width = Width * ret / 100;
            parent.paint.setColor(0xffff0000);
            parent.canvas.drawRect(al, start_sig, width, top_sig, parent.paint);
        }
    }

    private void DrawOn() {
        // Starts 3.5 radii below the last drawn Pos; each later row steps down by its font size
        // plus 2.5 radii.
        float Y = Pos.y + radius * 3.5F;

        tFontSize = Height / 20;
        SetFontTab(tFontSize, 4);
        DrawTextAdd(Y, 1, clockApplication.gpsDevice.GetMeanSpeedActiveTime(), "Mean speed");
        DrawTextAdd(Y, 3, clockApplication.gpsDevice.GetMaxSpeed(), "Max speed");

        // Current speed is drawn last in the first row, in the largest font, in the middle column
        // between mean and max.
        tFontSize = Height / 15;
        SetFontTab(tFontSize, 4);
        DrawTextAdd(Y, 2, clockApplication.gpsDevice.GetSpeedM(), "Speed");

        tFontSize = Height / 25;
        SetFontTab(tFontSize, 4);
        Y += tFontSize + (radius * 2.5F);
        DrawTextAdd(Y, 1, clockApplication.gpsDevice.GetActiveUptimeSec(), "Time");
        DrawTextAdd(Y, 2, clockApplication.gpsDevice.GetDistance(), "Distance");
        DrawTextAdd(Y, 3, GpsNew.GetTime(), "Clock");


        tFontSize = Height / 20;
        SetFontTab(tFontSize, 4);
        Y += tFontSize + (radius * 2.5F);
        DrawTextAdd(Y, 1, clockApplication.gpsDevice.GetAcc(), "Accuracy");
        DrawTextAdd(Y, 2, clockApplication.gpsDevice.GetAltitude(), "Altitude");
        DrawTextAdd(Y, 3, clockApplication.sensorStep.GetSteps(), "Steps");

        Y += tFontSize + (radius * 2.5F);
        DrawTextAdd(Y, 1, clockApplication.gpsDevice.GetAltParam("StartAlt"), "StartAlt");
        DrawTextAdd(Y, 2, clockApplication.gpsDevice.GetAltParam("MinAlt"), "Low");
        DrawTextAdd(Y, 3, clockApplication.gpsDevice.GetAltParam("MaxAlt"), "High");

        tFontSize = Height / 22;
        SetFontTab(tFontSize, 4);
        Y += tFontSize + (radius * 2.5F);
        // The coordinate rows use columns 6 and 7 instead of 1 to 3.
        DrawTextAdd(Y, 6, clockApplication.gpsDevice.GetLat(), "Latitude");
        DrawTextAdd(Y, 7, clockApplication.gpsDevice.GetLon(), "Longitude");

        tFontSize = Height / 23;
        SetFontTab(tFontSize, 4);
        Y += tFontSize + (radius * 2.5F);
        DrawTextAdd(Y, 6, clockApplication.gpsDevice.GetLatDeg(), "Latitude");
        DrawTextAdd(Y, 7, clockApplication.gpsDevice.GetLonDeg(), "Longitude");

    }

    /**
     * Skipped while GPS is off, so per frame only this or DrawGpsOff draws; the strip at height-6
     * lies below the satellite bars, which end one radius above the bottom.
     */
    private void DrawGpsOn() {
        if (gpsStatus == GpsBase.GPS_OFF) {
            return;
        }
        DrawOn();
        DrawWaitFix(parent.height - 6);
        DrawWait();

    }

    @Override
    public void Draw() {

        try {
            SetLines();
            parent.paint.setColor(TextColor);
            // radius is recomputed each frame from Height and sizes every label and gap, e.g. 20
            // px for Height 1200.
            radius = Height / 60;
            parent.paint.setColor(TextColor);
            SetLineStep(1);
            // Status is read once per frame so DrawGpsOn and DrawGpsOff agree on which of them
            // draws.
            gpsStatus = clockApplication.gpsDevice.RetStatus();
            parent.paint.setStyle(Paint.Style.FILL);
            DrawTitle();
            DrawGpsOn();
            DrawGpsOff();

            clockApplication.clockCommunication.DrawCCStatus(parent.canvas, parent.paint, parent.width);

        } catch (Exception e) {
            // Any drawing failure is logged and leaves the frame partly drawn.
            Log.e("Err", "Outdoor " + e.toString());
        }

    }

    @Override
    public void SetStatus(boolean status) {
        super.SetStatus(status);
        invalidate();
    }

    private void LoadActivityNames() {
        LoadActivityNames(activeActivity);
    }

    /**
     * Offers all activity names; the chosen position arrives in resI as resultI.
     */
    private void RenameLast() {
        ListDialog ld = new ListDialog(parent.getContext(), "Please select", resI);
        ld.AddItems(clockApplication.rjOutDoor.AllItems("Activities"));
        ld.show();
    }

    /**
     * Negative positions are ignored. Otherwise the name goes to the GPS device with that
     * activity's stored mean value as meanGpsLen, and the view redraws.
     */
    private void LoadActivityNames(int position) {
        if (position < 0) {
            return;
        }
        activeActivity = position;
        stActivity = clockApplication.rjOutDoor.getAcName(activeActivity);
        clockApplication.gpsDevice.SetActiveActivityName(stActivity);
        clockApplication.gpsDevice.meanGpsLen = clockApplication.rjOutDoor.getMeanValInt(stActivity);
        invalidate();

    }

    /**
     * Moves the selection by g and wraps only to the opposite end, not modulo: with maxActivity 4,
     * 3+1 gives 0 and 0-1 gives 3, but 1+5 also gives 0. Unlike LoadActivityNames it sets no
     * meanGpsLen and requests no redraw, but it does persist the index.
     */
    public static void ModifyActiveActivity(int g) {

        activeActivity += g;
        if (activeActivity >= maxActivity) {
            activeActivity = 0;
        }
        if (activeActivity < 0) {
            activeActivity = maxActivity - 1;
        }
        stActivity = clockApplication.rjOutDoor.getAcName(activeActivity);
        clockApplication.gpsDevice.SetActiveActivityName(stActivity);
        clockApplication.rjOutDoor.SetValue("Staff", "Activity", "selected", activeActivity);
        clockApplication.rjOutDoor.ToFile();
    }

    /**
     * Positions follow the shown hints: 1 shows help, 2 is the press, 3 the double tap; every
     * position returns true.
     */
    @Override
    public boolean PaTLa(BaseView v, int pos) {

        switch (pos) {
            case 1:
                ToastIt("Double tap to start/stop\nPress to pause (or start paused)/continue");
                break;
            case 2:
                clockApplication.gpsDevice.SwitchPause();
                break;
            case 3:
                clockApplication.gpsDevice.SwitchStartStop(0);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Switching the history view is only allowed while GPS is inactive; renaming works in both
     * states.
     */
    @Override
    public boolean PaTMa(BaseView v, int pos) {
        switch (pos) {
            case 1:
                if (!clockApplication.gpsDevice.isActive) {
                    ToastIt("Double tap to change history view\nLong press to rename activity.");
                } else {
                    ToastIt("Long press to rename activity.");
                }
                break;
            case 2:
                RenameLast();
                break;
            case 3:
                if (!clockApplication.gpsDevice.isActive) {
                    clockApplication.reportOutdoor.SwitchType();
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * While GPS is active this region returns false and does nothing; otherwise position 1 loads
     * clock 0 and position 3 loads clock 60.
     */
    @Override
    public boolean PaTRa(BaseView v, int pos) {
        if (clockApplication.gpsDevice.isActive) {
            return false;
        }
        switch (pos) {
            case 1:
                clockApplication.LoadClock(0);
                break;
            case 3:
                clockApplication.LoadClock(60);
                break;
            default:
                break;
        }
        return true;

    }

    /**
     * Way point gestures act only while GPS is active; the press forwards outPoint to the child
     * for a named point, while the double tap stores one with an empty name.
     */
    @Override
    public boolean PaBLa(BaseView v, int pos) {
        if (!clockApplication.gpsDevice.isActive) {
            return false;
        }
        switch (pos) {
            case 1:
                ToastIt("Double tap for way point\nLong press for named way point");
                break;
            case 2:
                clockApplication.SendToChild("app_command", "press", R.id.outPoint);
                break;
            case 3:
                clockApplication.gpsDevice.SetWayPoint("");
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean PaBMa(BaseView v, int pos) {
        switch (pos) {
            case 1:
                ToastIt("Double tap to switch ClockCommunicator");
                break;
            case 3:
                clockApplication.SendToChild("app_command", "click", R.id.swBluetooth);
                break;
            default:
                break;
        }
        return true;
    }
    /**
     * Track gestures act only while GPS is active; the press forwards outTrack to the child, while
     * the double tap toggles tracking directly.
     */
    @Override
    public boolean PaBRa(BaseView v, int pos) {
        if (!clockApplication.gpsDevice.isActive) {
            return false;
        }
        switch (pos) {
            case 1:
                ToastIt("Double tap to start/stop tracking.\nLong press for name of track file.");
                break;
            case 2:
                clockApplication.SendToChild("app_command", "press", R.id.outTrack);
                break;
            case 3:
                clockApplication.gpsDevice.SwitchTracking();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Only direction 1 leaves for clock 0, yet every direction reports as handled.
     */
    @Override
    public boolean PaHm(BaseView sourceView, int dir) {
        if (dir == 1) {
            clockApplication.LoadClock(0);
        }
        return true;
    }


    /**
     * CheckToday runs before registration; statusReceiver listens for the view action and the GPS
     * broadcast, and bReceiver for broadCastSecond.
     */
    @Override
    public void onCreate() {
        clockApplication.gpsDevice.CheckToday();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.bravozo.extended_view.BaseDrawOnView");
        intentFilter.addAction(clockApplication.broadCastGPS);
        ClockApplication.getContext().registerReceiver(statusReceiver, intentFilter);
        ClockApplication.getContext().registerReceiver(bReceiver, new IntentFilter(clockApplication.broadCastSecond));

    }

    /**
     * Unregisters exactly the two receivers from onCreate, so it must follow one onCreate; Android
     * throws when unregistering a receiver that is not registered. A failing file write is only
     * logged.
     */
    @Override
    public void onDestroy() {
        ClockApplication.getContext().unregisterReceiver(statusReceiver);
        ClockApplication.getContext().unregisterReceiver(bReceiver);
        try {
            clockApplication.rjOutDoor.ToFile();
        } catch (Exception e) {
            Log.e("Err", e.toString());
        }

    }

    /**
     * Broadcasts without a command are ignored; only app_command triggers a redraw.
     */
    @Override
    public void ProcessBroadcast(Intent intent) {
        String command = intent.getStringExtra("command");
        if (command == null) {
            return;
        }
        switch (command) {

            case "app_command":
                invalidate();
                break;
            default:
                break;
        }

    }

    @Override
    public void AfterConnect() {
        clockApplication.clockCommunication.baseClockCom.SendToClock();

    }

}
