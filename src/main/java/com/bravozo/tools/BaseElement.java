/*
 * Renders one JSON record as a card view: a date heading, then one row per line of its "Result"
 * text. Each row is split on tabs into up to five columns. The constructor reads day and type,
 * fixes the view height in Initialize from the count and kind of lines, then creates a DrawIt
 * bound to this view. DrawIt's Draw paints the card using the allLines array that Initialize
 * prepared.
 */
package com.bravozo.tools;

import android.content.Context;
import android.widget.LinearLayout;

import com.bravozo.FitClock.R;
import com.bravozo.extended_view.BaseDrawView;
import com.bravozo.extended_view.BaseView;

import org.json.JSONObject;

public class BaseElement extends BaseView {

    JSONObject cont;
    public long day;
    public String sType;
    String [] allLines;

    public BaseElement(Context context,  JSONObject cont) {
        super(context);
        this.cont = cont;
        day = this.cont.optLong("day",0);
        sType = this.cont.optString("type","unknown");

        Initialize();
        new DrawIt();
    }

    /**
     * Height is 38 units plus 30 per single-column line and 22 per multi-column line, all times
     * spDensity. "Total\nRun\t5km" gives 38+30+22 = 90. An empty Result still splits into one
     * empty line, giving 68.
     */
    public void Initialize(){
        String sResult = cont.optString("Result", "");
        if (sResult.length() == 0) sResult = "";
        allLines = sResult.split("\n");

        float dp = 38*spDensity;
        for (String sL:allLines)
        {
            // String.split drops trailing empty parts, so "Run\t" counts as one column.
            int tabLen = sL.split("\t").length;

            if (tabLen==1) dp += 30*spDensity;
            else   dp += 22*spDensity;
        }

        setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, (int) dp));
    }

    class DrawIt extends BaseDrawView {
        float wStep;
        DrawIt() {super(me);}

        void DrawLine(String sText){
            float yPos = Position.y;
            String [] sInfo = sText.split("\t");
            int tabLen = sInfo.length;
            // Width is cut into 2n+1 equal steps: 3 columns on 700 px give 100 px, placing columns
            // at 5 units, 300 and 500.
            wStep = width / (tabLen * 2 + 1);

            // Each column is drawn at the row's starting y; only the single-column case is moved
            // down by 4 units.
            switch (tabLen){
                case 1:
                    SetFontTab(22*spDensity,0);
                    Position.x = -1;
                    Position.y = yPos + 4*spDensity;
                    DrawText(sInfo[0],Position);
                    break;
                case 2:
                    SetFontTab(20*spDensity,0);
                    Position.x = 5*spDensity;
                    Position.y = yPos;
                    DrawText(sInfo[0],Position);

                    Position.x = 3*wStep;
                    Position.y = yPos;
                    DrawText(sInfo[1],Position);
                    break;
                case 3:
                    SetFontTab(18*spDensity,0);
                    Position.x = 5*spDensity;
                    Position.y = yPos;
                    DrawText(sInfo[0],Position);

                    Position.x = 3*wStep;
                    Position.y = yPos;
                    DrawText(sInfo[1],Position,0,-1);

                    Position.x = 5*wStep;
                    Position.y = yPos;
                    DrawText(sInfo[2],Position,0,-1);
                    break;
                case 4:
                    SetFontTab(18*spDensity,0);
                    Position.x = 5*spDensity;
                    Position.y = yPos;
                    DrawText(sInfo[0],Position);

                    Position.x = 3*wStep;
                    Position.y = yPos;
                    DrawText(sInfo[1],Position,0,-1);

                    Position.x = 5*wStep;
                    Position.y = yPos;
                    DrawText(sInfo[2],Position,0,-1);

                    // With four columns the last one sits at 7.5 steps instead of 7.
                    Position.x = 7.5f*wStep;
                    Position.y = yPos;
                    DrawText(sInfo[3],Position,0,-1);
                    break;
                case 5:
                    SetFontTab(18*spDensity,0);
                    Position.x = 5*spDensity;
                    Position.y = yPos;
                    DrawText(sInfo[0],Position);

                    Position.x = 3*wStep;
                    Position.y = yPos;
                    DrawText(sInfo[1],Position,0,-1);

                    Position.x = 5*wStep;
                    Position.y = yPos;
                    DrawText(sInfo[2],Position,0,-1);

                    Position.x = 7*wStep;
                    Position.y = yPos;
                    DrawText(sInfo[3],Position,0,-1);

                    Position.x = 9.5f*wStep;
                    Position.y = yPos;
                    DrawText(sInfo[4],Position,0,-1);
                    break;
                // More than five parts, or a line made only of tabs (zero parts), shows a "Tabs:
                // n" label instead.
                default:
                    SetFontTab(22*spDensity,0);
                    Position.x = -1;
                    Position.y = yPos;
                    DrawText("Tabs: "+tabLen,Position);
                    break;
            }
        }

        /**
         * Redraw requests are forwarded to the owning BaseElement.
         */
        public void invalidate(){
            me.invalidate();
        }

        /**
         * No-op; status and measure callbacks are ignored.
         */
        public void SetStatus(boolean bS ){}
        public void CalledOnMeasure() {}

        public void Draw() {

         // Background and text color are reset on every draw before the date is painted at 25
         // units down.
         setBackgroundResource(R.drawable.base_transp);

         SetColor(0xFF000000);
         SetFontTab(22*spDensity,0);
         Position.x = -1;
         Position.y = 25*spDensity;
         DrawText(cont.optString("Date","Unknown"),Position);

         // Rows start 48 units down at 18-unit text; DrawLine then sets its own font size for each
         // column count.
         Position.y = 48*spDensity;

        SetFontTab(18*spDensity,0);
        for (String sL:allLines)
        {
            DrawLine(sL);
        }

        }

    }

}
