/*
 * Turns the integer gesture codes sent by its parent BaseView into calls on overridable hook
 * methods; every hook here returns false, so a subclass decides which gestures it takes. The
 * constructor installs this object as the view's action interface, and from then on the view calls
 * ProcessAction with a code built from the touched cell and the gesture kind. ProcessAction offers
 * each code to four routers in turn, from the one-cell mapping to the any-cell mapping, and stops
 * at the first hook that returns true. It also draws a timed grid of the cells and ties a
 * broadcast receiver to onCreate and onDestroy, which must be called in pairs.
 */
package com.bravozo.extended_view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Toast;

public abstract class BaseDrawViewAction extends BaseDrawView implements ActionInterface {
    /**
     * Time in milliseconds, on the System.currentTimeMillis clock, up to which DrawAll shows the
     * cell grid; 0 keeps it hidden.
     */
    public long navStart;
    /**
     * Event of the code being routed, kept so hooks, which receive only the view and an integer,
     * can read its coordinates; null when the code came through PushAction.
     */
    public MotionEvent activeEvent;

    public BaseDrawViewAction(BaseView parent) {
        super(parent);
        // From here on the view sends every gesture code to this object, replacing any interface
        // set on it earlier.
        parent.setActionInterface(this);
    }

    public void SetShowNav(boolean show) {
        // Showing puts the deadline 5000 ms ahead; hiding uses 0, which is always in the past, so
        // the next draw skips the grid.
        if (show)
            navStart = System.currentTimeMillis() + 5000;
        else
            navStart = 0;

        // The grid test runs only inside DrawAll, so without this redraw the change would wait for
        // some other redraw.
        invalidate();
    }

    /**
     * Until navStart the grid of the gesture cells (columns and rows of thirds) is drawn over the
     * view.
     */
    @Override
    public void DrawAll(Canvas canvas) {
        super.DrawAll(canvas);
        // The deadline is checked only while drawing, so the grid goes away on the first redraw
        // after it passes.
        if (System.currentTimeMillis() > navStart) return;
        parent.paint.setColor(0x80FFFFFF);
        parent.paint.setStrokeWidth(2);
        for (int i = 1; i < 3; i++) {
            // Lines are placed at thirds by integer division, e.g. width 1080 gives x = 360 and
            // 720, and are skipped only for an axis with a single band.
            if (parent.baseCols > 1) canvas.drawLine(parent.width * i / 3, 0, parent.width * i / 3, parent.height, parent.paint);
            if (parent.baseRows > 1) canvas.drawLine(0, parent.height * i / 3, parent.width, parent.height * i / 3, parent.paint);
        }
    }

    public void CalledOnMeasure() {
    }

    public void SetParent(Object obj) {
    }

    /**
     * One receiver per instance; onDestroy unregisters it, so onDestroy without a prior onCreate
     * throws IllegalArgumentException.
     */
    protected StatusReceiver statusReceiver = new StatusReceiver();

    class StatusReceiver extends BroadcastReceiver {
        // Called when the BroadcastReceiver gets an Intent it's registered
        // to receive
        public void onReceive(Context context, Intent intent) {
            ProcessBroadcast(intent);
        }
    }

    /**
     * Override point for intents carrying the action registered in onCreate; the base ignores
     * them.
     */
    public void ProcessBroadcast(Intent intent) {

    }

    public void onCreate() {
        // AfterConnect runs only once the receiver is in place.
        parent.getContext().registerReceiver(statusReceiver, new IntentFilter("com.bravozo.extended_view.BaseDrawOnView"));
        AfterConnect();
    }

    public void onDestroy() {
        // Unregister the BroadcastReceiver when the app is destroyed.
        parent.getContext().unregisterReceiver(statusReceiver);
        // BeforeDisconnect runs after the receiver has been unregistered.
        BeforeDisconnect();
    }

    public void onPause() {
        SetStatus(false);
    }

    public void onResume() {
        SetStatus(true);
    }

    /**
     * Maps each code to one cell hook; the cell is the last digit 1 to 9, counted row by row from
     * the first band, and the second argument is the gesture kind: codes 1 to 9 (single tap) pass
     * 1, 11 to 19 (long press) pass 2, 41 to 49 (double tap) pass 3, so code 15 calls
     * PaMMa(parent, 2). Swipe codes pass a direction of 1 or -1, 61 to 66 are the pinch codes from
     * BaseView.ProcessZoom, and 71 and 72 go to PaRotateC.
     */
    public boolean ProcessDetailedAction(int axId, BaseView parent, MotionEvent event) {
        switch (axId) {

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

            case 21:
                // Codes 21 to 26 are horizontal swipe steps started in band rows 0, 1 and 2; the
                // odd code of each pair passes 1 and the even one -1.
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

            // Codes 27 to 32 are vertical swipe steps grouped by band column, paired the same way.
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


            // 61 to 63 are pinch growth along the diagonal, horizontally and vertically; 64 to 66
            // are the matching shrinks, passed as -1.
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

            case 71:
                return PaRotateC(parent, 1);
            case 72:
                return PaRotateC(parent, -1);

            default:
                return false;
        }
    }

    /**
     * Fallback for taps a cell hook declined: the three cells of a band row share one hook, with
     * the gesture kind as argument, so code 45 becomes PaMVa(parent, 3); swipe and pinch codes
     * return false here.
     */
    public boolean ProcessVerticalAction(int axId, BaseView parent, MotionEvent event) {
        switch (axId) {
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
            default:
                return false;
        }
    }

    /**
     * Same fallback grouped by band column: cells 1, 4 and 7 share one hook, so code 17 becomes
     * PaLHa(parent, 2).
     */
    public boolean ProcessHorizontalAction(int axId, BaseView parent, MotionEvent event) {
        switch (axId) {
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
            default:
                return false;
        }

    }

    /**
     * Broadest fallback: taps in any cell reach PaALLa with their gesture kind, horizontal swipe
     * steps in any row reach PaHm and vertical ones PaVm with their direction, and every pinch
     * code reaches PaResizeA with 1 for growth or -1 for shrink; 71 and 72 are not handled here.
     */
    public boolean ProcessGrossAction(int axId, BaseView parent, MotionEvent event) {
        switch (axId) {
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
     * Last stop of the chain; the base accepts nothing.
     */
    public boolean ProcessAll(int axId, BaseView parent, MotionEvent event) {
        return false;
    }

    /**
     * activeEvent is set before any hook runs; the first router whose hook returns true ends the
     * search, so for one code a cell hook that returns true hides any broader hook a subclass
     * overrides.
     */
    public boolean ProcessAction(int axId, BaseView parent, MotionEvent event) {
        activeEvent = event;
        if (ProcessDetailedAction(axId, parent, event))
            return true;
        if (ProcessVerticalAction(axId, parent, event))
            return true;
        if (ProcessHorizontalAction(axId, parent, event))
            return true;
        if (ProcessGrossAction(axId, parent, event))
            return true;
        return ProcessAll(axId, parent, event);
    }

    /**
     * Runs a code through the same chain with no touch, leaving activeEvent null, so hooks
     * reachable this way must allow a null event.
     */
    public boolean PushAction(int axId, BaseView parent) {
        return ProcessAction(axId, parent, null);
    }

    /**
     * Receives the gesture kind of a tap anywhere on the view: 1 single tap, 2 long press, 3
     * double tap.
     */
    public boolean PaALLa(BaseView parent, int iId) {
        return false;
    }

    public boolean PaHm(BaseView parent, int diff) {
        return false;
    }


    /**
     * Cell hooks receive the gesture kind as stoId and return true to stop the chain.
     */
    public boolean PaTLa(BaseView parent, int stoId) {
        return false;
    }

    public boolean PaTMa(BaseView parent, int stoId) {
        return false;
    }

    public boolean PaTRa(BaseView parent, int stoId) {
        return false;
    }


    public boolean PaMLa(BaseView parent, int stoId) {
        return false;
    }

    public boolean PaMMa(BaseView parent, int stoId) {
        return false;
    }

    public boolean PaMRa(BaseView parent, int stoId) {
        return false;
    }


    public boolean PaBLa(BaseView parent, int stoId) {
        return false;
    }

    public boolean PaBMa(BaseView parent, int stoId) {
        return false;
    }

    public boolean PaBRa(BaseView parent, int stoId) {
        return false;
    }


    /**
     * Swipe hooks receive 1 or -1 per step; a long swipe calls them once for each step crossed.
     */
    public boolean PaTHm(BaseView parent, int iDiff) {
        return false;
    }

    public boolean PaLVm(BaseView parent, int iDiff) {
        return false;
    }


    public boolean PaMHm(BaseView parent, int iDiff) {
        return false;
    }

    public boolean PaMVm(BaseView parent, int iDiff) {
        return false;
    }


    public boolean PaBHm(BaseView parent, int iDiff) {
        return false;
    }

    public boolean PaRVm(BaseView parent, int iDiff) {
        return false;
    }



    /**
     * Band hooks receive the gesture kind as iInd.
     */
    public boolean PaTVa(BaseView parent, int iInd) {
        return false;
    }

    public boolean PaMVa(BaseView parent, int iInd) {
        return false;
    }

    public boolean PaBVa(BaseView parent, int iInd) {
        return false;
    }


    public boolean PaLHa(BaseView parent, int iInd) {
        return false;
    }

    public boolean PaMHa(BaseView parent, int iInd) {
        return false;
    }

    public boolean PaRHa(BaseView parent, int iInd) {
        return false;
    }

    public boolean PaVm(BaseView parent, int iMove) {
        return false;
    }


    public void AfterConnect() {
    }

    public void BeforeDisconnect() {
    }

    /**
     * A long toast on the view's context; an exception, such as the one makeText throws on a
     * thread without a Looper, is logged under the tag "Err" instead of propagating.
     */
    public void ToastIt(String TextIt) {
        try {
            Toast.makeText(this.parent.getContext(), TextIt, Toast.LENGTH_LONG).show();
        } catch (Exception ex1) {
            Log.e("Err",ex1.toString());
        }
    }

    public void ProcessComFromClock(Bundle bundle) {
    }

    /**
     * Receives 1 for any pinch growth and -1 for any shrink, whatever its axis.
     */
    public boolean PaResizeA(BaseView parent, int iDiff) {
        return false;
    }

    public boolean PaResizeD(BaseView parent, int iDiff) {
        return false;
    }

    public boolean PaResizeH(BaseView parent, int iDiff) {
        return false;
    }

    public boolean PaResizeV(BaseView parent, int iDiff) {
        return false;
    }

    /**
     * Reached through codes 71 and 72 in ProcessDetailedAction only.
     */
    public boolean PaRotateC(BaseView parent, int iDiff) {
        return false;
    }

    /**
     * BaseView calls this with true on a single-pointer down and false on a single-pointer up,
     * before and regardless of its pinch mode.
     */
    public void Touched(boolean isTouched) {
    }

}
