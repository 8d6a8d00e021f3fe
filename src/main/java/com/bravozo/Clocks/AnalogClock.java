/*
 * Draws an analog clock face onto the parent view's canvas each time the base class calls
 * DrawBackGround. The steps run in a fixed order: set the background colour, read the digit style,
 * draw the ring, the numerals and 60 ticks, then the hands through secTools, then the optional
 * extra texts. The steps share parent.paint and re-set its style, width, size and colour before
 * each one, so a change to one step can alter what the next draws. The face is sized from the
 * radius the base class computes, and Pos is one reused point for text positions.
 */
package com.bravozo.Clocks;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import com.bravozo.FitClock.ClockApplication;
import com.bravozo.extended_view.BaseView;
import com.bravozo.tools.SecTools;

public class AnalogClock extends BaseClock
{

  /**
   * Labels for the 12, 3, 6 and 9 positions, in drawing order, one set for each numeral DigitType.
   */
  private static final String[] Arabic = { "12", "3", "6", "9" };
  private static final String[] Latin = { "XII", "III", "VI", "IX" };

  private static final double secLine = 0.93;
  private static final double minLine = 0.9;
  /**
   * Tick length factor for the quarter ticks when numerals are shown; hDLine is used when they are
   * not.
   */
  private static final double hNLine = 0.97;
  private static final double hDLine = 0.88;

  /**
   * Set by DrawText, which runs inside DrawFrame before the tick loop reads it.
   */
  private double hLine;
  private SecTools secTools;
  private PointF Pos;

  private int DigitType = 0;

  public AnalogClock(BaseView parent, Object fragment)
  {
    super(parent, fragment);
    Setup("Analog");
  }

  /**
   * Sets the static ClockType shared by every BaseClock, after the base constructor has already
   * run.
   */
  AnalogClock(BaseView parent, Object fragment, String sType)
  {
    super(parent, fragment);
    ClockType = 0;
    Setup(sType);
  }


  private void Setup(String sType)
  {
    ClockName = sType;
    Pos = new PointF();
    // Only the exact name "Analog" selects SecTools(1); any other name gets SecTools(0).
    if(ClockName.equals("Analog")) secTools = new SecTools(1);
    else secTools = new SecTools(0);
  }


  public void DrawBackGround()
  {
    // radius is valid here because BaseClock.Draw calls SetParams just before DrawBackGround.
    secTools.SetDefaults(parent.wCenter, parent.hCenter, radius);
    int frColor = ClockApplication.clockApplication.confJson.GetValue(ClockName, "BackGround", -1342177280 );
    parent.setBackgroundColor(frColor);
    ClockApplication.clockApplication.BaseColor = frColor;

    // Must be read before DrawFrame, because DrawText branches on it.
    DigitType = ClockApplication.clockApplication.confJson.GetValue(ClockName, "DigitType", 0);
    parent.paint.setStrokeWidth(1);
    parent.paint.setStyle(Paint.Style.FILL);
    parent.paint.setDither(true);
    parent.paint.setFilterBitmap(true);
    parent.paint.setAntiAlias(true);

    DrawFrame();
    // The hands are drawn after the frame and numerals, so they paint over them.
    secTools.RefreshTime(hours, minutes, seconds, parent.paint, parent.canvas);
    DrawExtras();
  }

  private void DrawFrame()
  {
    parent.paint.setStyle(Paint.Style.STROKE);
    parent.paint.setStrokeWidth(3);
    int sColor = ClockApplication.clockApplication.confJson.GetValue(ClockName, "FrameColor", -1061109568 );
    parent.paint.setColor(sColor);
    parent.canvas.drawCircle(parent.wCenter,parent.hCenter,radius,parent.paint);
    DrawText(); // and yet digits
    parent.paint.setColor(sColor);
    // Example: i=7 gets width 2 and secLine; i=5 gets width 4 and minLine; i=0, 15, 30 and 45 keep
    // width 4 but take hLine.
    for(int i = 0; i < 60; i++)
    {
      parent.paint.setStrokeWidth(2);
      double dDim = secLine;
      if(i % 5 == 0)
      {
        parent.paint.setStrokeWidth(4);
        dDim = minLine;
      }
      if(i % 15 ==0)
      {
        dDim = hLine;
      }
      secTools.drawSecs(parent.canvas, parent.paint, i, (float) dDim) ;
    }
  }

  /**
   * DigitType 0 draws nothing; any value other than 0, 1 or 2 draws four empty strings and leaves
   * hLine unchanged.
   */
  public void DrawText()
  {
    String[] sDigits = { "", "", "", "" };
    switch(DigitType)
    {
      case 0:
        hLine = hDLine;
        return;
      case 1:
        hLine = hNLine;
        sDigits = Arabic;
        break;
      case 2:
        hLine = hNLine;
        sDigits = Latin;
        break;
      default:
    }
    parent.paint.setStrokeWidth(1);
    parent.paint.setStyle(Paint.Style.FILL);
    parent.paint.setTextSize(fontSize/10);
    parent.paint.setColor(ClockApplication.clockApplication.confJson.GetValue(ClockName, "Digits", Color.RED));
    // Adding the text size moves the 12 down so that it sits inside the ring, which is 0.96 ×
    // radius above the centre.
    Pos.set(parent.wCenter - (parent.paint.measureText(sDigits[0]) / 2), parent.hCenter - (radius * 0.96f) + parent.paint.getTextSize());
    DrawText(sDigits[0], Pos);  // 12 o'clock
    Pos.set(parent.wCenter + (radius * 0.95f) - parent.paint.measureText(sDigits[1]), parent.hCenter + (parent.paint.getTextSize() *0.3f) );
    DrawText(sDigits[1], Pos);  // 3 o'clock
    Pos.set(parent.wCenter - (parent.paint.measureText(sDigits[2]) / 2), parent.hCenter + (radius * 0.96f) - (parent.paint.getTextSize() * 0.3f) );
    DrawText(sDigits[2], Pos);  // 6 o'clock
    Pos.set(parent.wCenter - (radius * 0.95f), parent.hCenter + (parent.paint.getTextSize() *0.3f) );
    DrawText(sDigits[3], Pos);  // 9 o'clock
  }

  private  void DrawExtra(String sLeft, String sRight, int iWhere)
  {
    boolean bLeft = false;
    boolean bRight = false;
    // A null or empty extra disables that side.
    String sTmpLeft = ClockApplication.clockApplication.GetClockExtras(ClockName, sLeft);
    String sTmpRight = ClockApplication.clockApplication.GetClockExtras(ClockName, sRight);
    if(sTmpLeft != null && sTmpLeft.length() > 0) bLeft = true;
    if(sTmpRight != null && sTmpRight.length() > 0) bRight = true;
    float hPos ;
    if(iWhere > 0) hPos  = parent.hCenter - (radius * 0.3f);
    else hPos = parent.hCenter + (radius * 0.3f) + fontSize/15;
    if(bLeft && bRight)
    {
      float sDim = radius * 0.86f;
      float leftLen = parent.paint.measureText(sTmpLeft);
      float rightLen = parent.paint.measureText(sTmpRight);
      // Each text is centred on a point sDim/2 from wCenter. With radius 100 and a left text 40
      // wide, lLeft = (40+86)/2 = 63, so that text spans wCenter-63 to wCenter-23.
      float lLeft = (leftLen + sDim)/2;
      float lRight = (sDim - rightLen)/2;
      Pos.set(parent.wCenter - lLeft, hPos);
      DrawText(sTmpLeft, Pos);
      Pos.set(parent.wCenter + lRight, hPos);
      DrawText(sTmpRight, Pos);
      return;
    }
    // When only one side is set, it is centred on wCenter.
    if(bLeft)
    {
      float lenn = parent.paint.measureText(sTmpLeft);
      Pos.set(parent.wCenter - (lenn/2), hPos);
      DrawText(sTmpLeft, Pos );
      return;
    }
    if(bRight)
    {
      float len = parent.paint.measureText(sTmpRight);
      Pos.set(parent.wCenter  - (len/2), hPos);
      DrawText(sTmpRight, Pos);
    }
  }

  private void DrawExtras()
  {
    // Text size, fill style and colour set here hold for both rows of extras.
    parent.paint.setTextSize(fontSize/8);
    parent.paint.setStrokeWidth(1);
    parent.paint.setStyle(Paint.Style.FILL);
    int iColor = ClockApplication.clockApplication.confJson.GetValue(ClockName, "AdditionalColor", Color.RED);
    parent.paint.setColor(iColor);
    DrawExtra("TopLeftText", "TopRightText", 1);
    DrawExtra("BottomLeftText", "BottomRightText", -1);
  }
}
