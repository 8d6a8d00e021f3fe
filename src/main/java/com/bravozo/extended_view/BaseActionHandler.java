/*
 * Turns an integer action code into calls on overridable hook methods, all of which return false
 * here, so a subclass adds behaviour by overriding only the hooks it needs. ProcessAction stores
 * the event, then offers the code to five dispatchers in a fixed order (detailed, vertical,
 * horizontal, gross, then ProcessAll) and stops at the first one that returns true. As a result
 * one code can reach several hooks, from the most specific to the broadest, and any code nothing
 * claims ends with false. PushAction runs the same chain without a touch event.
 */
package com.bravozo.extended_view;

import android.view.MotionEvent;

public class BaseActionHandler implements ActionInterface{
    /**
     * Event of the call in progress, set at the start of ProcessAction so hooks, which receive
     * only the view and a number, can read it; it is null after a PushAction and keeps the last
     * event once the call returns.
     */
    public MotionEvent activeEvent;

    /**
     * Sends each matched code to exactly one hook. Codes 1–9, 11–19 and 41–49 are three sets of
     * nine that call the same nine hooks with xyRegion 1, 2 or 3, so 5, 15 and 45 all call PaMMa
     * with 1, 2 and 3. Codes 21–32 go to move hooks in pairs, with the odd code passing +1 and the
     * even code −1. Codes 61–63 pass +1 to the resize hooks and 64–66 pass −1. Codes 10, 20,
     * 33–40, 50–60 and everything outside these ranges return false.
     */
    public boolean ProcessDetailedAction(int iAction, BaseView parent, MotionEvent motionEvent) {
        switch(iAction) {
            case 1:
                return PaTLa(parent, 1);

            case 2:
                return PaTMa(parent, 1);

            case 3:
                return PaTRa(parent, 1);

            case 4:
                return PaMLa(parent, 1);

            case 5:
                return PaMMa(parent, 1);

            case 6:
                return PaMRa(parent, 1);

            case 7:
                return PaBLa(parent, 1);

            case 8:
                return PaBMa(parent, 1);

            case 9:
                return PaBRa(parent, 1);

//---------------------------------------------------------------------------

            case 11:
                return PaTLa(parent, 2);

            case 12:
                return PaTMa(parent, 2);

            case 13:
                return PaTRa(parent, 2);

            case 14:
                return PaMLa(parent, 2);

            case 15:
                return PaMMa(parent, 2);

            case 16:
                return PaMRa(parent, 2);

            case 17:
                return PaBLa(parent, 2);

            case 18:
                return PaBMa(parent, 2);

            case 19:
                return PaBRa(parent, 2);

 //---------------------------------------------------------------------------

            case 41:
                return PaTLa(parent, 3);

            case 42:
                return PaTMa(parent, 3);

            case 43:
                return PaTRa(parent, 3);

            case 44:
                return PaMLa(parent, 3);

            case 45:
                return PaMMa(parent, 3);

            case 46:
                return PaMRa(parent, 3);

            case 47:
                return PaBLa(parent, 3);

            case 48:
                return PaBMa(parent, 3);

            case 49:
                return PaBRa(parent, 3);

//---------------------------------------------------------------------------

            case 21:
                return PaTHm(parent, 1);

            case 22:
                return PaTHm(parent, -1);

            case 23:
                return PaMHm(parent, 1);

            case 24:
                return PaMHm(parent, -1);

            case 25:
                return PaBHm(parent, 1);

            case 26:
                return PaBHm(parent, -1);

//---------------------------------------------------------------------------

            case 27:
                return PaLVm(parent, 1);

            case 28:
                return PaLVm(parent, -1);

            case 29:
                return PaMVm(parent, 1);

            case 30:
                return PaMVm(parent, -1);

            case 31:
                return PaRVm(parent, 1);

            case 32:
                return PaRVm(parent, -1);

//---------------------------------------------------------------------------
            case 61:
                return PaResizeD(parent, 1);

            case 62:
                return PaResizeH(parent, 1);

            case 63:
                return PaResizeV(parent, 1);

            case 64:
                return PaResizeD(parent, -1);

            case 65:
                return PaResizeH(parent, -1);

            case 66:
                return PaResizeV(parent, -1);

            default:
                return false;
        }
    }
    /**
     * Groups each set of nine by consecutive triples: 1–3, 4–6 and 7–9 reach PaTVa, PaMVa and
     * PaBVa, and the other sets pass xyRegion 2 or 3, so 14 ends in PaMVa(parent, 2). Move and
     * resize codes return false here.
     */
    public boolean ProcessVerticalAction(int iAction, BaseView parent, MotionEvent motionEvent) {
        switch(iAction) {
            case 1:
            case 2:
            case 3:
                return PaTVa(parent, 1);

            case 4:
            case 5:
            case 6:
                return PaMVa(parent, 1);

            case 7:
            case 8:
            case 9:
                return PaBVa(parent, 1);

//---------------------------------------------------------------------------

            case 11:
            case 12:
            case 13:
                return PaTVa(parent, 2);

            case 14:
            case 15:
            case 16:
                return PaMVa(parent, 2);

            case 17:
            case 18:
            case 19:
                return PaBVa(parent, 2);

 //---------------------------------------------------------------------------

            case 41:
            case 42:
            case 43:
                return PaTVa(parent, 3);

            case 44:
            case 45:
            case 46:
                return PaMVa(parent, 3);

            case 47:
            case 48:
            case 49:
                return PaBVa(parent, 3);

//---------------------------------------------------------------------------

            default:
                return false;
        }
    }

    /**
     * Groups the same codes by their place within a triple instead, so 1, 4 and 7 share PaLHa. If
     * 1–9 is read as a 3×3 grid filled row by row, this pass handles columns where the vertical
     * pass handles rows, and code 8 reaches PaBVa there and PaMHa here.
     */
    public boolean ProcessHorizontalAction(int iAction, BaseView parent, MotionEvent motionEvent) {
        switch(iAction) {
            case 1:
            case 4:
            case 7:
                return PaLHa(parent, 1);

            case 2:
            case 5:
            case 8:
                return PaMHa(parent, 1);

            case 3:
            case 6:
            case 9:
                return PaRHa(parent, 1);

//---------------------------------------------------------------------------

            case 11:
            case 14:
            case 17:
                return PaLHa(parent, 2);

            case 12:
            case 15:
            case 18:
                return PaMHa(parent, 2);

            case 13:
            case 16:
            case 19:
                return PaRHa(parent, 2);

//---------------------------------------------------------------------------

            case 41:
            case 44:
            case 47:
                return PaLHa(parent, 3);

            case 42:
            case 45:
            case 48:
                return PaMHa(parent, 3);

            case 43:
            case 46:
            case 49:
                return PaRHa(parent, 3);

//---------------------------------------------------------------------------
            default:
                return false;
        }
    }

    /**
     * Ignores position altogether. Each code of a nine-code set calls PaALLa with that set's
     * xyRegion. Codes 21–26 collapse into PaHm and codes 27–32 into PaVm, each keeping its pair's
     * sign, and 61–66 go to PaResizeA.
     */
    public boolean ProcessGrossAction(int iAction, BaseView parent, MotionEvent motionEvent) {
        switch(iAction) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                return PaALLa(parent, 1);

 //---------------------------------------------------------------------------

            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
                return PaALLa(parent, 2);
//---------------------------------------------------------------------------

            case 21:
            case 23:
            case 25:
                return PaHm(parent, 1);

            case 22:
            case 24:
            case 26:
                return PaHm(parent, -1);

            case 27:
            case 29:
            case 31:
                return PaVm(parent, 1);

            case 28:
            case 30:
            case 32:
                return PaVm(parent, -1);

//---------------------------------------------------------------------------


            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
                return PaALLa(parent, 3);

//---------------------------------------------------------------------------
            case 61:
            case 62:
            case 63:
                return PaResizeA(parent, 1);

            case 64:
            case 65:
            case 66:
                return PaResizeA(parent, -1);

            default:
                return false;
        }
    }

    /**
     * Last step of the chain; it receives every code that no earlier dispatcher returned true for,
     * including codes that no switch here matches.
     */
    public boolean ProcessAll(int iAction, BaseView parent, MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean ProcessAction(int iAction, BaseView parent, MotionEvent motionEvent) {
        activeEvent = motionEvent;

        // The first true ends the chain, so an override for a specific code shadows the broader
        // hooks that code would otherwise reach.
        if(ProcessDetailedAction(iAction, parent, motionEvent))
            return true;
        if(ProcessVerticalAction(iAction, parent, motionEvent))
            return true;
        if(ProcessHorizontalAction(iAction, parent, motionEvent))
            return true;
        if(ProcessGrossAction(iAction, parent, motionEvent))
            return true;
        if(ProcessAll(iAction, parent, motionEvent))
            return true;
        return false;
    }

    /**
     * Runs the full chain without a touch; activeEvent becomes null, so hooks that read it must
     * allow for that.
     */
    public boolean PushAction(int iAction, BaseView parent) {
        return ProcessAction(iAction, parent, null);
    }

    /**
     * Hooks for single grid codes, where xyRegion names the nine-code set the code came from.
     * Returning false, as the defaults do, passes the code on to broader hooks.
     */
    public boolean PaTLa(BaseView parent, int xyRegion) {
        return false;
    }

    public boolean PaTMa(BaseView parent, int xyRegion) {
        return false;
    }

    public boolean PaTRa(BaseView parent, int xyRegion) {
        return false;
    }

    public boolean PaMLa(BaseView parent, int xyRegion) {
        return false;
    }

    public boolean PaMMa(BaseView parent, int xyRegion) {
        return false;
    }

    public boolean PaMRa(BaseView parent, int xyRegion) {
        return false;
    }

    public boolean PaBLa(BaseView parent, int xyRegion) {
        return false;
    }

    public boolean PaBMa(BaseView parent, int xyRegion) {
        return false;
    }

    public boolean PaBRa(BaseView parent, int xyRegion) {
        return false;
    }

    /**
     * Required by ActionInterface and left empty; nothing in this class's dispatch calls it.
     */
    @Override
    public void Touched(boolean bTouch) {

    }

    /**
     * Each of these is shared by three consecutive codes of a set, e.g. 4, 5 and 6 all reach
     * PaMVa.
     */
    public boolean PaTVa(BaseView parent, int xyRegion) {
        return false;
    }

    public boolean PaMVa(BaseView parent, int xyRegion) {
        return false;
    }

    public boolean PaBVa(BaseView parent, int xyRegion) {
        return false;
    }

    /**
     * Each of these is shared by codes three apart, e.g. 3, 6 and 9 all reach PaRHa.
     */
    public boolean PaLHa(BaseView parent, int xyRegion) {
        return false;
    }

    public boolean PaMHa(BaseView parent, int xyRegion) {
        return false;
    }

    public boolean PaRHa(BaseView parent, int xyRegion) {
        return false;
    }

    /**
     * Gets any of the 27 grid codes that no narrower hook claimed; only xyRegion tells the sets
     * apart.
     */
    public boolean PaALLa(BaseView parent, int xyRegion) {
        return false;
    }

    /**
     * For the move hooks the direction parameter is +1 or -1, not a set number.
     */
    public boolean PaTHm(BaseView parent, int direction) {
        return false;
    }

    public boolean PaMHm(BaseView parent, int direction) {
        return false;
    }

    public boolean PaBHm(BaseView parent, int direction) {
        return false;
    }

    /**
     * Reached by codes 21–26 once the matching specific move hook has declined, so 21, 23 and 25
     * arrive here as +1.
     */
    public boolean PaHm(BaseView parent, int direction) {
        return false;
    }

    public boolean PaLVm(BaseView parent, int direction) {
        return false;
    }

    public boolean PaMVm(BaseView parent, int direction) {
        return false;
    }

    public boolean PaRVm(BaseView parent, int direction) {
        return false;
    }

    /**
     * Reached by codes 27–32 after PaLVm, PaMVm or PaRVm has declined, so 28, 30 and 32 arrive as
     * −1.
     */
    public boolean PaVm(BaseView parent, int direction) {
        return false;
    }

    /**
     * The three specific resize hooks each get +1 from one of 61–63 and −1 from one of 64–66.
     */
    public boolean PaResizeD(BaseView parent, int increaseDecrease) {
        return false;
    }
    public boolean PaResizeH(BaseView parent, int increaseDecrease) {
        return false;
    }
    public boolean PaResizeV(BaseView parent, int increaseDecrease) {
        return false;
    }

    /**
     * Gets any resize code that the specific hook declined, keeping its sign.
     */
    public boolean PaResizeA(BaseView parent, int increaseDecrease) {
        return false;
    }

}
