package com.bravozo.extended_view;

import android.view.MotionEvent;

/**
 * What BaseView hands its gesture codes and touch state to.
 */
public interface ActionInterface {
    boolean ProcessAction(int iAction, BaseView parent, MotionEvent motionEvent);

    void Touched(boolean bTouch);
}
