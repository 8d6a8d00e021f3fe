/*
 * Draws and edits one series of exercise items kept as JSON. setSeriesJSon picks the series and
 * its "Values" array. DrawSeries paints help text when no series is chosen, and otherwise the
 * series name, a scrolling item list, the selected item's details and vertical Count and Load
 * labels. selPos is the selected array index and EI is an ExerciseItem loaded from that entry.
 * Edits change EI, and SaveEI writes it back. Insert and delete take a new array from BaseJson,
 * store it under "Values" and clamp the selection through ResetMaxPos, where maxItems is the last
 * valid index.
 */
package com.bravozo.InDoor;

import android.graphics.PointF;
import android.util.Log;

import com.bravozo.FitClock.ClockApplication;
import com.bravozo.extended_view.BaseDrawViewAction;
import com.bravozo.extended_view.BaseView;
import com.bravozo.tools.BaseJson;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class DrawSeriesSetup extends BaseDrawViewAction {
    private PointF Pos = new PointF();
    private int textColor;

    private JSONObject parentSerVal = null; // parent Series item

    private JSONArray values = null;    // Series items

    private ExerciseItem EI;

    private int selPos = 0;  // selected exercise item pos
    private int maxItems;   // max pos
    private int startItem = 0;
    private int displayItems = 20;

    DrawSeriesSetup(BaseView ThisView) {
        super(ThisView);
    }

    void DrawSeries() {
        float size;
        super.SetAll();
        size = parent.height / 25;
        textColor = ClockApplication.clockApplication.confJson.GetValue("Analog", "Digits", -454761262);
        SetFontTab(size, 6);
        parent.paint.setColor(textColor);
        Pos.set(-1, size);
        if (parentSerVal == null) {
            Pos = DrawText("Please select Series", Pos);
            Pos.x = -1;
            Pos = DrawText("Or add New", Pos);
            Pos.x = parent.width / 6;
            SetFontTab(size * 0.8f, 6);
            Pos = DrawText("After you select Series (or add New):", Pos);
            Pos.y += size * 0.33;
            Pos.x = size * 0.5f;
            Pos = DrawText("", Pos);
            Pos = DrawText("1. Swipe up/down on left for Count", Pos);
            Pos = DrawText("2. Swipe up/down on right for Load", Pos);
            Pos = DrawText("3. Swipe up/down on middle to change selected Item", Pos);
            Pos = DrawText("4. Swipe left/right on top to move selected Item", Pos);
            Pos = DrawText("5. You can select group from second row", Pos);
            Pos = DrawText("6. Click on third row button to add exercise", Pos);
            Pos = DrawText("7. Add - add same at the end", Pos);
            Pos = DrawText("8. Insert - insert same before selected", Pos);
            Pos = DrawText("9. Delete - prompt to delete selected", Pos);
            Pos = DrawText("10. Save - save modifications", Pos);
            Pos = DrawText("11. Cancel - cancel modifications", Pos);
        } else {
            Pos.set(-3, size * 1.2f);
            SetFontTab(size * 1.2f, 6);
            DrawText(parentSerVal.optString("Name"), Pos, 1, 3);
            DrawItems();
            DrawEI();
            DrawButtons();
        }
    }

    private void DrawButtons() {
        String t;
        float size;
        size = parent.height / 20 - 2;
        parent.paint.setColor(-7829249);
        // Each label is drawn on a rotated canvas, and save/restore keeps that rotation from
        // reaching later drawing.
        parent.canvas.save();
        DrawText("", Pos);
        float x = 2 * size;
        parent.paint.setTextSize(size);
        t = "0   <=   Count   =>   10000";
        // Centers the vertical label. Rotated by 270, the text runs upward from y, so y = (height
        // + width) / 2 puts its middle at height / 2. Example: height 800 and a text 300 wide give
        // y 550, so the label spans from 550 up to 250.
        float y = (parent.height + parent.paint.measureText(t)) / 2;
        parent.canvas.rotate(270, x, y);
        Pos.set(x, y);
        DrawText(t, Pos);
        parent.canvas.restore();
        parent.canvas.save();
        t = "0   <=   Load   =>   10000";
        x = parent.width - size;
        y = (parent.height + parent.paint.measureText(t)) / 2;
        parent.canvas.rotate(270, x, y);
        Pos.set(x, y);
        DrawText(t, Pos);
        parent.canvas.restore();
    }

    private void DrawItems() {
        float size;
        int i;
        JSONObject jo;
        size = parent.height / 21;
        if (parentSerVal == null) return;
        Pos.x = parent.width / 3;
        Pos.y = size * 2;
        SetFontTab(size * 0.8f, 3);
        try {
            int itemCount = values.length();
            int shownCount = Math.min(itemCount, displayItems);
            // When the list is longer than displayItems, startItem keeps selPos near the middle
            // row, clamped so the last page stays full. Example: 30 items, 20 shown and selPos 25
            // give startItem min(15, 10) = 10, so rows 10 to 29 are shown; selPos 5 gives 0. A
            // list that fits keeps the 0 set by setSeriesJSon or ResetMaxPos.
            if (itemCount > displayItems)
                if (selPos < shownCount / 2)
                    startItem = 0;
                else
                    startItem = Math.min(selPos - shownCount / 2, itemCount - shownCount);
            for (i = 0; i < shownCount; i++) {
                jo = values.optJSONObject(startItem + i);
                if (startItem + i == selPos)
                    parent.paint.setColor(-30584);
                else
                    parent.paint.setColor(textColor);
                Pos = DrawText(ExerciseItem.JsonToString(jo), Pos);
            }
        } catch (Exception ex) {
            Log.e("Err DSS", ex.toString());
        }
        parent.paint.setColor(textColor);
    }

    private void DrawEI() {
        float size;
        size = parent.height / 20 - 2;
        if (EI == null) return;
        SetFontTab(size * 0.8f, 3.5f);
        Pos.set(size / 5, size);
        Pos = DrawText(EI.Title, Pos);
        Pos.y += size * 0.33f;
        Pos = DrawText("Count\t" + EI.defCount, Pos);
        Pos = DrawText("Load\t" + EI.defLoad, Pos);
    }

    void setSeriesJSon(JSONObject pSerVal) {
        parentSerVal = pSerVal;
        selPos = 0;
        startItem = 0;
        if (parentSerVal == null) {
            values = null;
            maxItems = 0;
        } else {
            values = parentSerVal.optJSONArray("Values");
            maxItems = values.length() - 1;
        }
        SetEI();
    }

    void SetEI() {
        JSONObject ei;
        if (values == null) {
            EI = null;
            return;
        }
        // EI is replaced only when an object sits at selPos; otherwise it keeps its current value.
        ei = values.optJSONObject(selPos);
        if (ei != null) EI = new ExerciseItem(ei);
    }

    void SaveEI() {
        JSONObject ei;
        if (EI == null) return;
        ei = values.optJSONObject(selPos);
        // Writes only Title, defCount and defLoad into the stored entry in place.
        EI.ToJSonSimple(ei);
    }

    private void ValueToParent() {
        try {
            // BaseJson returns the array to use from here on, so it is put back under "Values" to
            // keep the series object in step.
            parentSerVal.put("Values", values);
        } catch (Exception e) {
            Log.e("Err DSS", e.toString());
        }
    }

    private void ResetMaxPos() {
        if (values == null) return;
        maxItems = values.length() - 1;
        // The clamp order matters for an empty array. maxItems -1 first pulls selPos to -1, and
        // the next line lifts it back to 0.
        if (selPos > maxItems) selPos = maxItems;
        if (selPos < 0) selPos = 0;
        if (maxItems <= displayItems) startItem = 0;
    }

    /**
     * With no series selected there is nothing to delete. EI is dropped with the item; the
     * caller's ChPos(0) loads the item now at selPos, if any is left.
     */
    void DeleteEI() {
        if (values == null) return;
        EI = null;
        values = BaseJson.DeleteJsonArrayItem(values, selPos);
        ValueToParent();
        ResetMaxPos();
    }

    void InsertEI(JSONObject je) {
        if (je == null) return;
        if (values != null) {
            // The passed entry goes through EI, so only Title, defCount and defLoad reach a fresh
            // object, and that object is inserted rather than je itself.
            if (EI == null)
                EI = new ExerciseItem(je);
            else
                EI.FromJSonSimple(je);
            je = new JSONObject();
            EI.ToJSonSimple(je);
            // Inserts after the current item and selects the new one. Example: with selPos 2 it
            // lands at index 3 and selPos becomes 3.
            selPos++;
            values = BaseJson.InsertJsonArrayItem(values, selPos, je);
            ValueToParent();
            ResetMaxPos();
        }
    }

    public void InsertEI() {
        if (EI != null) {
            JSONObject je = new JSONObject();
            EI.ToJSonSimple(je);
            // Duplicates the current item in front of it. selPos now points at the copy, and the
            // original sits one index further.
            values = BaseJson.InsertJsonArrayItem(values, selPos, je);
            ValueToParent();
            ResetMaxPos();
        }
    }

    void AddEI() {
        if (EI != null) {
            JSONObject je = new JSONObject();
            EI.ToJSonSimple(je);
            values.put(je);
            // ResetMaxPos moves maxItems to the new last index, which then becomes the selection.
            ResetMaxPos();
            selPos = maxItems;
        }
    }

    private void ExchangePos(int pos1, int pos2) {
        JSONObject je1, je2;
        je1 = values.optJSONObject(pos1);
        je2 = values.optJSONObject(pos2);
        try {
            values.put(pos1, je2);
            values.put(pos2, je1);
            // After the swap, the entry EI was loaded from sits at selPos, so this writes EI back
            // into that same entry.
            SaveEI();
        } catch (Exception e) {
            Log.e("Err DSS", e.toString());
        }
    }

    void MvPos(int val) {
        if (parentSerVal == null) return;
        int spos = selPos;
        selPos += val;
        if (selPos > maxItems) selPos = maxItems;
        if (selPos < 0) selPos = 0;
        // If clamping leaves the index unchanged, as at either end, nothing is swapped. Example:
        // with maxItems 4, selPos 4 and val 1, selPos stays 4 and the method returns.
        if (spos == selPos) return;
        ExchangePos(spos, selPos);
    }

    /**
     * Moves only the selection, clamped to the valid range, then reloads EI from the new entry.
     */
    void ChPos(int val) {
        if (parentSerVal == null) return;
        selPos += val;
        if (selPos > maxItems) selPos = maxItems;
        if (selPos < 0) selPos = 0;
        SetEI();
    }

    void EiDefCountMod(int val) {
        if (EI != null) {
            EI.defCountMod(val);
            SaveEI();
        }
    }

    void EiDefLoadMod(int val) {
        if (EI != null) {
            EI.defLoadMod(val);
            SaveEI();
        }
    }
}
