/*
 * Draws a mapsforge default scale bar onto a graphic context, painting the cached scale bitmap at
 * the top-left corner. Drawing is skipped while the bar is hidden or the map view has no dimension
 * yet. The bitmap is repainted only when the base class flags a redraw, and getMapScaleBitmap
 * exposes the cached image to callers.
 */
package com.bravozo.Maps.scalebar;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.graphics.GraphicContext;
import org.mapsforge.core.graphics.GraphicFactory;
import org.mapsforge.map.model.DisplayModel;
import org.mapsforge.map.model.MapViewDimension;
import org.mapsforge.map.model.MapViewPosition;
import org.mapsforge.map.scalebar.DefaultMapScaleBar;

public class MapScaleBarImpl extends DefaultMapScaleBar {

	private final MapViewDimension mapViewDimension;

	public MapScaleBarImpl(MapViewPosition mapViewPosition,
			MapViewDimension mapViewDimension,
			GraphicFactory graphicFactory, DisplayModel displayModel) {
		super(mapViewPosition, mapViewDimension, graphicFactory, displayModel);
		 this.mapViewDimension = mapViewDimension;
	}

	@Override
	public void draw(GraphicContext graphicContext) {
		if (!isVisible()) {
			return;
		}

		if (this.mapViewDimension.getDimension() == null) {
			return;
		}

		if (isRedrawNecessary()) {
			redraw(this.mapScaleCanvas);
			// Clearing the flag makes later draws reuse the cached bitmap until the base class
			// marks it stale again.
			this.redrawNeeded = false;
		}
		graphicContext.drawBitmap(this.mapScaleBitmap, 0, 0);
	}

	public Bitmap getMapScaleBitmap() {
		return mapScaleBitmap;
	}
}
