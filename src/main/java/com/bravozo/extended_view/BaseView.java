/*
 * A custom View that turns touches into integer gesture codes for an ActionInterface and hands
 * drawing to a DrawOnView. A GestureDetector supplies taps, long presses, double taps and scrolls,
 * each coded by the cell of a grid of up to three band rows and columns, found from the size
 * stored in onMeasure. Two-finger pinches skip the detector: while mode is 2 they go to
 * ProcessZoom, which turns span changes into resize codes. Swipe and pinch step sizes are derived
 * from the display's pixel size in Init and can be changed with the SetSensitivity methods.
 */
package com.bravozo.extended_view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class BaseView extends View {

    /**
     * Reference to this view, passed as the parent with every code sent out.
     */
    public BaseView me;

    public int width=0;
    public int height=0;
    public int wCenter = 0;
    public int hCenter = 0;

    public Paint paint = new Paint();
    public Canvas canvas = null;
    public float Xcm;
    public float Ycm;
    float DPI;
    public float spDensity;
    DisplayMetrics metrics;
    /**
     * 2 when the average DPI is above 200, otherwise left at 0.
     */
    public int SizeOfDot;



    public BaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Init();
    }

    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init();
    }

    public BaseView(Context context) {
        super(context);
        Init();
    }

    GestureDetector gestureDetector;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BaseView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        Init();
    }
    public BaseCircle baseCircle;

    public void Init() {
        // The listener is an inner class, so its callbacks read this view's band counts, size and
        // steps directly.
        gestureDetector = new GestureDetector(this.getContext(), new GestureListener());
        me = this;
        metrics = this.getContext().getResources().getDisplayMetrics();
        spDensity = metrics.scaledDensity;
        // One-axis pinch step: a tenth of the longer screen side, e.g. 240 px on a 1080 by 2400
        // screen.
        hvStep = Math.max(metrics.widthPixels, metrics.heightPixels) / 10.0f;
	    // Diagonal pinch step: a tenth of the screen diagonal, about 263 px on 1080 by 2400.
	    dStep = (float) (Math.sqrt(metrics.widthPixels  * metrics.widthPixels + metrics.heightPixels*metrics.heightPixels)/10);
        // Default swipe step is a 25th of each screen side: on 1080 by 2400, 43 px across (integer
        // division truncates 43.2) and 96 px down.
        SetSensitivity(25);
        // Pixels per centimetre, from dots per inch divided by 2.54.
        Xcm = metrics.xdpi/2.54f;
        Ycm = metrics.ydpi/2.54f;
        DPI = (metrics.xdpi + metrics.ydpi)/2;

        if (DPI > 200)
            SizeOfDot = 2;
        baseCircle = new BaseCircle(this);

    }

    public void SetCircle(int r, int x, int y, int steps)
    {
        baseCircle.SetCircle(r, x, y, steps);
    }

    /**
     * GetBand and GetPos expect 1, 2 or 3 bands per axis.
     */
    public void SetBands(int rows, int cols) {
        baseCols = cols;
        baseRows = rows;
    }

    /**
     * Larger values give smaller steps and more codes per swipe; 0 throws ArithmeticException from
     * the integer division.
     */
    public void SetSensitivity(int xyValue) {
        XStep = metrics.widthPixels / xyValue;
        YStep = metrics.heightPixels / xyValue;
    }

    public void SetSensitivityXY(int xyValue) {
        float v = (float) metrics.widthPixels  / (float) metrics.heightPixels;
        XStep = metrics.widthPixels / xyValue;
        // Scales YStep by width over height, so on a portrait screen both steps come out about
        // equal in pixels: 2400 / 25 = 96, times 0.45 gives 43.2 against XStep 43.
        YStep = metrics.heightPixels / xyValue * v;
    }

    public void SetSensitivityX(int xValue) {
        XStep = metrics.widthPixels / xValue;
    }

    public void SetSensitivityY(int yValue) {
        YStep = metrics.heightPixels / yValue;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Stores the sizes from the measure specs the parent passed in.
        this.width = MeasureSpec.getSize(widthMeasureSpec);
        this.height = MeasureSpec.getSize(heightMeasureSpec);
        this.hCenter = (this.height / 2);
        this.wCenter = (this.width / 2);

        if (drawOnView != null)
            drawOnView.CalledOnMeasure();
    }

    public DrawOnView drawOnView=null;

    /**
     * Base pinch spans: set when the second finger lands and moved by ProcessZoom only after it
     * fires a code.
     */
    float oldDistH=0, oldDistV=0;
    /**
     * 0 for normal gestures, 2 while pinching, 3 after a pinch until the end of the following
     * touch.
     */
    int mode = 0;
    float hvStep = 1;
    float dStep = 1;
	float XStep = 30, YStep = 45;

    /**
     * Needs two pointers; it is reached only from ProcessZoom, which runs only when two are down.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    private float spacing() {
        return (float) Math.sqrt(oldDistH * oldDistH + oldDistV * oldDistV);
    }

    void ProcessZoom(MotionEvent event) {
        int iVal = 0;
        float newH = Math.abs(event.getX(0)-event.getX(1));
        float newV = Math.abs(event.getY(0)-event.getY(1));

        // Growth of the pinch diagonal since the base spans were stored.
        float newD = spacing(event) - spacing();
        float dH = newH - oldDistH;
        float dV = newV - oldDistV;

        // One axis must outweigh the other by a factor of ActionConst.sqrt3, else the change
        // counts as diagonal; one code fires per whole step, so dH of 500 with hvStep 240 fires 62
        // twice.
        if (Math.abs(dH) > ActionConst.sqrt3*Math.abs(dV)) {
            while(dH > hvStep) {
                iVal = 1;
                dH -= hvStep;
                ProcessAction(62, event);
            }

            while(dH < -hvStep) {
                iVal = 1;
                dH += hvStep;
                ProcessAction(65, event);
            }

		} else
        if (Math.abs(dV) > ActionConst.sqrt3*Math.abs(dH)) {
            while(dV > hvStep) {
                iVal = 1;
                dV -= hvStep;
                ProcessAction(63, event);
            }

            while(dV < -hvStep) {
                iVal = 1;
                dV += hvStep;
                ProcessAction(66, event);
            }
        } else {
            while(newD > dStep) {
                iVal = 1;
                newD -= dStep;
                ProcessAction(61, event);
            }
            while(newD < -dStep) {
                iVal = 1;
                newD += dStep;
                ProcessAction(64, event);
            }
        }

        // Bases move only after a code fired, so a slow pinch builds up over several moves until
        // it crosses a step; when they move, the part below one step (20 px in the example) is
        // dropped.
        if (iVal != 0) {
            oldDistH = newH;
            oldDistV = newV;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event == null)
            return true;

        int iPointers = event.getPointerCount();

        int iAction = event.getAction();
        switch (iAction & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_POINTER_DOWN:
                // A third finger does not reset the bases, because mode is already 2.
                if (iPointers == 2 && mode != 2) {
                    // The detector cancels its pending long press and taps on this event.
                    gestureDetector.onTouchEvent(event);
                    mode = 2;

                    oldDistH = Math.abs(event.getX(0)-event.getX(1));
                    oldDistV = Math.abs(event.getY(0)-event.getY(1));
                }
                break;

            case MotionEvent.ACTION_DOWN:
                // Touch state is reported on down and up whatever the mode.
                baseCircle.bInCircle = false;
                if (iPointers == 1)
                    ProcessTouch(true);
                break;
            case MotionEvent.ACTION_UP:
                baseCircle.bInCircle = false;
                if (iPointers == 1)
                    ProcessTouch(false);
                // Leaving zoom mode takes two releases before gestures are handled again
                if (mode == 2) {
                    mode = 3;
                    return true;
                }
                // Mode 3 keeps the down, moves and up of the next touch away from the detector, so
                // that touch makes no gestures.
                if (mode == 3) {
                    mode = 0;
                    return true;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // While pinching, moves are taken here and never reach the detector; a move with
                // other than two pointers is dropped.
                if (mode == 2) {
                    if (iPointers == 2) {
                        ProcessZoom(event);
                    }
                    return true;
                }
                break;
            default:
                // Other actions, such as a second pointer going up or a cancel, are logged and
                // then still reach the detector in mode 0.
                Log.e("DTE", "Default: " + iAction);
                break;
        }

        if (mode == 1 || mode == 0)
        {
            gestureDetector.onTouchEvent(event);
        }

        // Always true, so the view keeps receiving the rest of every touch sequence.
        return true;


    }



    protected void onDraw(Canvas canvas) {
        if (drawOnView != null)
            drawOnView.DrawAll(canvas);
    }

    ActionInterface actionInterface;

    public void setActionInterface(ActionInterface actionInterface) {
        this.actionInterface = actionInterface;
    }

    private void ProcessTouch(boolean isTouched) {
        this.isTouched = isTouched;

        if (actionInterface != null)
            actionInterface.Touched(isTouched);
    }

    void ProcessAction(int axId, MotionEvent event) {

        if (actionInterface != null)
            actionInterface.ProcessAction(axId, me, event);
    }

    int baseRows = 3;
    int baseCols = 3;
    public boolean isTouched = false;

    /**
     * Cell number 1 to 9, counted row by row; with two bands an axis gives only 0 or 2, so a 2 by
     * 2 layout yields cells 1, 3, 7 and 9.
     */
    public int GetPos(MotionEvent event) {
        int wBand = GetBand(width, event.getX(), baseCols);
        int hBand = GetBand(height, event.getY(), baseRows);
        return wBand+1 + 3*hBand;
    }

    class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public void onLongPress(MotionEvent event) {
            // Long presses become codes 11 to 19.
            ProcessAction(10+GetPos(event), event);
        }

        @Override
        public void onShowPress(MotionEvent event) {
            // Do nothing here
        }


        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            // Single taps, confirmed once no second tap follows, become codes 1 to 9.
            ProcessAction(0+GetPos(event), event);
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            // Double taps become codes 41 to 49.
            ProcessAction(40+GetPos(event), event);

            return true;
        }

        float Xsw;
        float Ysw;
        int colPos;
        int rowPos;

        @Override
        public boolean onDown(MotionEvent event) {
			// Swipe totals restart with each new touch.
			Xsw = 0;
			Ysw = 0;
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
            boolean doCont;
            // Only the larger axis of each scroll step is added; the detector's distances are
            // previous minus current position, so a leftward move makes Xsw positive.
            if (Math.abs(distanceX) > Math.abs(distanceY))
                Xsw += distanceX;
            else
                Ysw += distanceY;

            // Bands come from the touch-down event, so a swipe belongs to the row or column where
            // it began.
            colPos = GetBand(width, event1.getX(), baseCols);
            rowPos = GetBand(height, event1.getY(), baseRows);
            baseCircle.ProcessSwipe(event2);

            // Drains both totals one step per code and keeps the remainder: Xsw of 100 with XStep
            // 43 fires twice and keeps 14.
            do {

                doCont = false;

                if (Xsw > XStep) {
                    Xsw -= XStep;
                    // Band row 0, 1 or 2 gives 21, 23 or 25 for a leftward step; the rightward
                    // code is one higher.
                    ProcessAction(20+rowPos*2+1, event2);
                    doCont = true;
                }

                if (Xsw < -XStep) {
                    Xsw += XStep;
                    ProcessAction(20+rowPos*2+2, event2);
                    doCont = true;
                }

                if (Ysw > YStep) {
                    Ysw -= YStep;
                    // Band column 0, 1 or 2 gives 27, 29 or 31 for an upward step; the downward
                    // code is one higher.
                    ProcessAction(20+colPos*2+1+6, event2);
                    doCont = true;
                }

                if (Ysw < -YStep) {
                    Ysw += YStep;
                    ProcessAction(20+colPos*2+2+6, event2);
                    doCont = true;
                }

            } while (doCont);

            return true;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // status is true only while the view is attached to a window.
        status = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        status = false;
        super.onDetachedFromWindow();
    }

    public boolean status;

    /**
     * Returns 0, 1 or 2 for the part of length that holds coord; with two parts it returns 0 or 2,
     * so codes keep the three-part numbering. Example: length 900, three parts, coord 500 gives
     * sec 300, and 500 < 600 gives 1; a coord past length gives 2.
     */
    public int GetBand(float length, float coord, int basePart) {
        float sec = length / basePart;
        if (basePart == 1)
            return 0;
        if (basePart == 2)
            if (coord < sec)
                return 0;
            else
                return 2;


        if (coord < sec)
            return 0;
        if (coord < 2*sec)
            return 1;
        return 2;
    }
}
