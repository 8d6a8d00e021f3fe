/*
 * Draws a mapsforge marker whose bitmap is turned by the public rotation field, in degrees, around
 * the bitmap's centre.
 */
package com.bravozo.Maps.mymapstools;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.graphics.Canvas;
import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.core.model.Rectangle;
import org.mapsforge.core.util.MercatorProjection;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.layer.overlay.Marker;

public class RotateMarker extends Marker {
    public float rotation = 0f;
	
    public RotateMarker(LatLong latLong, Bitmap bitmap, int horizontalOffset, int verticalOffset) {
        super(latLong, bitmap, horizontalOffset, verticalOffset);
    }

    @Override
    public void draw(BoundingBox boundingBox, byte zoomLevel, Canvas canvas, Point topLeftPoint) {
        // Returns before save, so no save is ever left without a restore.
        if (getLatLong() == null || getBitmap() == null || getBitmap().isDestroyed()) {
            return;
        }


        android.graphics.Canvas canvasN = AndroidGraphicFactory.getCanvas(canvas);
        // Saved before rotating so that each exit below restores the canvas and the rotation never
        // carries into later layers.
        canvasN.save();

        long mapSize = MercatorProjection.getMapSize(zoomLevel, this.displayModel.getTileSize());
        double pixelX = MercatorProjection.longitudeToPixelX(getLatLong().longitude, mapSize);
        double pixelY = MercatorProjection.latitudeToPixelY(getLatLong().latitude, mapSize);

        int halfBitmapWidth = getBitmap().getWidth() / 2;
        int halfBitmapHeight = getBitmap().getHeight() / 2;

        // Same centring as PolyMarker.draw: the bitmap's centre sits on the projected point,
        // shifted by the marker offsets.
        int left = (int) (pixelX- topLeftPoint.x - halfBitmapWidth    + getHorizontalOffset());
        int top = (int) (pixelY- topLeftPoint.y - halfBitmapHeight + getVerticalOffset());
        int right = left + getBitmap().getWidth();
        int bottom = top + getBitmap().getHeight();

        if(rotation != 0) {
            canvasN.rotate(rotation, (right + left)/2, (bottom + top)/2);
        }
        double boxX = 0;
        double boxY = 0;

        // The visibility test compares the unrotated bitmap rectangle with a canvas rectangle
        // starting at 0,0, since positions are already relative to topLeftPoint.
        if (!new Rectangle(boxX, boxY, boxX + canvas.getWidth(), boxY + canvas.getHeight()).intersects(new Rectangle(left, top, right, bottom))) {
            canvasN.restore();
            return;
        }

        canvas.drawBitmap(getBitmap(),left, top);
        canvasN.restore();
    }

}
