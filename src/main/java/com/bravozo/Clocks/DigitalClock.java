/*
 * Draws a digital preview clock, with HH:MM:SS centred near the top and two smaller extra texts
 * below it, taking the background, digit colour and extra texts from the "Analog" config section.
 */
package com.bravozo.Clocks;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;

import com.bravozo.FitClock.ClockApplication;
import com.bravozo.extended_view.BaseView;

import java.util.Locale;

public class DigitalClock extends BaseClock {


    DigitalClock(BaseView base, Object fragment){
        super(base, fragment);
        ClockType = 1;
        pos = new PointF();
        ClockName = "Digital";
    }

    private PointF pos;
    @Override
    public void DrawBackGround(){
        // The time's baseline sits 0.8 fontSize from the top and is centred across the width.
        parent.hCenter = (int) (fontSize * 0.8f);
        parent.wCenter = parent.width / 2;
        parent.paint.setDither(true);
        parent.paint.setFilterBitmap(true);
        parent.paint.setAntiAlias(true);
        parent.paint.setTypeface( Typeface.DEFAULT);
        ClockApplication.clockApplication.BaseColor = ClockApplication.clockApplication.confJson.GetValue("Analog", "BackGround", 0xB0000000);
        parent.paint.setStyle(Paint.Style.FILL);
        parent.setBackgroundColor(ClockApplication.clockApplication.BaseColor);
        int digColor = ClockApplication.clockApplication.confJson.GetValue("Analog", "Digits", Color.GREEN);
        parent.paint.setColor(digColor);
        parent.paint.setStrokeWidth(2);
        String text = String.format(Locale.ENGLISH, "%02d:%02d:%02d", (int)hours, (int)minutes, (int)seconds);

        parent.paint.setTextSize(0.8f * fontSize);
        // Measuring the fixed "88:88:88" rather than the actual text keeps the start x steady as
        // the time changes.
        float hor = parent.paint.measureText("88:88:88");
        float xStart = parent.wCenter - hor/2;
        pos.set(xStart, parent.hCenter);
        DrawText(text,  pos);

        // Both extras share the baseline 1.2 fontSize; TopLeftText starts where the time starts,
        // and BottomLeftText ends one "0" width before the time's right edge.
        parent.paint.setTextSize(0.35f * fontSize);
        pos.y = 1.2f * fontSize;
        String cl = ClockApplication.clockApplication.GetClockExtras("Analog", "TopLeftText");
        DrawText(cl, pos);
        pos.y = 1.2f * fontSize;
        String gp = ClockApplication.clockApplication.GetClockExtras("Analog", "BottomLeftText");
        pos.x = xStart + hor - parent.paint.measureText(gp + "0");
        DrawText(gp, pos);
    }
}
