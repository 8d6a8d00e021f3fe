/*
 * Draws analog clock hands on an Android Canvas and formats second counts as hour, minute and
 * second text. The constructor picks hand lengths, stroke widths and the configuration section
 * name. SetDefaults then fixes the dial center and radius, and each RefreshTime call sets the time
 * before drawing the hour, minute and second hands in that order. Every position goes through
 * CalcPoint60, which maps a value on a 60-step dial to a point and reuses the lStart and lEnd
 * fields, and hand colors and styles come from the application's confJson under the type section.
 */
package com.bravozo.tools;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import com.bravozo.FitClock.ClockApplication;

import java.util.Calendar;
import java.util.Locale;

public class SecTools {

    public  String type = ""; // widget or analog
    private PointF center;
    private float mLen;
    private float sLen;
    private float hLen;
    private float radius;
    private float seconds;
    private float minutes;
    private float hours;
    private PointF lStart;
    private PointF lEnd;
    private float[] strokeWidth;
    /**
     * Configuration keys for hand colors; positions match the aArrowIndex values 0 to 2.
     */
    private String[] arrows=new String[]{"Hour","Minute","Second"};

    /**
     * n of 0 sets up the widget look and 1 the analog look; any other n leaves type empty and the
     * lengths and widths unset. Lengths are fractions of the radius.
     */
    public SecTools (int n) {
        center=new PointF();
        lStart=new PointF();
        lEnd=new PointF();
        hLen=0.6f;
        switch (n) {
            case 0: {
                mLen = 0.78f;
                sLen = 0.86f;
                type = "Widget";
                strokeWidth = new float[]{4, 3, 2};
                break;
            }
            case 1: {
                mLen = 0.80f;
                sLen = 0.88f;
                type = "Analog";
                strokeWidth = new float[]{7, 5, 2};
                break;
            }
        }
    }

    /**
     * Center and radius start at zero, so this must run before any drawing.
     */
    public void SetDefaults(float aX, float aY, float arad) {
        center.x=aX;
        center.y=aY;
        radius=arad;
    }

    // aS60: position on a 60-step dial, aRad: distance from center as a fraction of radius
    private void CalcPoint60(PointF aPoint,double aS60, double aRad) {
        // Step 0 points straight up and values grow clockwise: aS60=15 gives sin 1 and cos 0, a
        // point radius*aRad to the right of center.
        double sin = Math.sin(2*Math.PI*aS60/60d);
        double cos = -Math.cos(2*Math.PI*aS60/60d);
        aPoint.x = (float) (center.x + radius * sin * aRad);
        aPoint.y = (float) (center.y + radius * cos * aRad);
    }

    private void DrawArrow(float aS60, float aRad, Paint pint, Canvas canvas, int aArrowType) {
        // Type 0 draws a line and 1 a dot with a short tick; any other type draws nothing.
        if (aArrowType==0) {
            DrawLineArrow(aS60, aRad, pint, canvas);
        } else if (aArrowType==1) {
            DrawCircleArrow(aS60, aRad, pint, canvas);
        }
    }

    private void DrawLineArrow(float aS60, float aRad, Paint pint, Canvas canvas) {
        CalcPoint60(lStart,aS60,aRad);
        // A negative fraction puts the tail 10% of the radius past the center, on the opposite
        // side.
        CalcPoint60(lEnd,aS60,-0.1);
        canvas.drawLine(lStart.x,lStart.y,lEnd.x,lEnd.y ,pint);
    }

    private void DrawCircleArrow(float aS60, float aRad, Paint pint, Canvas canvas) {
        // A dot of 2% of the radius sits just inside the tip, and a line covers the outer 0.03 of
        // the hand.
        CalcPoint60(lStart,aS60,aRad - 0.05);
        canvas.drawCircle(lStart.x,lStart.y,(float)(radius * 0.02),pint);
        CalcPoint60(lStart,aS60,aRad);
        CalcPoint60(lEnd,aS60,aRad - 0.03);
        canvas.drawLine(lStart.x,lStart.y,lEnd.x,lEnd.y ,pint);
    }

    private void CalcPoints(int aArrowIndex, Paint pint, Canvas canvas) {
        pint.setColor(ClockApplication.clockApplication.confJson.GetValue(type,arrows[aArrowIndex],-112));
        pint.setStrokeWidth(strokeWidth[aArrowIndex]);
        int hN = ClockApplication.clockApplication.confJson.GetValue(type,"HourType",0);
        int mN = ClockApplication.clockApplication.confJson.GetValue(type,"MinuteType",0);
        int sN = ClockApplication.clockApplication.confJson.GetValue(type,"SecondType",0);
        switch (aArrowIndex) {
            case 0:
                // Hours times 5 puts them on the 60-step dial; 15:30 gives 77.5, which the
                // periodic sine and cosine treat as 17.5, halfway between 3 and 4.
                DrawArrow(hours * 5f, hLen, pint, canvas, hN);
                break;
            case 1:
                DrawArrow(minutes, mLen, pint, canvas, mN);
                break;
            case 2:
                DrawArrow(seconds, sLen, pint, canvas, sN);
                break;
        }
    }

    public void drawSecs(Canvas aCanvas, Paint aPaint, int aSec, float aRad) {
        // Draws a dial tick from the rim inward to the fraction aRad.
        CalcPoint60(lStart,aSec,1);
        CalcPoint60(lEnd,aSec,aRad);
        aCanvas.drawLine(lStart.x,lStart.y,lEnd.x,lEnd.y ,aPaint);
    }

    public void RefreshTime(Paint foreground, Canvas canvas) {
        //Get time
        Calendar calendar = Calendar.getInstance();
        seconds =calendar.get(Calendar.SECOND);
        minutes=calendar.get(Calendar.MINUTE);
        hours=calendar.get(Calendar.HOUR_OF_DAY);
        // Adds the minute fraction so the hour hand moves smoothly: 14:30 gives 14.5.
        hours+= (minutes/60d);
        CalcPoints(0,foreground,canvas);
        CalcPoints(1,foreground,canvas);
        CalcPoints(2,foreground,canvas);
    }

    public void RefreshTime(float aHours,float aMinutes,float aSecs,Paint foreground, Canvas canvas) {
        seconds =aSecs;
        minutes=aMinutes;
        // The caller supplies any fractional hour itself; nothing is added here.
        hours=aHours;
        CalcPoints(0,foreground,canvas);
        CalcPoints(1,foreground,canvas);
        CalcPoints(2,foreground,canvas);
    }

    static String SetToString(long aSec) {
        // The cast binds before the division: 3725 s gives 1, 2 and 5, shown as 01:02:05.
        int h= (int)aSec/3600;
        int m= (int)aSec/60 % 60;
        int s= (int)aSec%60;
        String format;
        if (h < 100)  {
            format = "%02d:%02d:%02d";
        } else {
            // From 100 hours only two fields are printed, so the third argument goes unused:
            // 360000 s shows as 100:00.
            format = "%d:%02d";
        }
        return String.format(Locale.ENGLISH, format, h, m, s);
    }

    static String SetToStringFull(long aSec) {
        int h= (int)aSec/3600;
        int m= (int)aSec/60 % 60;
        int s= (int)aSec%60;
        String format;
        // Hours are padded to four digits, so 3725 s shows as 0001:02:05.
        if (h < 10000)  {
            format = "%04d:%02d:%02d";
        } else {
            format = "%d:%02d";
        }
        return String.format(Locale.ENGLISH, format, h, m, s);
    }


}
