/*
 * Provides the base for clock faces drawn on a BaseView. A self-rescheduling ticker invalidates
 * the view on each whole second while the clock is working. Each Draw refreshes the time, computes
 * the radius and fonts, and calls the overridable DrawBackGround. It then draws the optional
 * drawIt overlay, the daily Outdoor and Indoor report lists unless isSetup is set, and the
 * communication status. Subclasses read the shared hours, minutes, seconds and radius fields.
 */
package com.bravozo.Clocks;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.bravozo.FitClock.ClockApplication;
import com.bravozo.FitClock.R;
import com.bravozo.Reports.Reports;
import com.bravozo.extended_view.BaseDrawViewAction;
import com.bravozo.extended_view.BaseView;
import com.bravozo.extended_view.DrawAdditional;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BaseClock extends BaseDrawViewAction
{
  /**
   * Fractional 24-hour value; 14:30 is stored as 14.5.
   */
  float hours;
  float minutes;
  float seconds;
  float radius;
  /**
   * Width and Height come from the application's Size, not from the view, and size the help text.
   */
  private float Width;
  private float Height;
  private boolean isWorking = true;
  String ClockName = "";
  private List<String> help = new ArrayList<>();
  DrawAdditional drawIt = null;
  boolean isSetup = false;

  private Handler handlerSecond;
  private Runnable timerSecond;
  private Fragment fParent;
  /**
   * Static, so a value set by any clock applies to all instances.
   */
  static int ClockType;

  BaseClock(BaseView parent, Object fragment)
  {
    super(parent);
    fParent = (Fragment) fragment;
    ClockApplication.clockApplication.clockCommunication.baseClockCom.SetType(0);
    handlerSecond = new Handler();
    timerSecond = new SecondTicker();
    // Starts the per-second redraw loop at once, before onCreate runs.
    timerSecond.run();
    Width = ClockApplication.clockApplication.Size.x;
    Height = ClockApplication.clockApplication.Size.y;
    ClockApplication.clockApplication.SendToChild("menu", "", R.menu.clocks_drawer);
    onCreate();
  }

  public Context getContext()
  {
    return fParent.getActivity();
  }

  public void AfterConnect()
  {
    ClockApplication.clockApplication.clockCommunication.baseClockCom.SendToClock();
  }

  private void SetParams()
  {
    // The face diameter is 90% of the view's shorter side; a 1080×1920 view gives a radius of 486.
    radius = Math.min(parent.width, parent.height) * 0.45f;
    SetAll();
    SetFontTab(Width / 4, 4);
  }

  private  long GetNext()
  {
    long cTime = System.currentTimeMillis();
    // Time left until the next whole second. At 12345678 ms: (12345+1)*1000 − 12345678 = 322 ms.
    // The result is between 1 and 1000 ms.
    cTime = (cTime / 1000 +1)*1000 - cTime;
    return cTime;
  }

  @Override
  public void invalidate()
  {
    parent.invalidate();
  }

  @Override
  public void SetStatus(boolean status)
  {
    super.SetStatus(status);
    // Stopping needs no extra work, because SecondTicker returns without reposting once isWorking
    // is false.
    if(status == isWorking) return;
    // Copies parent.status, not the argument, after the superclass has handled the call.
    isWorking = parent.status;
    if(isWorking)
    {
      // One direct run posts the next tick again and restarts the loop.
      timerSecond.run();
    }
  }

  private void DrawToday()
  {
    if(isSetup) return;
    float iHeight = parent.height / 9.0f;
    Reports.Init();
    SetFontTab(iHeight, 1.7f);
    SetLineStep(1.3f);
    int iColor = ClockApplication.clockApplication.confJson.GetValue(ClockName, "Digits", -8355712);
    parent.paint.setColor(iColor);
    PointF pos = new PointF();
    PointF sH = new PointF(-1, parent.height / 8);
    DrawText("Outdoor", sH, 0, 1);
    pos.set(iHeight / 10.0f, parent.height * 2.0f / 7);
    for(int i = 0; i < Reports.Outdoor.size(); i++) DrawText(Reports.Outdoor.get(i), pos);
    DrawText("Indoor", new PointF(-1, parent.height / 8), 0, 3);
    pos.set(parent.width * 2 / 3, parent.height * 2.0f / 8);
    for(int i = 0; i < Reports.Indoor.size(); i++) DrawText(Reports.Indoor.get(i), pos);
  }

  @Override
  public void Draw()
  {
    // Any exception from a drawing step is logged, and the remaining steps for that frame are
    // skipped.
    try
    {
      RefreshTime();
      SetParams();
      DrawBackGround();
      if(drawIt != null) drawIt.drawAdditional(parent);
      parent.paint.setStyle(Paint.Style.FILL);
      DrawToday();
      ClockApplication.clockApplication.clockCommunication.DrawCCStatus(parent.canvas, parent.paint, parent.width);
    }
    catch(Exception e)
    {
      Log.e("Uff", "BaseClock err: " + e.getMessage());
    }
  }

  private void RefreshTime()
  {
    Calendar calendar = Calendar.getInstance();
    seconds = calendar.get(Calendar.SECOND);
    minutes = calendar.get(Calendar.MINUTE);
    float temp = calendar.get(Calendar.HOUR_OF_DAY);
    // The seconds are not included, so hours moves once per minute.
    hours = temp + (float) (minutes / 60.0);
  }

  void AddHelpLines(String sLeft)
  {
    help.add(sLeft);
  }

  public void DrawBackGround()
  {
    int frColor = ClockApplication.clockApplication.confJson.GetValue(ClockName, "BackGround", -1342177280 );
    parent.setBackgroundColor(frColor);
    int iCount = help.size();
    // With no help lines, only the background colour is applied.
    if(iCount < 1) return;
    parent.paint.setColor(Color.WHITE);
    parent.paint.setDither(true);
    parent.paint.setFilterBitmap(true);
    parent.paint.setAntiAlias(true);
    // The first help line is a larger title, and the rest use a smaller font from Width/50,
    // Height/10.
    SetFontTab(Height / 30, 4);
    String sTemp = help.get(0);
    PointF dPos = new PointF(-1, Height / 25);
    DrawText(sTemp, dPos);
    SetFontTab(Height / 45, 4);
    dPos.set(Width / 50, Height / 10);
    for(int i = 1; i < iCount; i++) DrawText(help.get(i), dPos);
  }

  class SecondTicker implements Runnable
  {
    @Override
    public void run()
    {
      if(!isWorking) return;
      // Posting before invalidate aligns each redraw with the next second boundary.
      handlerSecond.postDelayed(this, GetNext());
      invalidate();
    }
  }

  @Override
  public void ProcessBroadcast(Intent intent)
  {
    String sCom = intent.getStringExtra("command");
    if(sCom == null) return;
    switch(sCom)
    {
      // Only "app_command" forces a redraw; other commands are ignored.
      case "app_command":
        invalidate();
        break;
    }
  }

}
