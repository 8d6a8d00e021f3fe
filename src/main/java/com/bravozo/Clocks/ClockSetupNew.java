/*
 * Lets the user pick a clock, then one of its parts, and edit that part's colour and display
 * options with swipes and taps on a live preview. Clock and item buttons carry config keys as
 * tags. Their listeners set ClockName and then ItemName, and SetItemParams turns the item into
 * ColorName, AdditionalName and the AdditionalAction mode. TrainingAction maps gestures to
 * ARGB_mod and AdditionalMod, which read, change and store the value in confJson and then
 * invalidate the clock. The clock calls back drawAdditional, which draws the overlay from the
 * shared Alpha, Red, Green and Blue fields; the config is written to file on a clock switch after
 * edits and on every pause.
 */
package com.bravozo.Clocks;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bravozo.FitClock.ClockApplication;
import com.bravozo.FitClock.R;
import com.bravozo.extended_view.BaseActionHandler;
import com.bravozo.extended_view.BaseView;
import com.bravozo.extended_view.DrawAdditional;
import com.bravozo.tools.Tools;

public class ClockSetupNew extends Fragment implements DrawAdditional  {


    /**
     * Pixel width given to every generated button, set by getSize.
     */
    int buttonWeight;
    /**
     * Config section used by every confJson read and write; it starts as "Analog" so onCreateView
     * can read a background before any button is pressed, and is later replaced by the tag of the
     * clicked clock button.
     */
    String ClockName = "Analog";
    String ItemName = "";
    /**
     * Config key of the colour being edited; empty means no item is chosen, which makes ARGB_mod
     * return early and drawAdditional draw nothing.
     */
    String ColorName = "";
    /**
     * Option key stepped by bottom-right taps; while empty, AdditionalMod(int) does nothing.
     */
    String AdditionalName = "";
    /**
     * Set by any colour or option change; when true, SetAllItems writes the config to file before
     * it switches clocks.
     */
    boolean isMod = false;
    int selColor;
    /**
     * Colour of the item at the moment it was picked; the Cancel tap in PaBMa writes it back.
     */
    int oldColor;
    /**
     * Option mode set in SetItemParams; 1 and 3 let bottom-right taps step AdditionalName, 4 lets
     * the corner taps step the four text slots, and it also picks the label table in
     * GetAdditional.
     */
    int AdditionalAction;
    /**
     * Highest option index; AdditionalMod wraps values between 0 and this.
     */
    int maxAdditional = 0;
    /**
     * These four channels hold the colour last split by the three-argument ARGB_mod, and
     * drawAdditional reads them for its bars and numbers, so they must be refreshed whenever the
     * edited colour changes.
     */
    int Alpha;
    int Red;
    int Green;
    int Blue;
    BaseClock agCl;
    LinearLayout clockHolder; // "Analog","Widget"
    LinearLayout itemsHolder;
    BaseView controlCenter;
    View.OnClickListener ClockSel;
    View.OnClickListener ItemSel;

    Activity me;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        me = getActivity();
        View view = inflater.inflate(R.layout.clocks_setup, container, false);
        clockHolder = view.findViewById(R.id.llClockHolder);
        itemsHolder = view.findViewById(R.id.llItemsHolder);
        controlCenter = view.findViewById(R.id.controlCenter);
        // Uses the initial "Analog" section and falls back to 0xB0000000 when no background is
        // stored.
        controlCenter.setBackgroundColor(ClockApplication.clockApplication.confJson.GetValue(ClockName, "BackGround", 0xB0000000));
        controlCenter.SetSensitivity(80);
        // Must run before SetAllClocks, which sizes its buttons with buttonWeight.
        getSize();
        // The listeners are created before SetAllClocks so the clock buttons receive them rather
        // than null.
        ClockSel = new ClockSelected();
        ItemSel = new ItemSelected();
        SetAllClocks();
        // A plain BaseClock shows the help lines until a clock is chosen; SetAllItems replaces it.
        agCl = new BaseClock(controlCenter, this);
        agCl.isSetup = true;
        SetDefaultText();
        agCl.drawIt = this;
        baHandler = new TrainingAction();
        controlCenter.setActionInterface(baHandler);
        ClockApplication.clockApplication.SendToChild("SetToolBar", "", View.GONE);
        // Three-by-three gesture bands; drawAdditional lays out its labels and colour bars in
        // thirds of the width, in line with them.
        controlCenter.SetBands(3,3);
        return view;
    }

    void SetDefaultText(){
        agCl.AddHelpLines("Please, select Clock to Edit.");
        agCl.AddHelpLines("After selection of Clock, select what to modify, and then:");
        agCl.AddHelpLines("Swipe left up/down to modify Red");
        agCl.AddHelpLines("Swipe middle up/down to modify Green");
        agCl.AddHelpLines("Swipe right up/down to modify Blue");
        agCl.AddHelpLines("Swipe top left/right to modify Transparency");
        agCl.AddHelpLines("Click (middle left and middle right) to modify Additional");
        agCl.invalidate();
    }

    /**
     * The "Application" button edits the "Analog" config section, because its tag, not its label,
     * becomes ClockName.
     */
    private void SetAllClocks(){
        CreateSingleClockButton("Application","Analog");
        CreateSingleClockButton("Widget","Widget");
    }

    /**
     * Rebuilds the item row and the preview clock for ClockName. Pending edits of the previous
     * clock are written to file and isMod cleared, and ItemName is reset. Each new clock gets
     * isSetup and drawIt again, and the handler is set on controlCenter again after the clock is
     * built. A name other than Digital, Analog or Widget leaves the row empty and the old clock in
     * place.
     */
    private void SetAllItems(){
        itemsHolder.removeAllViews();
        if (ClockName == null) return;

        controlCenter.setBackgroundColor(ClockApplication.clockApplication.confJson.GetValue(ClockName, "BackGround", 0xB0000000));
        if (ClockName.equals("Digital")){
            if (isMod) ClockApplication.clockApplication.confJson.ToFile();
            isMod = false;
            ItemName = "";
            CreateSingleItemButton("Text","Digits");
            CreateSingleItemButton("Back","BackGround");
            agCl.invalidate();
            agCl = new DigitalClock(controlCenter, this);
            agCl.isSetup = true;
            agCl.drawIt = this;
            agCl.invalidate();
            controlCenter.setActionInterface(baHandler);
        }
        else if (ClockName.equals("Analog") || ClockName.equals("Widget")){
            if (isMod) ClockApplication.clockApplication.confJson.ToFile();
            isMod = false;
            ItemName = "";
            CreateSingleItemButton("Hour","Hour");
            CreateSingleItemButton("Minute","Minute");
            CreateSingleItemButton("Second","Second");
            CreateSingleItemButton("Back","BackGround");
            CreateSingleItemButton("Frame","FrameColor");
            // The label and tag differ here: SetItemParams maps tag "Digit" to colour key "Digits"
            // and option key "DigitType".
            CreateSingleItemButton("Digits","Digit");
            CreateSingleItemButton("Additional","Additional");
            CreateSingleItemButton("Selected","Selected");
            agCl = new AnalogClock(controlCenter, this, ClockName);
            agCl.drawIt = this;
            agCl.isSetup = true;
            agCl.invalidate();
            controlCenter.setActionInterface(baHandler);
        }
    }

    class ClockSelected implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            Tools.SetSelectedBut(clockHolder, (Button) view);
            ClockName = (String) view.getTag();
            // Clearing ColorName, AdditionalName and AdditionalAction stops colour and option
            // gestures and hides the overlay until an item is picked.
            ColorName = "";
            AdditionalName = "";
            AdditionalAction = 0;
            SetAllItems();
        }
    }

    class ItemSelected implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            Tools.SetSelectedBut(itemsHolder, (Button) view);
            // The tag, not the visible label, becomes ItemName.
            ItemName = (String) view.getTag();
            SetItemParams();
        }
    }

    private void CreateSingleClockButton(String text, String tag){
        Button button = new Button(me);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setWidth(buttonWeight);
        button.setTag(tag);
        button.setOnClickListener(ClockSel);
        clockHolder.addView(button);
    }
    private void CreateSingleItemButton(String text, String tag){
        Button button = new Button(me);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setWidth(buttonWeight);
        button.setTag(tag);
        button.setOnClickListener(ItemSel);
        itemsHolder.addView(button);
    }

    /**
     * Maps ItemName to colour key, option key, mode and option range. Example: "Hour" gives
     * ColorName "Hour", AdditionalName "HourType", mode 3 and max 1, so bottom-right taps toggle
     * the hand style between 0 and 1. "BackGround" and "FrameColor" keep the previous
     * maxAdditional, but mode 0 lets no option tap use it. An unknown ItemName changes no field,
     * and the previous ColorName stays in use.
     */
    void SetItemParams(){
        if (ItemName == null) return;
        // Fallback for every item except "Selected", which defaults to opaque red.
        int DefColor = -112;
        switch (ItemName){
            case "Hour":
                ColorName = ItemName;
                AdditionalName = ItemName + "Type";
                AdditionalAction = 3;
                maxAdditional = 1;
                break;
            case "Minute":
                ColorName = ItemName;
                AdditionalName = ItemName + "Type";
                AdditionalAction = 3;
                maxAdditional = 1;
                break;
            case "Second":
                ColorName = ItemName;
                AdditionalName = ItemName + "Type";
                AdditionalAction = 3;
                maxAdditional = 1;
                break;
            case "Digit":
                ColorName = "Digits";
                AdditionalName = "DigitType";
                AdditionalAction = 1;
                maxAdditional = 2;
                break;
            case "Additional":
                ColorName = ItemName + "Color";
                AdditionalName = "";
                AdditionalAction = 4;
                maxAdditional = 3;
                break;
            case "BackGround":
                ColorName = ItemName;
                AdditionalName = "";
                AdditionalAction = 0;
                break;
            case "FrameColor":
                ColorName = ItemName;
                AdditionalName = "";
                AdditionalAction = 0;
                break;
            case "Selected":
                ColorName = ItemName;
                DefColor = 0xFFFF0000;
                AdditionalName = "";
                AdditionalAction = 0;
                maxAdditional = 3;
                break;
        }
        oldColor = ClockApplication.clockApplication.confJson.GetValue(ClockName, ColorName,DefColor);
        // Stored first, so ARGB_mod below reads this colour rather than its own default.
        ClockApplication.clockApplication.confJson.SetValue(ClockName, ColorName, oldColor);
        // Step -1 matches no channel, so this only loads the colour into the channel fields and
        // redraws; it also sets isMod, so picking an item counts as a change.
        ARGB_mod(-1, 0);

    }

    /**
     * Example: a 1080-pixel-wide display gives 1080 / 3 - 2 = 358 per button.
     */
    void getSize(){
        DisplayMetrics dm = new DisplayMetrics();
        me.getWindowManager().getDefaultDisplay().getMetrics(dm);
        buttonWeight = (dm.widthPixels / 3) - 2;
    }


    /**
     * Splits the colour into the shared channel fields, shifts one channel by delta through
     * ModColor and rebuilds it; step 0 is alpha, 1 red, 2 green, 3 blue, and any other step
     * changes nothing. Example: 0x80FF1000 with step 1 and delta 5 keeps red at 255 and returns
     * the colour unchanged.
     */
    int ARGB_mod(int sourceColor, int step, int delta){
        Alpha = Color.alpha(sourceColor);
        Red = Color.red(sourceColor);
        Green = Color.green(sourceColor);
        Blue = Color.blue(sourceColor);
        switch (step){
            case 1: Red = ModColor(Red, delta);
                break;
            case 2: Green = ModColor(Green, delta);
                break;
            case 3: Blue = ModColor(Blue, delta);
                break;
            case 0: Alpha = ModColor(Alpha, delta);
                break;
        }
        return Color.argb(Alpha, Red, Green, Blue);
    }

    /**
     * Reads the edited colour from confJson, changes one channel, stores it and redraws; a
     * BackGround change is also applied to controlCenter at once. It does nothing while ClockName
     * or ColorName is empty.
     */
    void ARGB_mod(int step, int delta){
        if (ClockName.equals("")) return;
        if (ColorName.equals("")) return;

        isMod = true;
        selColor = ClockApplication.clockApplication.confJson.GetValue(ClockName, ColorName, -112);
        selColor = ARGB_mod(selColor, step, delta);
        ClockApplication.clockApplication.confJson.SetValue(ClockName, ColorName, selColor);
        if (ColorName.equals("BackGround")) controlCenter.setBackgroundColor(selColor);
        agCl.invalidate();
    }

    /**
     * Steps an option by delta and wraps it within 0..maxAdditional; a missing value counts as 1,
     * the same fallback GetAdditional displays. Example with maxAdditional 3: 3 + 1 becomes 0 and
     * 0 - 1 becomes 3. A stored value above the current range resets to 0.
     */
    void AdditionalMod(int delta, String Name){
        if (ClockName.equals("")) return;
        if (Name.equals("")) return;

        isMod = true;
        int option = ClockApplication.clockApplication.confJson.GetValue(ClockName, Name, 1);
        option = option + delta;
        if (option < 0 ) option = maxAdditional;
        if (option > maxAdditional) option = 0;
        ClockApplication.clockApplication.confJson.SetValue(ClockName, Name, option);
        agCl.invalidate();
    }
    /**
     * For the "Additional" item this key is empty, so only the corner handlers, which pass their
     * own keys, change anything.
     */
    void AdditionalMod(int delta){
        AdditionalMod(delta, AdditionalName);
    }


    @Override
    public void onPause() {
        agCl.SetStatus(false);
        // Writes the config on every pause, whether or not isMod is set.
        ClockApplication.clockApplication.confJson.ToFile();
        Toast.makeText(me, "Saved", Toast.LENGTH_LONG).show();
        super.onPause();
    }

    BaseActionHandler baHandler;
    /**
     * Gesture handler for the preview. The vertical swipes pass side as the red, green or blue
     * delta, and the top horizontal swipe passes it negated for alpha. Tap handlers react to
     * tapType 1, and the option ones also to 3, which steps backwards. Every handler returns true.
     */
    class TrainingAction extends BaseActionHandler {

        @Override
        public boolean PaLVm(BaseView view, int side) {
            ARGB_mod(1, side);
            return true;
        }

        @Override
        public boolean PaMVm(BaseView view, int side) {
            ARGB_mod(2, side);
            return true;
        }

        @Override
        public boolean PaRVm(BaseView view, int side) {
            ARGB_mod(3, side);
            return true;
        }

        @Override
        public boolean PaTHm(BaseView view, int side) {
            ARGB_mod(0, -side);
            return true;
        }

        @Override
        public boolean PaBLa(BaseView view, int tapType) {
            // Back: drawAdditional labels this bottom-left area "Back".
            if (tapType == 1) ClockApplication.clockApplication.LoadClock();
            return true;
        }

        @Override
        public boolean PaBMa(BaseView view, int tapType) {
            // With no item picked there is no colour to restore.
            if (tapType == 1 && !ColorName.equals("")) {
                ClockApplication.clockApplication.confJson.SetValue(ClockName, ColorName, oldColor);
                ARGB_mod(-1,0);
            }
            return true;
        }

        @Override
        public boolean PaBRa(BaseView view, int tapType) {
            // Only the digit and hand items have an option key; the corner texts use the top and
            // middle handlers below.
            if (AdditionalAction ==1 || AdditionalAction == 3) {
                if (tapType == 1) AdditionalMod(1);
                if (tapType == 3) AdditionalMod(-1);
            }
            return true;
        }

        @Override
        public boolean PaTLa(BaseView view, int tapType) {
            // Top taps edit the top corner slots and middle taps edit the bottom slots, all with
            // the range 0..3 set for the "Additional" item.
            if (AdditionalAction ==4) {
                if (tapType == 1) AdditionalMod(1, "TopLeftText");
                if (tapType == 3) AdditionalMod(-1, "TopLeftText");
            }
            return true;
        }
        @Override
        public boolean PaTRa(BaseView view, int tapType) {
            if (AdditionalAction ==4) {
                if (tapType == 1) AdditionalMod(1, "TopRightText");
                if (tapType == 3) AdditionalMod(-1, "TopRightText");
            }
            return true;
        }

        @Override
        public boolean PaMLa(BaseView view, int tapType) {
            if (AdditionalAction ==4) {
                if (tapType == 1) AdditionalMod(1, "BottomLeftText");
                if (tapType == 3) AdditionalMod(-1, "BottomLeftText");
            }
            return true;
        }


        @Override
        public boolean PaMRa(BaseView view, int tapType) {
            if (AdditionalAction ==4) {
                if (tapType == 1) AdditionalMod(1, "BottomRightText");
                if (tapType == 3) AdditionalMod(-1, "BottomRightText");
            }
            return true;
        }

    }

    /**
     * The ranges of these tables match maxAdditional from SetItemParams: digits 0..2, items 0..3,
     * arrows 0..1; any other index shows empty text.
     */
    String GetAdditionalDigit(int type){
        switch (type){
            case 0: return getResources().getString(R.string.sHide);
            case 1: return getResources().getString(R.string.sArabic);
            case 2: return getResources().getString(R.string.sLatin);
        }
        return "";
    }

    String GetAdditionalItems(int type){
        switch (type){
            case 0: return getResources().getString(R.string.sNone);
            case 1: return getResources().getString(R.string.sBatVoltage);
            case 2: return getResources().getString(R.string.sBatLevel);
            case 3: return getResources().getString(R.string.sBatTemp);
        }
        return "";
    }
    String GetAdditionalArrow(int type){
        switch (type){
            case 0: return getResources().getString(R.string.sArrowLine);
            case 1: return getResources().getString(R.string.sArrowCircle);
        }
        return "";
    }
    /**
     * The mode picks the table, and modes 2 and 4 share the items table; the fallback 1 matches
     * AdditionalMod, so the first tap steps from the value shown.
     */
    String GetAdditional(String addName){

        switch (AdditionalAction){
            case 1: return GetAdditionalDigit(ClockApplication.clockApplication.confJson.GetValue(ClockName, addName, 1));
            case 2: return GetAdditionalItems(ClockApplication.clockApplication.confJson.GetValue(ClockName, addName, 1));
            case 3: return GetAdditionalArrow(ClockApplication.clockApplication.confJson.GetValue(ClockName, addName, 1));
            case 4: return GetAdditionalItems(ClockApplication.clockApplication.confJson.GetValue(ClockName, addName, 1));
            default: return "";
        }
    }

    /**
     * lrn sets the x position (1 inset from the left by a "W", 3 ending a "W" from the right,
     * anything else centred) and tbn the row, with the baseline at tbn thirds of the height less
     * one line. Example: height 900 and tbn 2 give 600 - 30 = 570. It uses the paint colour and
     * size left by drawAdditional.
     */
    void DrawAdditional(BaseView view, String addName, int lrn, int tbn){
        Canvas canvas = view.canvas;
        Paint paint = view.paint;
        float width = view.width;
        float height = view.height;
        float lineH = height / 30;
        String text = GetAdditional(addName);
        float hor = 0;
        switch (lrn){
            case 1:
                hor = paint.measureText("W");
                break;
            case 2:
                hor = (width - paint.measureText(text)) / 2;
                break;
            case 3:
                hor = width - paint.measureText(text + "W");
                break;
            default: hor = (width - paint.measureText(text)) / 2;
        }
        canvas.drawText(text, hor, height * tbn/3 - lineH, paint);

    }

    /**
     * Top slots go at one third of the height and bottom slots at two thirds, each on its own
     * side.
     */
    void DrawAdditionalAll(BaseView view){
        if (AdditionalAction == 4){
            DrawAdditional(view, "TopLeftText",1,1);
            DrawAdditional(view, "TopRightText",3,1);
            DrawAdditional(view, "BottomLeftText",1,2);
            DrawAdditional(view, "BottomRightText",3,2);
        }
    }

    /**
     * Chooses black or white text from integer luma weights 299, 587 and 114 per thousand,
     * ignoring alpha. Example: 0xB0000000 gives gray 0, so white; 0xFFFFFF00 gives (76245 + 149685
     * + 0) / 1000 = 225, so black.
     */
    public int GetReverseColor(int pixel){
        int red = (pixel >> 16) & 0xFF;
        int green = (pixel >> 8) & 0xFF;
        int blue = pixel & 0xFF;
        int gray = (299*red + 587*green + 114*blue)/1000;
        return (gray >= 128.0)?Color.BLACK:Color.WHITE;
    }

    /**
     * Called by the clock through drawIt over its face, and it draws nothing while no item is
     * chosen. A black strip covers the bottom tenth, with Back and Cancel in the left and middle
     * thirds above the bottom tap areas, then mode-dependent option text, the hex value, channel
     * bars, a legend and the selected colour.
     */
    @Override
    public void drawAdditional(BaseView view){
        if (view == null) return;
        if (ColorName.equals("")) return;
        Canvas canvas = view.canvas;
        Paint paint = view.paint;
        float width = view.width;
        float height = view.height;
        float lineH = height / 30;
        float ww = width / 50;
        paint.setColor(Color.BLACK);
        canvas.drawRect(0, 0.9f * height,  width , height, paint);

        paint.setColor(0xFF88FF88);
        // A thirtieth of the view height, and lineH also spaces every row below.
        paint.setTextSize(lineH);

        float wW = paint.measureText("WW");
        float hor = ((width / 3) - paint.measureText("Back")) / 2;
        float vert = height -  lineH/4;
        canvas.drawText("Back", hor, vert, paint);
        hor = (width / 3) + ((width / 3) - paint.measureText("Cancel")) / 2;
        canvas.drawText("Cancel", hor, vert, paint);
        // Mode 3 shows the hand style in the right third, where bottom-right taps change it; mode
        // 4 shows the corner slot values instead.
        if (AdditionalAction == 3){
            String t = GetAdditional(AdditionalName);
            hor = (2*width / 3) + ((width / 3) - paint.measureText(t)) / 2;
            canvas.drawText(t, hor, vert, paint);
        }
        else if (AdditionalAction > 1) {
            DrawAdditionalAll(view);
        }

        // Example: channels 255, 200, 16, 0 give "FF C8 10 00".
        String t = String.format("%02X %02X %02X %02X", Alpha, Red, Green, Blue);

        hor = (2*width / 3) + ((width / 3) - paint.measureText(t)) / 2;
        canvas.drawText(t, hor, height - 2.2f*lineH, paint);

        // Bars sit over the left, middle and right swipe areas and rise by half the channel value
        // above a 5-pixel base, so Red 200 gives a bar 105 pixels tall.
        float vMax = height - 3*lineH;
        float vMin = vMax - 5;
        hor = width / 6;
        paint.setColor(Color.RED);
        canvas.drawRect(hor - ww, vMin - Red/2, hor + ww, vMax, paint);
        hor = width / 2;
        paint.setColor(Color.GREEN);
        canvas.drawRect(hor - ww, vMin - Green/2, hor + ww, vMax, paint);
        hor = 5* width / 6;
        paint.setColor(Color.BLUE);
        canvas.drawRect(hor - ww, vMin - Blue/2, hor + ww, vMax, paint);
        // The alpha bar runs from ww for 5 pixels plus one per alpha unit, so 255 gives 260
        // pixels.
        hor = ww + 5 + Alpha;
        paint.setColor(0xFF888888);
        canvas.drawRect(ww, 2*lineH, hor, 2*lineH + 2*ww, paint);



        hor = 5* width / 6;
        // The legend colour contrasts with the stored background.
        paint.setColor( GetReverseColor(ClockApplication.clockApplication.confJson.GetValue(ClockName, "BackGround", 0xB0000000)));
        canvas.drawText("R", hor, lineH, paint);
        t = "" + Red;
        canvas.drawText(t, hor + wW, lineH, paint);

        vert = lineH + 2.4f*lineH/2;
        canvas.drawText("G", hor, vert, paint);
        t = "" + Green;
        canvas.drawText(t, hor + wW, vert, paint);

        vert = lineH + 4.8f*lineH/2;
        canvas.drawText("B", hor, vert, paint);
        t = "" + Blue;
        canvas.drawText(t, hor + wW, vert, paint);

        vert = lineH + 7.2f*lineH/2;
        canvas.drawText("A", hor, vert, paint);
        t = "" + Alpha;
        canvas.drawText(t, hor + wW, vert, paint);

        // Color.RED is 0xFFFF0000, the same default that SetItemParams uses for "Selected".
        int SelCol = ClockApplication.clockApplication.confJson.GetValue(ClockName, "Selected", Color.RED);
        paint.setColor(SelCol);
        hor = width / 32;
        canvas.drawText("Selected", hor, height/6, paint);
    }

    /**
     * Marks the top fragment in ClockApplication as hidden once the view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ClockApplication.clockApplication.topFragment = ClockApplication.TOP_HIDDEN;
    }

    /**
     * Clamps instead of wrapping: 250 + 10 gives 255, and 3 - 5 gives 0.
     */
    int ModColor(int ColorVal, int step){
        int result = ColorVal + step;
        if (result < 0 ) result = 0;
        if (result > 255 ) result = 255;
        return result;
    }

}
