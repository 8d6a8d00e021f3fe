/*
 * Shows an indoor training screen and lets the user work through a day's exercise series on it.
 * Each frame, Draw picks between an idle view (no series or a summary of today's entries) and an
 * active view (wall clock, four timers, a scrolling exercise list and the selected exercise's
 * details). Touch-zone handlers and app button broadcasts change the shared series store, reload
 * step sizes through LoadExercise, and redraw. The static Series name, CountStep, LoadStep and
 * myTitle are shared with the static SaveOnly. Every redraw through invalidate also pushes state
 * to the clock, and a once-per-second broadcast, registered in onCreate and removed in onDestroy,
 * adds a second and redraws.
 */
package com.bravozo.InDoor;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.PointF;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.bravozo.Dialogs.ListDialog;
import com.bravozo.Edit.ResultInterface;
import com.bravozo.FitClock.ClockApplication;
import com.bravozo.FitClock.R;
import com.bravozo.extended_view.BaseDrawViewAction;
import com.bravozo.extended_view.BaseView;
import com.bravozo.metronome.Metronome;
import com.bravozo.tools.SeriesTools;
import com.bravozo.tools.Tools;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Drawing and input action for the indoor view; the parent BaseView owns the canvas, paint and
 * size that every draw method writes to.
 */
public class InDoorDraw extends BaseDrawViewAction {
    private Fragment fParent;
    /**
     * Wall-clock parts filled by RefreshTime; hours carries the minutes as a fraction.
     */
    private float hours, minutes, seconds;
    private static String myTitle;
    /**
     * Starts true and is only compared and reassigned in SetStatus.
     */
    private boolean isWorking = true;
    private float FontSize;
    /**
     * Y coordinate where the list area starts; DrawHours sets it and DrawExercises and DrawActive
     * read it, so DrawHours must run first in each frame.
     */
    private float TitleEnd;
    /**
     * One point reused by most text draws, so each caller sets both coordinates or relies on the
     * previous draw.
     */
    private PointF Pos = new PointF();
    /**
     * -1 matches neither band count, so the first SetLines call always applies bands.
     */
    private int Lines = -1;
    /**
     * Step sizes for count and load adjustments, taken from the current exercise's defCstep and
     * defLstep.
     */
    public static int CountStep;
    public static double LoadStep;
    private float Width, Height;

    /**
     * Name of the active series; empty means none is chosen, which sends start requests to the
     * selection dialog instead.
     */
    public static String Series = "";
    /**
     * Runs on each second broadcast: advances the series timer by one second and redraws, which
     * also resends to the clock.
     */
    private BroadcastReceiver bReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SeriesTools.GetInstance().AddSecond();
            invalidate();
        }
    };
    /**
     * Receives the series chosen in the ListDialog; an empty choice is ignored. A non-empty one is
     * loaded and started with mode 1, and because Series is now non-empty StartStop goes straight
     * to SeriesAll.StartStopIndoor.
     */
    private ResultInterface selSeries = new ResultInterface() {
        @Override
        public void result(Intent intent) {
            Series = intent.getStringExtra("resultS");
            if (Series.length() > 0) {
                ClockApplication.clockApplication.cSeries.GetTodayTraining(Series);
                LoadExistingSeries();
                StartStop(1);
            }
        }
    };

    /**
     * Dialogs are built on the hosting fragment's activity; Fragment.getActivity returns null
     * while the fragment is detached.
     */
    public Context getContext() {
        return fParent.getActivity();
    }

    /**
     * Order matters: the clock type and screen size are set, the indoor drawer menu is sent, the
     * next exercise's step sizes are loaded and bands are set before onCreate reads the active
     * series and registers the receiver.
     */
    public InDoorDraw(BaseView parent, Object inObject) {
        super(parent);
        fParent = (Fragment) inObject;
        ClockApplication.clockApplication.clockCommunication.baseClockCom.SetType(1);
        Width = ClockApplication.clockApplication.Size.x;
        Height = ClockApplication.clockApplication.Size.y;
        ClockApplication.clockApplication.SendToChild("menu", "", R.menu.indoor_drawer);
        LoadExercise(ClockApplication.clockApplication.cSeries.RetNext());
        SetLines();
        onCreate();
    }

    /**
     * Each redraw request first sends to the clock through AfterConnect, so every state change
     * below also reaches the clock.
     */
    @Override
    public void invalidate() {
        AfterConnect();
        parent.invalidate();
    }

    /**
     * Uses three bands while a series runs and one otherwise, and only calls SetBands when the
     * count changes, so repeated frames do not reset the bands.
     */
    private void SetLines() {
        int newLines;
        if (SeriesTools.GetInstance().isActive)
            newLines = 3;
        else newLines = 1;
        if (newLines != Lines) {
            Lines = newLines;
            parent.SetBands(Lines, 3);
        }
    }

    /**
     * Example: at 14:30:15, seconds is 15, minutes 30 and hours 14.5; DrawHours casts back to int
     * and prints 14:30:15.
     */
    private void RefreshTime() {
        Calendar now = Calendar.getInstance();
        seconds = now.get(Calendar.SECOND);
        minutes = now.get(Calendar.MINUTE);
        hours = now.get(Calendar.HOUR_OF_DAY) + (float) (minutes / 60.);
    }

    /**
     * Width and Height are re-read each frame, so size changes are picked up. Any exception is
     * logged with a fixed tag only, and the rest of that frame is skipped.
     */
    @Override
    public void Draw() {
        try {
            SetLines();
            parent.paint.setStyle(Paint.Style.FILL);
            Width = ClockApplication.clockApplication.Size.x;
            Height = ClockApplication.clockApplication.Size.y;
            RefreshTime();
            ClockApplication.clockApplication.BaseColor =
                    ClockApplication.clockApplication.confJson.GetValue("Analog", "BackGround", 0xb0000000);
            parent.setBackgroundColor(ClockApplication.clockApplication.BaseColor);
            ClockApplication.clockApplication.clockCommunication.DrawCCStatus(parent.canvas, parent.paint, parent.width);
            if (!SeriesTools.GetInstance().isActive) DrawOff();
            else DrawOn();
        } catch (Exception ex) {
            Log.e("Err", "Indoor");
        }
    }

    /**
     * DrawHours must come before DrawExercises and DrawActive because it sets TitleEnd.
     */
    private void DrawOn() {
        parent.paint.setDither(true);
        parent.paint.setFilterBitmap(true);
        parent.paint.setAntiAlias(true);
        parent.paint.setStyle(Paint.Style.FILL);
        parent.paint.setColor(ClockApplication.clockApplication.confJson.GetValue("Analog", "Digits", 0xFFFFFF90));
        parent.paint.setStrokeWidth(2);
        DrawHours();
        DrawTimers();
        DrawExercises();
    }

    /**
     * Two lines of two times each: the right column (x2) shows the current exercise time, then the
     * active exercises total; the left column, just right of centre, shows the start time, then
     * the time elapsed since the start. Example: Width 1000 gives start1 = 10 + 500 = 510.
     */
    private void DrawTimers() {
        FontSize = Height / 24;
        SetFontTab(FontSize, 6);
        float w1 = GetTextLength("88:88:88");
        // Shrinks the font when four-plus time widths would not fit. Example: Width 1000 and w1
        // 250 gives 1200 > 1000, so FontSize is multiplied by 1000 / 1150, about 0.87.
        if (4.8 * w1 > Width) {
            FontSize *= Width / (4.6f * w1);
            parent.paint.setTextSize(FontSize);
        }
        SetFontTab(FontSize, 6);
        float w2 = GetTextLength("88:88:881");
        float start1 = Width / 100 + Width / 2;
        float x2 = Width - w2;
        String s1, s2, s3, s4;
        int line = 1;
        // Rows sit at 1.5 and 3 font heights from the top.
        float vPos = (line * FontSize) * 1.5f;
        s1 = Tools.toTime(SeriesTools.GetInstance().currentExercise);
        Pos.set(x2, vPos);
        DrawText(s1, Pos);
        s2 = Tools.toDTime(SeriesTools.GetInstance().Started);
        Pos.set(start1, vPos);
        DrawText(s2, Pos);
        line++;
        long now = System.currentTimeMillis();
        vPos = (line * FontSize) * 1.5f;
        s3 = Tools.toTime(now - SeriesTools.GetInstance().Started);
        Pos.set(start1, vPos);
        DrawText(s3, Pos);
        s4 = Tools.toTime(SeriesTools.GetInstance().activeExercises);
        Pos.set(x2, vPos);
        DrawText(s4, Pos);
    }

    /**
     * Draws the wall clock at a tenth of the height, scaled down when 2.2 times its width exceeds
     * the screen. Example: Width 1000 and w1 600 gives 1320 > 1000, so FontSize becomes about 0.76
     * of Height/10. Below it, at a font 2.5 times smaller, it draws the two configured extras
     * joined by a tab, then sets TitleEnd to 1.6 font heights.
     */
    private void DrawHours() {
        FontSize = Height / 10;
        String s1 = String.format(Locale.ENGLISH, "%02d:%02d:%02d", (int) hours, (int) minutes, (int) seconds);
        SetFontTab(FontSize, 6);
        float w1 = GetTextLength("88:88:88");
        if (2.2 * w1 > Width) {
            FontSize *= Width / (2.2f * w1);
            SetFontTab(FontSize, 6);
            w1 = parent.paint.measureText("88:88:88");
        }
        float x1 = w1 / 20;
        Pos.set(x1, FontSize * 1.05f);
        DrawText(s1, Pos);
        SetFontTab(FontSize / 2.5f, 6);
        s1 = ClockApplication.clockApplication.GetClockExtras("Analog", "TopLeftText") + "\t" +
                ClockApplication.clockApplication.GetClockExtras("Analog", "BottomLeftText");
        Pos.set(FontSize / 3, FontSize * 1.5f);
        DrawText(s1, Pos);
        TitleEnd = FontSize * 1.6f;
    }

    /**
     * A true status always requests focus. isWorking only changes when the new status differs from
     * it, and then it copies parent.status.
     */
    @Override
    public void SetStatus(boolean inStatus) {
        super.SetStatus(inStatus);
        if (inStatus)
            parent.requestFocus();
        if (inStatus == isWorking)
            return;
        isWorking = parent.status;
    }

    /**
     * Lays out four columns (title, count, load, duration) from text widths, scrolls the list so
     * the selected row stays near the middle, marks used rows with a small bar, and draws a red
     * arrow at the selection and "..." where rows are hidden above or below. The local FontSize
     * hides the field, so the field keeps the DrawTimers value.
     */
    private void DrawExercises() {
        parent.paint.setTextSize(Height / 42);
        float start1 = parent.paint.measureText("WWWW88.88") + parent.height / 50f;
        float endv = 2;
        float FontSize = (Height / 42 - endv);
        int color = ClockApplication.clockApplication.confJson.GetValue("Analog", "Digits", 0xFFFFFF90);
        parent.paint.setColor(color);
        SetFontTab(FontSize, 6);
        parent.paint.setTextSize(FontSize);
        int i, start, rows;
        float h = Height / 25;
        float w0 = parent.paint.measureText("WWWWWW");
        float w2 = parent.paint.measureText("888.88   ");
        float w1 = parent.paint.measureText("8888  ");
        float x0 = (parent.width - h + start1 - (w2 + w1 + w0)) / 2;
        float x1 = x0 + w0;
        float x2 = x1 + w1;
        float x3 = x1 + 2.5f * w1;
        PointF pos = new PointF();
        float vPos = TitleEnd;
        // number of rows that fit below the title
        rows = (int) ((parent.height - vPos) / (FontSize)) - 3;
        start = 0;
        // Scroll start, e.g. 20 items and 10 rows: Selected 12 gives min(7, 10) = 7; Selected 18
        // gives min(13, 10) = 10, so the last page stays full; Selected 4 gives 0.
        if (ClockApplication.clockApplication.cSeries.getSize() > rows) {
            if (ClockApplication.clockApplication.cSeries.Selected > rows / 2) {
                start = Math.min(ClockApplication.clockApplication.cSeries.Selected - rows / 2,
                        ClockApplication.clockApplication.cSeries.getSize() - rows);
            } else start = 0;
        } else start = 0;
        // The top "..." moves vPos down by a third of a font, and every row below is offset from
        // that new vPos.
        if (start > 0) {
            vPos = TitleEnd + FontSize / 3;
            pos.set(x0, vPos);
            DrawText("...", pos);
        }
        for (i = 0; i < rows; ++i) {
            HashMap<String, String> item = ClockApplication.clockApplication.cSeries.RetDesired(i + start);
            // The loop stops early at the first missing item, so i is the count of drawn rows when
            // the bottom "..." is placed.
            if (item == null) break;
            String isUsed = item.get("isUsed");
            float rowPos = vPos + (FontSize + endv) * (i + 1);
            // Only the exact string "Yes" counts as used; a missing key draws no mark.
            if (isUsed != null && isUsed.equals("Yes")) {
                parent.canvas.drawRect(x0 - w0 / 18, rowPos - FontSize * 2 / 3, x0 - w0 / 36, rowPos, parent.paint);
            }
            color = ClockApplication.clockApplication.confJson.GetValue("Analog", "Digits", 0xFFFFFF90);
            parent.paint.setColor(color);
            pos.set(x0, rowPos);
            DrawText(item.get("Title"), pos);
            pos.set(x1, rowPos);
            DrawText(item.get("defCount"), pos);
            pos.set(x2, rowPos);
            DrawText(item.get("defLoad"), pos);
            pos.set(x3, rowPos);
            DrawText(item.get("duration"), pos);
        }
        float xArrow = x0 - w0 / 6;
        // The arrow row is Selected minus the scroll start, measured from TitleEnd without the
        // "..." offset, and it is left out when IsFull returns true.
        if (!ClockApplication.clockApplication.cSeries.IsFull()) {
            vPos = TitleEnd + (FontSize + endv) * (ClockApplication.clockApplication.cSeries.Selected + 1 - start);
            parent.paint.setColor(0xFFFF0000);
            parent.canvas.drawText(">", xArrow, vPos, parent.paint);
        }
        color = ClockApplication.clockApplication.confJson.GetValue("Analog", "Digits", 0xFFFFFF90);
        parent.paint.setColor(color);
        if (ClockApplication.clockApplication.cSeries.getSize() > rows + start) {
            vPos = TitleEnd + (FontSize + endv) * (i + 1);
            pos.set(x0, vPos);
            DrawText("...", pos);
        }
        DrawActive();
    }

    /**
     * Draws the selected exercise's title, then Count and, only if defLoad is non-empty, Load.
     * Each DrawText returns the point used for the next line, and Pos is replaced with it. Nothing
     * is drawn when there is no selection.
     */
    private void DrawActive() {
        int color = ClockApplication.clockApplication.confJson.GetValue("Analog", "Digits", 0xFFFFFF90);
        float FontSize = Height / 30;
        parent.paint.setColor(color);
        SetFontTab(FontSize, 4);
        HashMap<String, String> selected = ClockApplication.clockApplication.cSeries.RetSelected();
        if (selected == null) return;
        Pos.set(FontSize / 4, TitleEnd + FontSize * 1.2f);
        Pos = DrawText(selected.get("Title"), Pos);
        Pos.y += 0.3f * FontSize;
        SetFontTab(Height / 35, 3.5f);
        Pos = DrawText("Count" + "\t" + selected.get("defCount"), Pos);
        String defLoad = selected.get("defLoad");
        if (defLoad != null && defLoad.length() > 0)
            Pos = DrawText("Load" + "\t" + defLoad, Pos);
    }

    /**
     * Asks what to delete. The "Exercise" button appears only when lastSavedItemID is above 0; it
     * clears the last saved item and reloads the next exercise's steps. "Training" clears Series,
     * stops the indoor run with mode 0, deletes today's exercises and notifies the child
     * "indoor_status".
     */
    private void deleteIndoorDialog() {
        if (ClockApplication.clockApplication.cSeries.Series.length() == 0) {
            ToastIt("Nothing to delete.");
            return;
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setMessage("Select what to delete:");
        if (ClockApplication.clockApplication.cSeries.lastSavedItemID > 0)
            alertDialogBuilder.setNegativeButton("Exercise",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            ClockApplication.clockApplication.cSeries.ClearLastItem();
                            LoadExercise(ClockApplication.clockApplication.cSeries.RetNext());
                            ToastIt("Exercise deleted!");
                            invalidate();
                        }
                    });
        alertDialogBuilder.setPositiveButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        alertDialogBuilder.setNeutralButton("Training",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Series = "";
                        SeriesAll.StartStopIndoor(0);
                        ClockApplication.clockApplication.cSeries.DeleteTodayExercises();
                        ToastIt("Series deleted!");
                        ClockApplication.clockApplication.SendToChild("indoor_status", "", 0);
                    }
                });
        alertDialogBuilder.show();
    }

    /**
     * A null exercise resets both steps to 0 and the title to "Unknown"; otherwise the steps are
     * parsed from the map's defCstep and defLstep strings.
     */
    public static void LoadExercise(HashMap<String, String> exercise) {
        if (exercise == null) {
            CountStep = 0;
            LoadStep = 0;
            myTitle = "Unknown";
        } else {
            CountStep = Tools.StringToInt(exercise.get("defCstep"));
            LoadStep = Tools.StringToDouble(exercise.get("defLstep"));
            myTitle = exercise.get("Title");
        }
    }

    /**
     * Saves only while a series runs; otherwise it shows a toast everywhere and returns. Before
     * SaveAll it adds a second and stores myTitle into the selected map, then moves to the next
     * exercise, sends to the clock and, if the metronome runs, sends it Start.
     */
    public static void SaveOnly() {
        if (!SeriesTools.GetInstance().isActive) {
            ClockApplication.clockApplication.clockCommunication.baseClockCom.ShowToastEverywhere("Please, start first.", Toast.LENGTH_SHORT);
            return;
        }
        HashMap<String, String> exercise = ClockApplication.clockApplication.cSeries.RetSelected();
        if (exercise == null) return;
        SeriesTools.GetInstance().AddSecond();
        exercise.put("myTitle", myTitle);
        ClockApplication.clockApplication.cSeries.SaveAll(Series);
        LoadExercise(ClockApplication.clockApplication.cSeries.RetNext());
        ClockApplication.clockApplication.clockCommunication.baseClockCom.SendToClock();
        if (Metronome.isMetronomeRunning) ClockApplication.clockApplication.SendToMetronome("Start", "", -1);
    }

    /**
     * As the help page says, a tap (state 1) returns to the clock and a double tap (state 3) opens
     * Outdoor. In the other corner handlers state 1 only shows a hint.
     */
    @Override
    public boolean PaTLa(BaseView view, int state) {
        if (state == 1) {
            ClockApplication.clockApplication.LoadClock(0);
        }
        else if (state == 3) {
            ClockApplication.clockApplication.LoadClock(40);
        }
        return true;
    }

    /**
     * Tapping only shows a hint; a double tap calls StartStop(2), which opens the series selection
     * if none is chosen.
     */
    @Override
    public boolean PaTRa(BaseView view, int state) {
        if (state == 1) {
            ToastIt("Double tap to start.");
        }
        else if (state == 3) {
            StartStop(2);
        }
        return false;
    }

    /**
     * A double tap forwards a click on the swBluetooth control to the child.
     */
    @Override
    public boolean PaBMa(BaseView view, int state) {
        if (state == 1) {
            ToastIt("Double tap to switch ClockCommunicator");
        }
        else if (state == 3) {
            ClockApplication.clockApplication.SendToChild("app_command", "click", R.id.swBluetooth);
        }
        return true;
    }

    /**
     * Tapping only shows a hint; a double tap runs SaveOnly.
     */
    @Override
    public boolean PaBRa(BaseView view, int state) {
        if (state == 1) {
            ToastIt("Double tap to save.");
        }
        else if (state == 3) {
            SaveOnly();
        }
        return false;
    }

    /**
     * While a series runs, adds CountStep times the gesture state to the selected exercise's
     * defCount; it redraws in every case.
     */
    @Override
    public boolean PaLVm(BaseView view, int state) {
        if (SeriesTools.GetInstance().isActive)
            Tools.DoStepI(ClockApplication.clockApplication.cSeries.RetSelected(), "defCount", CountStep, state);
        invalidate();
        return true;
    }

    /**
     * The sign is inverted, so state 1 moves to the neighbour at -1. The moved-to exercise's step
     * sizes are loaded.
     */
    @Override
    public boolean PaMVm(BaseView view, int state) {
        if (SeriesTools.GetInstance().isActive)
            LoadExercise(ClockApplication.clockApplication.cSeries.RetNeighbor(-state));
        invalidate();
        return true;
    }

    /**
     * Same as the count handler, but uses LoadStep on defLoad through the float step.
     */
    @Override
    public boolean PaRVm(BaseView view, int state) {
        if (SeriesTools.GetInstance().isActive)
            Tools.DoStepF(ClockApplication.clockApplication.cSeries.RetSelected(), "defLoad", LoadStep, state);
        invalidate();
        return true;
    }

    /**
     * Only state -1 returns to clock 0; other states are consumed without action.
     */
    @Override
    public boolean PaHm(BaseView view, int state) {
        if (state == -1) ClockApplication.clockApplication.LoadClock(0);
        return true;
    }

    /**
     * Moves the selection only in SeriesAll.CorrectionMode; otherwise it returns false.
     */
    @Override
    public boolean PaTHm(BaseView view, int state) {
        if (SeriesAll.CorrectionMode) {
            ClockApplication.clockApplication.cSeries.MvPos(state);
            invalidate();
            return true;
        }
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Series = ClockApplication.clockApplication.cSeries.GetActiveSeries();
        ClockApplication.getContext().registerReceiver(bReceiver, new IntentFilter(ClockApplication.clockApplication.broadCastSecond));
        LoadExistingSeries();
        invalidate();
    }

    /**
     * Does nothing without a series name; otherwise it loads today's training for it and loads the
     * selected entry's step sizes through RetNeighbor(0).
     */
    private void LoadExistingSeries() {
        if (Series.length() == 0) return;
        ClockApplication.clockApplication.cSeries.GetTodayTraining(Series);
        LoadExercise(ClockApplication.clockApplication.cSeries.RetNeighbor(0));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ClockApplication.hideKeyboard(parent);
        ClockApplication.getContext().unregisterReceiver(bReceiver);
    }

    /**
     * Only "app_command" is handled; a missing command or any other one is ignored.
     */
    @Override
    public void ProcessBroadcast(Intent intent) {
        String toCommand = intent.getStringExtra("command");
        if (toCommand == null) return;
        switch (toCommand) {
            case "app_command": {
                ProcessComFromApp(intent);
                break;
            }
        }
    }

    /**
     * Idle screen: with no series it shows a three-line start prompt. With a series it shows the
     * name and then today's entries. Their font is the height divided by at least 9, e.g. 12
     * entries gives height/13 and 3 entries gives height/9.
     */
    private void DrawOff() {
        if (SeriesTools.GetInstance().isActive) return;
        int color = ClockApplication.clockApplication.confJson.GetValue("Analog", "Digits", 0xFFFFFF90);
        parent.paint.setColor(color);
        FontSize = parent.height / 6f;
        Pos.y = FontSize * 1.5f;
        SetFontTab(FontSize, 6);
        if (Series.length() == 0) {
            Pos.x = -1;
            DrawText("No training today!", Pos);
            Pos.x = -1;
            Pos.y += (0.5f * FontSize);
            DrawText("Press start (left bottom),", Pos);
            Pos.y += 0.5f * FontSize;
            Pos.x = -1;
            DrawText("to start new series.", Pos);
        } else {
            Pos.x = -1;
            Pos.y = -1;
            DrawText(Series, Pos, 0, 1);
            float i = Math.max(9, 1 + ClockApplication.clockApplication.cSeries.allToday.size());
            FontSize = parent.height / i;
            SetFontTab(FontSize, 6);
            Pos.x = FontSize;
            Pos.y = -1;
            DrawText(ClockApplication.clockApplication.cSeries.allToday, Pos, 0, 2);
        }
    }

    /**
     * After confirmation, deletes the selected item and loads the step sizes of the entry now at
     * the selection.
     */
    private void DeleteSelected() {
        if (ClockApplication.clockApplication.cSeries.Series.length() == 0) {
            ToastIt("Nothing to delete.");
            return;
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setMessage("Press Yes to delete selected item")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ClockApplication.clockApplication.cSeries.DeleteSelected();
                        LoadExercise(ClockApplication.clockApplication.cSeries.RetNeighbor(0));
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    /**
     * After confirmation, re-adds the last saved item and loads the selection's step sizes.
     */
    private void AddAsLast() {
        if (ClockApplication.clockApplication.cSeries.Series.length() == 0) {
            ToastIt("Please, start series first.");
            return;
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setMessage("Press Yes to add last saved item")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ClockApplication.clockApplication.cSeries.AddAsLast();
                        LoadExercise(ClockApplication.clockApplication.cSeries.RetNeighbor(0));
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    /**
     * Insertion index for AddFromAll: the row after lastSelected when it is non-zero; otherwise 1
     * if a last saved item exists, else 0.
     */
    private int GetAddAfter() {
        if (ClockApplication.clockApplication.cSeries.lastSelected != 0)
            return ClockApplication.clockApplication.cSeries.lastSelected + 1;
        else if (ClockApplication.clockApplication.cSeries.lastSavedItem != null)
            return ClockApplication.clockApplication.cSeries.lastSelected + 1;
        else return ClockApplication.clockApplication.cSeries.lastSelected;
    }

    /**
     * Opens the exercise picker. The clicked view's tag holds the chosen JSON exercise, which is
     * inserted at GetAddAfter after the picker is dismissed.
     */
    private void AddFromAll() {
        if (ClockApplication.clockApplication.cSeries.Series.length() == 0) {
            ToastIt("Please, start series first.");
            return;
        }
        final GetExercise getExercise = new GetExercise(fParent.getContext());
        getExercise.mainListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject selected = (JSONObject) v.getTag();
                getExercise.dismiss();
                ClockApplication.clockApplication.cSeries.AddFromExercise(selected, GetAddAfter());
                LoadExercise(ClockApplication.clockApplication.cSeries.RetNeighbor(0));
                invalidate();
            }
        };
        getExercise.show();
    }

    /**
     * A "press" on plus or minus opens the picker or the delete-choice dialog, and "double" is
     * ignored. Any other type goes to the second switch.
     */
    private void ProcessComFromApp(Intent intent) {
        int buttonId = intent.getIntExtra("button", -1);
        String type = intent.getStringExtra("type");
        switch (type) {
            case "press":
                switch (buttonId) {
                    case R.id.inPlus:
                        AddFromAll();
                        invalidate();
                        break;
                    case R.id.inMinus:
                        deleteIndoorDialog();
                        invalidate();
                        break;
                }
                break;
            case "double":
                break;
            default:
                switch (buttonId) {
                    // With no series, only the selection dialog opens. With a series, control
                    // falls into the inSave case, so nothing but the redraw runs.
                    case R.id.inStart:
                        if (Series.length() == 0) {
                            LoadSeries();
                            break;
                        }
                    case R.id.inSave:
                        break;
                    case R.id.inPlus:
                        AddAsLast();
                        break;
                    case R.id.inMinus:
                        DeleteSelected();
                        break;
                    // Returns early, so no redraw follows this dialog; unknown buttons also return
                    // without a redraw.
                    case R.id.delIndoor:
                        deleteIndoorDialog();
                        return;
                    default: return;
                }
                invalidate();
        }
    }

    /**
     * With no series the selection dialog opens and selSeries later starts it with mode 1;
     * otherwise the mode goes straight to SeriesAll.
     */
    private void StartStop(int mode) {
        if (Series.length() == 0) LoadSeries();
        else SeriesAll.StartStopIndoor(mode);
    }

    /**
     * The list is filled with the Name field of each entry in the root configuration's Series
     * array.
     */
    private void LoadSeries() {
        if (Series.length() == 0) {
            ListDialog listDialog = new ListDialog(getContext(), fParent.getString(R.string.sSelectSeries), selSeries);
            listDialog.AddItems(ClockApplication.clockApplication.rootJson.GetFromArray("Series", "Name"));
            listDialog.show();
        }
    }

    /**
     * Called from invalidate on every redraw request, so clock sends happen as often as redraws.
     */
    @Override
    public void AfterConnect() {
        ClockApplication.clockApplication.clockCommunication.baseClockCom.SendToClock();
    }
}
