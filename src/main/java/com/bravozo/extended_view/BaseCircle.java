/*
 * Follows a finger moving around a circular area of a parent view and turns the rotation into
 * whole steps of a counter. Radius, centre and step count are set from the parent's width and
 * height at the time of the call. Each touch event then goes to ProcessSwipe, which drops points
 * outside a ring, updates the angle and the accumulated rotation, and emits one counter change per
 * step. Each step clamps or wraps the counter, calls OnChangeValue, and reports action 71 or 72 to
 * the parent, codes that BaseActionHandler's switches do not match.
 */
package com.bravozo.extended_view;

import android.view.MotionEvent;

public class BaseCircle {
    //circle size
    public double fRadius;
    //circle center
    public int cxCenter;
    public int cyCenter;
    //angle in rad
    public double stepAngle;
    public int iSteps;
    //angle in rad
    public double zeroAngle;
    //min/max results
    public int minPos;
    public int maxPos;
    /**
     * When true, moving past a limit jumps to the opposite limit instead of stopping there.
     */
    boolean bRotateMinMax;

    //current result in steps
    public int currentResult;

    private BaseView parent;

    /**
     * Last two touch angles in radians, in [0, 2π), measured clockwise from straight up.
     */
    private double oldAngle;
    private double newAngle;
    /**
     * Rotation not yet turned into steps, with clockwise positive; it survives leaving the ring
     * and is cleared only by SetDefault.
     */
    private double deltaAngle;
    private float rX;
    private float rY;

    //оказывается в круге или нет
    boolean bInCircle;

    /**
     * The radius stays 0 here, which keeps ProcessSwipe inert until SetRadius or SetCircle sets
     * one.
     */
    BaseCircle(BaseView view) {
        parent = view;
        SetDefault(Math.PI);
        currentResult = 0;
        SetMinMax(Integer.MIN_VALUE, Integer.MAX_VALUE, false);
    }

    public void SetMinMax(int min, int max, boolean bRotate) {
        minPos = min;
        maxPos = max;
        bRotateMinMax = bRotate;
    }

    /**
     * Resets the angle baseline and drops leftover rotation; currentResult is untouched.
     */
    public void SetDefault(double angle){
        zeroAngle = angle;
        oldAngle = angle;
        newAngle = angle;
        deltaAngle = 0;
        bInCircle = false;
    }

    //negative codes select a fraction of the smaller view side, other values are taken as is
    public void SetRadius(int r) {
        // Reads the parent size now, so call it again after a resize. The arithmetic is integer
        // before it is stored: a 300×201 view gives 201/2 = 100, then 95 for −12, and 201/4 = 50,
        // then 47 for −22.
        int fWidth = parent.width;
        int fHeight = parent.height;
        switch (r) {
            case -11:
                fRadius = Math.min(fWidth, fHeight) / 2;
                break;

            case -12:
                fRadius = Math.min(fWidth, fHeight) / 2 * 95 / 100;
                break;

            case -13:
                fRadius = Math.min(fWidth, fHeight) / 2 * 90 / 100;
                break;

            case -14:
                fRadius = Math.min(fWidth, fHeight) / 2 * 80 / 100;
                break;

            case -21:
                fRadius = Math.min(fWidth, fHeight) / 4;
                break;

            case -22:
                fRadius = Math.min(fWidth, fHeight) / 4 * 95 / 100;
                break;

            case -23:
                fRadius = Math.min(fWidth, fHeight) / 4 * 90 / 100;
                break;

            case -24:
                fRadius = Math.min(fWidth, fHeight) / 4 * 80 / 100;
                break;

            case -31:
                fRadius = Math.min(fWidth, fHeight) / 6;
                break;

            case -32:
                fRadius = Math.min(fWidth, fHeight) / 6 * 95 / 100;
                break;

            case -33:
                fRadius = Math.min(fWidth, fHeight) / 6 * 90 / 100;
                break;

            case -34:
                fRadius = Math.min(fWidth, fHeight) / 6 * 80 / 100;
                break;
            default:
                // Unlisted values, negatives included, are used as given; a negative radius leaves
                // IsInCircle rejecting every point.
                fRadius = r;
                break;
        }
    }

    /**
     * Negative codes pick a fraction of the width (−13 is 1/6, −12 is 1/4, −22 is 3/4, −33 is 5/6,
     * and −23 is 3/6, the same as 0). Other values are pixel positions, so x = 0 itself cannot be
     * set.
     */
    public void SetXCenter(int x) {
        int fWidth = parent.width;
        switch (x) {
            case 0:
                cxCenter = fWidth/2;
                break;

            case -33:
                cxCenter = fWidth * 5 / 6;
                break;

            case -13:
                cxCenter = fWidth / 6;
                break;

            case -12:
                cxCenter = fWidth / 4;
                break;
            case -22:
                cxCenter = fWidth * 3 / 4;
                break;
            case -23:
                cxCenter = fWidth * 3 / 6;
                break;
            default:
                cxCenter = x;
                break;
        }
    }

    public void SetYCenter(int y) {
        int fHeight = parent.height;

        switch (y) {
            case 0:
                cyCenter = fHeight/2;
                break;
            case -33:
                cyCenter = fHeight * 5 / 6;
                break;
            case -13:
                cyCenter = fHeight / 6;
                break;
            case -12:
                cyCenter = fHeight / 4;
                break;
            case -22:
                cyCenter = fHeight * 3 / 4;
                break;
            case -23:
                cyCenter = fHeight * 3 / 6;
                break;
            default:
                cyCenter = y;
                break;
        }
    }

    /**
     * A zero or negative input falls back to 60 steps of π/30 each.
     */
    public void SetSteps(int steps) {
        if(steps > 0) {
            stepAngle = Math.PI * 2 / steps;
            iSteps = steps;
        } else {
            stepAngle = Math.PI / 30;
            iSteps = 2 * 30;
        }
    }

    void SetCircle(int r, int x, int y, int steps) {
        SetRadius(r);
        SetXCenter(x);
        SetYCenter(y);
        SetSteps(steps);
    }

    /**
     * Wraps the change into [−π, π] so that passing straight up is not read as nearly a full turn:
     * going from 6.1 to 0.2 rad gives −5.9, plus 2π ≈ 0.38 rad clockwise.
     */
    private double GetDigAngle(){
        double digAngle = newAngle - oldAngle;

        if(digAngle > Math.PI){
            digAngle = digAngle - 2 * Math.PI;
        }else if(digAngle < -Math.PI){
            digAngle = digAngle + 2 * Math.PI;
        }
        return digAngle;
    }

    private boolean IsInCircle(MotionEvent event) {
        double math_offset = 0.2;

        if(fRadius == 0)
            return false;

        double dx = event.getX() - cxCenter;
        double dy = cyCenter - event.getY();
        double dist2Center = Math.sqrt(dx * dx + dy * dy);

        // Accepts only points strictly between 0.2 and 1.4 radii from the centre, e.g. 20 < d <
        // 140 for radius 100. Near the centre a small move swings the angle widely.
        if(dist2Center >= (fRadius * 1.4) || dist2Center <= (fRadius * (0 + math_offset)))
            return false;

        return true;
    }

    private void CalcRadius(){
        //calculate new angle
        double x = rX - cxCenter;
        double y = cyCenter - rY;

        //remember old angle
        oldAngle = newAngle;
        // The arguments are in (x, y) order with y pointing up, so the angle is measured from
        // straight up and grows clockwise on screen.
        newAngle = Math.atan2(x, y);
        if(newAngle < 0) {
            newAngle += Math.PI * 2;
        }

        // The first point after entering only sets the baseline, so touching down at any angle
        // adds no rotation.
        if(!bInCircle) {
            bInCircle = true;
        }else{
            //add delta to update delta angle
            deltaAngle += GetDigAngle();
        }
    }

    /**
     * With limits 0..9 and wrapping on, 9 + 1 becomes 0 and OnChangeValue(9, 0) is called. Without
     * wrapping the value stays 9, and OnChangeValue(9, 9) is still called.
     */
    private void ModifyCurrentResult(int modify) {
        int old_result = currentResult;

        // OnChangeValue is called after the bounds are applied, so it sees the value that is
        // stored: clamped, or wrapped to the opposite bound.
        currentResult += modify;

        if(currentResult < minPos) {
            if(bRotateMinMax)
                currentResult = maxPos;
            else
                currentResult = minPos;
        }else if(currentResult > maxPos) {
            if(bRotateMinMax)
                currentResult = minPos;
            else
                currentResult = maxPos;
        }
        OnChangeValue(old_result, currentResult);
    }

                                        //событие от мыши
    void ProcessSwipe(MotionEvent event) {

        if(fRadius == 0)
            return;

        if(!IsInCircle(event)){
            // Clearing this makes re-entry start a new baseline; deltaAngle keeps its remainder.
            bInCircle = false;
            return;
        }
        //calculate new angle
        rX = event.getX();
        rY = event.getY();

        CalcRadius();

        boolean bMove;
        // Drains whole steps, rounding to the nearest. With 6° steps and 14° accumulated, the
        // first step leaves 8° and the second leaves 2°, so one event gives two increments and two
        // 71 actions.
        do {
            bMove = false;
            //if a value of an angle above a certain sf angle
            if(deltaAngle > stepAngle / 2.0) {
                //угол уменьшаем на один шаг
                deltaAngle -= stepAngle;
                //counter are increased (turn mark down 1 position)

                ModifyCurrentResult(1);

                parent.ProcessAction(71, event);

                bMove = true;
            }else if(deltaAngle < -stepAngle  / 2.0) {
                deltaAngle += stepAngle;
                //counter are reduced (turn mark back 1 position)

                ModifyCurrentResult(-1);

                parent.ProcessAction(72, event);

                bMove = true;
            }
        } while (bMove);
    }

    /**
     * Empty hook, called once per step with the value before and after limits are applied.
     */
    public void OnChangeValue(int oldVal, int newVal) {

    }
}
