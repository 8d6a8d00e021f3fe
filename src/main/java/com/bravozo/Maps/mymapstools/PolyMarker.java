/*
 * Draws a list of geographic points as bitmaps on a mapsforge layer and shows a point's name when
 * a tap lands near it. getBitmap uses each point's Bundle to pick its bitmap, draw places and may
 * rotate each bitmap, and onTap uses the zoom level saved by the last draw. The point list is a
 * CopyOnWriteArrayList, so points can be appended while a draw runs over it.
 */
package com.bravozo.Maps.mymapstools;

import android.os.Bundle;
import android.widget.Toast;

import com.bravozo.FitClock.ClockApplication;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.graphics.Canvas;
import org.mapsforge.core.graphics.GraphicFactory;
import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.core.model.Rectangle;
import org.mapsforge.core.util.MercatorProjection;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.layer.Layer;

public class PolyMarker extends Layer{
	private Bitmap bMapTr; 		// bitmap для глобальных точек
	private Bitmap bMapWay; 	// bitmap для ориентиров
	private int horizontalOffset;
	private int verticalOffset;
	/**
	 * Degrees around each bitmap's centre; 0 skips the canvas save and rotate.
	 */
	private float rotation;

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }
        
   
    public PolyMarker(GraphicFactory graphicFactory, Bitmap bMapWay, Bitmap bMapTr, int horizontalOffset, int verticalOffset) {
        super();
        this.rotation = 0;
        this.graphicFactory = graphicFactory;
        this.bMapWay = bMapWay;
        this.bMapTr = bMapTr;
        this.horizontalOffset = horizontalOffset;
        this.verticalOffset = verticalOffset;
    }

    private final GraphicFactory graphicFactory;
    private final List<LatLong> latLongs = new CopyOnWriteArrayList<LatLong>();
	/**
	 * Last zoom level seen by draw, read by onTap; 8 until the first draw.
	 */
	byte zoomLevel = 8;
	Point topLeft = new Point(0.0, 0.0);            // на экране

	
	@Override
    public void draw(BoundingBox boundingBox, byte zoomLevel, Canvas  canvas, Point topLeftPoint) {
    	synchronized (this) {
	        if (this.latLongs.isEmpty()) {
	            return;
	        }
		
	        this.zoomLevel = zoomLevel;
	        topLeft = topLeftPoint;	// screen pixel

	        android.graphics.Canvas canvasN = AndroidGraphicFactory.getCanvas(canvas);
	        Bitmap bitmap;
	
	        int left;
	        int top;
	        int right;
	        int bottom;
	        
	        long mapSize = MercatorProjection.getMapSize(zoomLevel, this.displayModel.getTileSize());
	        double pixelX; 
	        double pixelY;

	        double boxX = 0;
	        double boxY = 0;
	        
	        Rectangle canvasRectangle = new Rectangle(boxX, boxY, boxX + canvas.getWidth(), boxY + canvas.getHeight());
	        
	        for(int i=0;i<this.latLongs.size();i++){
	        	LatLong point = this.latLongs.get(i);
	            bitmap = this.getBitmap(i);
	            int halfBitmapWidth = bitmap.getWidth() / 2;
	            int halfBitmapHeight = bitmap.getHeight() / 2;
	            
	    	    pixelX = MercatorProjection.longitudeToPixelX(point.longitude, mapSize);
	    	    pixelY = MercatorProjection.latitudeToPixelY(point.latitude, mapSize);
	    	    // Centres the bitmap on the point in screen pixels. Example: tile size 256 at zoom
	    	    // 8 gives mapSize 65536, and longitude 0 maps to pixelX 32768, so with
	    	    // topLeftPoint.x 32000, width 40 and offset 0, left is 768 - 20 = 748.
	    	    left = (int) ((pixelX- topLeftPoint.x) - halfBitmapWidth    + this.getHorizontalOffset());
	    	    top = (int) ((pixelY- topLeftPoint.y) - halfBitmapHeight + this.getVerticalOffset());
	    	    right = left + bitmap.getWidth();
	    	    bottom = top + bitmap.getHeight();
	        	
	    	    // Points whose bitmap misses the canvas are skipped. Because save runs only inside
	    	    // this branch, skipping also avoids a restore with no matching save.
	    	    if(canvasRectangle.intersects(new Rectangle(left, top, right, bottom))) {
	    	        if(this.rotation != 0) {
	                    canvasN.save();
	                    canvasN.rotate(this.rotation, (right + left) / 2, (bottom + top) / 2);
	                }
	                canvas.drawBitmap(bitmap, left,top);
	    	    } else continue;
	    	    if(this.rotation != 0) {
	                canvasN.restore();
	            }
	        }
    	}	
	}


	// используем тап для получения детальной информации
	@Override
	public boolean onTap(LatLong geoPoint, Point layerXY, Point tapXY) {
		if (this.latLongs.isEmpty()) {
			return false;
		}
		// degrees per pixel scale at the current zoom level
		double numPixels = 4000f / MercatorProjection.getMapSize(zoomLevel, this.displayModel.getTileSize());
		// find the nearest point to the tap
		double distance = this.latLongs.get(0).distance(geoPoint);
		double tDis = distance;
		int keyNear = 0;
		
		// tDis keeps the running minimum and keyNear moves only on a strict decrease, so the first
		// of several equally near points wins.
		for (int i = 1; i < this.latLongs.size(); i++) {	
			tDis = Math.min(tDis, this.latLongs.get(i).distance(geoPoint));
		    if(distance > tDis) {
		    	keyNear = i;
		    	distance = tDis;
		    }
		}
		// Accepts the tap when the distance is under 10 of those units. Example: mapSize 65536
		// gives numPixels 4000/65536 ≈ 0.061, so the nearest point must be under about 0.61 away.
		if ((distance/numPixels) < 10.0){
			// A point that is not a LatLongExtended, or any other exception, just shows nothing; a
			// non-empty name shows as a short Toast.
			try {
				Bundle exLatLong = ((LatLongExtended)latLongs.get(keyNear)).ext;
				if(exLatLong!=null){
					String nameString = exLatLong.getString("name","");
					if(nameString.length()>0)
					  	 Toast.makeText(ClockApplication.getContext(), nameString, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {  }
		}		  	 
		// Always false, so the tap is not consumed and other layers still receive it.
		return false;
	}
	
	
    /**
     * @return the geographic coordinates of these markers (may be empty).
     */
    public List<LatLong> getLatLongs() {
        return this.latLongs;
    }

	/**
	 * Defaults to bMapTr; only a Bundle whose pType equals way picks bMapWay. A missing pType
	 * throws inside the try and also falls back to bMapTr.
	 */
	public synchronized Bitmap getBitmap(int numPoint) {
		Bitmap bitmap = bMapTr;

		try {
			Bundle exLatLong = ((LatLongExtended)latLongs.get(numPoint)).ext;
			if(exLatLong!=null){
				if(exLatLong.getString("pType").equals("way"))
					bitmap = bMapWay;
			}
		} catch (Exception e) {  }

		return bitmap;
	}
	
	
	public synchronized int getHorizontalOffset() {
		return horizontalOffset;
	}

	public synchronized int getVerticalOffset() {
		return verticalOffset;
	}
	
	
	/**
	 * Drops one reference count on each bitmap held, matching AllPath's call after it removes the
	 * layer from the map.
	 */
	@Override
	public synchronized void onDestroy() {
		if (bMapWay != null) {
			bMapWay.decrementRefCount();
		}
		if (bMapTr != null) {
			bMapTr.decrementRefCount();
		}
	}

	/**
	 * bMapW is stored as bMapTr and bMapT as bMapWay, and each old bitmap is released before it is
	 * replaced. A bitmap that is already held is kept, each slot on its own.
	 */
	public synchronized void setBitmap(Bitmap bMapW, Bitmap bMapT) {
		if (this.bMapTr == null || !this.bMapTr.equals(bMapW)) {
			if (this.bMapTr != null ) {
				this.bMapTr.decrementRefCount();
			}
			this.bMapTr = bMapW;
		}
		if (this.bMapWay != null && this.bMapWay.equals(bMapT)) {
			return;
		}
		else{
			if (this.bMapWay != null ) {
				this.bMapWay.decrementRefCount();
			}
			this.bMapWay = bMapT;
		}
	}

	public synchronized void setHorizontalOffset(int horizontalOffset) {
		this.horizontalOffset = horizontalOffset;
	}

	public synchronized void setVerticalOffset(int verticalOffset) {
		this.verticalOffset = verticalOffset;
	}
	
}
