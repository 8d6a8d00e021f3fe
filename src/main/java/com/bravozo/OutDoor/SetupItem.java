/*
 * Lets the user step through seven per-activity values held by rjOutDoor and change the marked
 * one. The constructor stores the activity through SetSelected, which also resets the marker to
 * the first item. While the activity is null, Draw shows only usage instructions, and both swipe
 * handlers return true without changing anything. Otherwise DrawItems lists the value of each name
 * in allItems from rjOutDoor.GetValExt. A right-band swipe writes back through rjOutDoor.ChangeVal
 * for the item at selObj, then invalidates so the list is redrawn.
 */
package com.bravozo.OutDoor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;

import com.bravozo.Edit.EditBaseSingle;
import com.bravozo.FitClock.ClockApplication;
import com.bravozo.extended_view.BaseDrawViewAction;
import com.bravozo.extended_view.BaseView;

public class SetupItem extends BaseDrawViewAction {
    private int selObj;
    private String activity;
    private PointF Pos = new PointF();
    private String allItems[] = {"Step", "Metronome", "totalMeters", "totalMilliSec", "Target", "Speed", "MeanVal"};
    /**
     * Derived from the array length (7), so selObj stays within 0..6 and always indexes allItems
     * validly in PaRVm.
     */
    private final int maxObj = allItems.length;

    SetupItem(BaseView p, String s) {
        super(p);
        activity = null;
        SetSelected(s);
    }

    public Context getContext() {
        return ClockApplication.getContext();
    }

    /**
     * Change object for editing
     *
     * @param s activity
     */
    private void SetSelected(String s) {
        activity = s;
        selObj = 0;
    }

    /**
     * Draw
     */
    @Override
    public void Draw() {
        int color = ClockApplication.clockApplication.confJson.GetValue("Analog", "Digits", Color.BLACK);
        parent.paint.setColor(color);

        DrawTitle();
        DrawItems();
    }

    /**
     * Set title
     */
    private void DrawTitle() {
        // Calculate sizes
        float sh = parent.height / 22 - 2;
        SetFontTab(sh, 6);

        float h2 = 2 * sh;

        if (activity == null) {
            Pos.set(-1, h2);
            // Each DrawText result is kept in Pos and fed to the next call, so the lines follow on
            // from each other; the empty strings drawn at smaller sizes only add spacing between
            // blocks.
            Pos = DrawText("Please select Activity", Pos);

            float hf = sh / 2;
            SetFontTab(hf, 6);
            Pos = DrawText("", Pos);

            SetFontTab(0.66f * sh, 6);
            Pos.x = -1;
            Pos = DrawText("After you select Activity you can:", Pos);

            SetFontTab(0.33f * sh, 6);
            Pos = DrawText("", Pos);

            SetFontTab(hf, 6);
            Pos.x = sh / 10;
            Pos = DrawText("1. Swipe up/down on left band to switch item", Pos);

            Pos = DrawText("2. Swipe up/down on right band - modify with step 1", Pos);
            Pos = DrawText("3. Swipe up/down on middle band - modify with step 1000", Pos);

        }

    }

    /**
     * Output all items of the activity and mark the selected one
     */
    private void DrawItems() {
        if (activity == null)
            return;

        // Calculate sizes
        float sh = parent.height / 25 - 2;
        float sizeX = ClockApplication.clockApplication.Size.x;

        // Output items
        SetFontTab(sh, 6);
        Pos.set(sizeX * 2 / 9, sh * 2);
        float ys = Pos.y;

        for (String a : allItems) {
            String s = ClockApplication.clockApplication.rjOutDoor.GetValExt(activity, a);
            DrawText(s, Pos);
        }
        // As in the settings list, the marker row assumes a step of lineStep * sh per item; selObj
        // 3 puts it beside the fourth value, totalMilliSec.
        Pos.y = ys + selObj * lineStep * sh;
        Pos.x = sizeX * 2 / 9 - sh / 2;
        DrawText(">", Pos);

        int color = 0xFF8888FF;
        parent.paint.setColor(color);

        // Show important text
        DrawTextVL("<=   Navigate Items  =>", -1);
        DrawTextVR("<=   Modify  parameter  =>", -1);
    }

    /**
     * Swipe up - down on left band - select object
     *
     * @param d Direction
     */
    @Override
    public boolean PaLVm(BaseView v, int d) {
        if (activity == null)
            return true;
        // Subtracting d inverts the swipe sign; the result is clamped, so at item 0 a swipe with d
        // = 1 stays at 0 and at item 6 a swipe with d = -1 stays at 6.
        selObj -= d;
        if (selObj < 0)
            selObj = 0;
        if (selObj >= maxObj)
            selObj = maxObj - 1;
        parent.invalidate();
        return true;
    }

    /**
     * Swipe up - down on right band - modify parameter
     *
     * @param d Modify direction
     */
    @Override
    public boolean PaRVm(BaseView v, int d) {
        if (activity == null)
            return true;
        // The step is d multiplied by EditBaseSingle.multiPly, and the item is addressed by its
        // string name from allItems.
        ClockApplication.clockApplication.rjOutDoor.ChangeVal(activity, allItems[selObj], d * EditBaseSingle.multiPly);
        parent.invalidate();
        return true;
    }
}
