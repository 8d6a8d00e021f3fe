/*
 * Contract for drawing objects: redraw requests, drawing, status and measure notifications.
 */
package com.bravozo.extended_view;

import android.graphics.Canvas;

public interface DrawOnView {
    void invalidate();
    void Draw();
    void SetStatus(boolean bStatus);
    void DrawAll(Canvas canvas);
    void CalledOnMeasure();
}
