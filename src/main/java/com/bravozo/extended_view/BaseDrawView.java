/*
 * Ties BaseDraw to the DrawOnView callbacks: constructing one registers it on the view, and each
 * DrawAll binds the canvas and resets the paint before calling Draw.
 */
package com.bravozo.extended_view;

import android.graphics.Canvas;

abstract public class BaseDrawView extends BaseDraw implements DrawOnView {

    public BaseDrawView(BaseView pr) {
        super(pr);
        pr.drawOnView = this;
    }

    @Override
    public void SetStatus(boolean on) {
        parent.status = on;
    }

    @Override
    public void invalidate() {
        parent.invalidate();
    }

    @Override
    public void DrawAll(Canvas canvas) {
        SetAll(canvas);
        Draw();
    }
}
