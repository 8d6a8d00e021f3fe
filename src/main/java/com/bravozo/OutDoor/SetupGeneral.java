/*
 * Shows eight GPS settings as a list with a ">" marker and lets swipes change them: a left-band
 * swipe moves the marker through MoveSetup, and a right-band swipe goes through ModifySetupCommand
 * to the gpsDevice modifier for the marked row. Both paths keep their changes outside the drawing
 * code and then call parent.invalidate, so Draw runs again and rereads every value from gpsDevice.
 * setupPos is the only state shared between input and drawing. Its 0..7 range must match both the
 * switch cases and the order of the DrawText lines in Draw.
 */
package com.bravozo.OutDoor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;

import com.bravozo.FitClock.ClockApplication;
import com.bravozo.extended_view.BaseDrawViewAction;
import com.bravozo.extended_view.BaseView;

public class SetupGeneral extends BaseDrawViewAction {
    private int setupPos = 0;                                       // Selected option
    private PointF Pos = new PointF();
    /**
     * Index of the last row; a new setting needs this raised, a new switch case and a new DrawText
     * line in the same position.
     */
    private static final int maxSetupPos = 7;

    SetupGeneral(BaseView p) {
        super(p);
    }

    public Context getContext() {
        return ClockApplication.getContext();
    }

    /**
     * Swipe up - down on left band - select option
     */
    private void MoveSetup(int dir) {
        // Clamps rather than wraps: at setupPos 7 a further step of +1 gives 8, which is cut back
        // to 7, and at 0 a step of -1 stays at 0.
        setupPos += dir;
        if (setupPos < 0)
            setupPos = 0;
        if (setupPos > maxSetupPos)
            setupPos = maxSetupPos;
        parent.invalidate();
    }

    /**
     * Swipe up - down on right band - modify parameter
     *
     * @param d Modify direction
     */
    private void ModifySetupCommand(int d) {
        // Update menu, setupPos - index of selected command
        switch (setupPos) {
            case 0: // minimum accuracy
                ClockApplication.clockApplication.gpsDevice.ModifyMinAccuracy(d);
                break;
            case 1: // minimum distance
                ClockApplication.clockApplication.gpsDevice.ModifyMinDistance(d);
                break;
            case 2: // Automatic switch off time
                ClockApplication.clockApplication.gpsDevice.ModifyAuto(d);
                break;
            case 3: // minimum altitude
                ClockApplication.clockApplication.gpsDevice.ModifyMinAltitude(d);
                break;
            case 4: // How long gps is valid
                ClockApplication.clockApplication.gpsDevice.ModifyLasting(d);
                break;
            case 5: // Automatic WiFi switch
                ClockApplication.clockApplication.gpsDevice.ModifyAutoWiFi(d);
                break;
            case 6: // Minimum direction change
                ClockApplication.clockApplication.gpsDevice.ModifyMinBearing(d);
                break;
            case 7: // Number of gps points for average calculations
                ClockApplication.clockApplication.gpsDevice.ModifyGpsLen(d);
                break;
            default:
                break;
        }
        parent.invalidate();
    }

    @Override
    public boolean PaRVm(BaseView columnView, int offset) {
        ModifySetupCommand(offset);
        return true;
    }

    @Override
    public boolean PaLVm(BaseView columnView, int offset) {
        // The offset is negated before moving, so an offset of 1 moves the marker one row up
        // (index minus one) and -1 moves it one row down.
        MoveSetup(-offset);
        return true;
    }

    @Override
    public void Draw() {
        float sizeX = ClockApplication.clockApplication.Size.x;

        int color = ClockApplication.clockApplication.confJson.GetValue("Analog", "Digits", Color.BLACK);
        parent.paint.setColor(color);

        float sh = parent.height / 20 - 2;
        // The list starts at two ninths of the screen width; with a width of 360 that is x = 80,
        // and the marker is drawn half a line height further left.
        Pos.x = sizeX * 2 / 9;
        Pos.y = sh * 2;
        float ys = Pos.y;
        SetFontTab(sh, 6);

        // Output text
        DrawText("Accuracy\t: " + ClockApplication.clockApplication.gpsDevice.GetMinAcc(), Pos);
        DrawText("Distance\t: " + ClockApplication.clockApplication.gpsDevice.GetMinDist(), Pos);
        DrawText("Off after\t: " + ClockApplication.clockApplication.gpsDevice.GetAuto(), Pos);
        DrawText("Altitude\t: " + ClockApplication.clockApplication.gpsDevice.GetMinAlt(), Pos);
        DrawText("Validity\t: " + ClockApplication.clockApplication.gpsDevice.GetLasting(), Pos);
        DrawText("Auto WF\t: " + ClockApplication.clockApplication.gpsDevice.GetAutoWiFi(), Pos);
        DrawText("Bearing\t: " + ClockApplication.clockApplication.gpsDevice.GetMinBearing(), Pos);
        DrawText("Gps points\t: " + ClockApplication.clockApplication.gpsDevice.GetMeanGpsLen(), Pos);
        // The marker row is computed rather than tracked, assuming each DrawText call above
        // advanced by lineStep * sh; with setupPos 2 it lands two such steps below the first line,
        // beside Distance's successor Off after.
        Pos.y = ys + setupPos * lineStep * sh;
        Pos.x = sizeX * 2 / 9 - sh / 2;
        DrawText(">", Pos);

        // The hint texts on the side bands use a fixed colour instead of the configured digit
        // colour read at the top of Draw.
        color = 0xFF8888FF;
        parent.paint.setColor(color);
        DrawTextVL("<=   Select parameter   =>", -1);
        DrawTextVR("<=   Modify parameter   =>", -1);
    }

}
