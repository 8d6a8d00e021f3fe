/*
 * Draws a MapScaleBarImpl on this view's own canvas. As a mapsforge Observer, it asks for a redraw
 * on every model change it is told about.
 */
package com.bravozo.Maps.scalebar;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.model.common.Observer;

/**
 * Shows the map's scale bar outside the rotating map: redrawn whenever the observed model changes.
 */
public class MapScaleBarView extends View implements Observer {

    private MapScaleBarImpl mapScaleBar;

    public MapScaleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMapScaleBar(MapScaleBarImpl mapScaleBar) {
        this.mapScaleBar = mapScaleBar;
    }

    @Override
    public void onChange() {
        // postInvalidate can be called from any thread, and onDraw then runs on the UI thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until setMapScaleBar has given a scale bar. Each draw wraps the canvas
        // in a new mapsforge graphic context.
        if (mapScaleBar != null)
            mapScaleBar.draw(AndroidGraphicFactory.createGraphicContext(canvas));
    }
}
