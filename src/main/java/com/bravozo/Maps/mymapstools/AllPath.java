/*
 * Draws one GPS file on a mapsforge MapView as two layers: a polyline of track points and a
 * PolyMarker of route and waypoint markers. The constructor reads either the outdoor file or the
 * route file from the GPS device, fills both layers and adds them to the map, and ResetAll removes
 * them and rebuilds from a fresh read. AddPoint and AddMarker then append live locations to the
 * layers already on the map.
 */
package com.bravozo.Maps.mymapstools;

import android.location.Location;
import android.os.Bundle;

import com.bravozo.FitClock.ClockApplication;
import com.bravozo.FitClock.R;
import com.bravozo.gps_base.OutDoorFile;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.graphics.Paint;
import org.mapsforge.core.graphics.Style;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.overlay.Polyline;

public class AllPath {	
	private MapView mapView;		// на каком слое помещаем полилинию
	private int plColor;			// цвет полилинии
	private Polyline plRoute = null;
	private PolyMarker twMarker = null;
	private OutDoorFile fRoute = null;
	private boolean isCurrent;	
	
	public AllPath(MapView mapView, int plColor, boolean isCurrent){
		this.mapView=mapView;
		this.plColor = plColor;
		this.isCurrent = isCurrent;		
		SetAll();		
	}
	
    /**
     * Reads the file again on every call, so a rebuild picks up whatever the device returns now.
     * Both creators return a layer even when fRoute is null, so the map always gets two layers,
     * which may be empty.
     */
    private void SetAll() {
		if(isCurrent)
			fRoute = ClockApplication.clockApplication.gpsDevice.GetOutdoorFile();
		else
			fRoute = ClockApplication.clockApplication.gpsDevice.GetRouteFile();
		
		plRoute = CreatePolyLine();  
		if(plRoute!=null) mapView.getLayerManager().getLayers().add(plRoute);
		
		twMarker = CreatePolyMarker(); 
		if(twMarker!=null) mapView.getLayerManager().getLayers().add(twMarker);			
   }
    
    /**
     * Removes the layers before rebuilding so the map never holds two copies; only the marker
     * layer gives back its bitmaps through onDestroy.
     */
    public void ResetAll(){
		if(plRoute!=null){
			mapView.getLayerManager().getLayers().remove(plRoute);
			plRoute = null;
		}
		
		if(twMarker!=null){
			mapView.getLayerManager().getLayers().remove(twMarker);
			twMarker.onDestroy();
			twMarker = null;
		}
				
		SetAll();
    }

    /**
     * Stored on the marker layer and applied to every marker bitmap on its next draw; ignored
     * while there is no marker layer.
     */
    public void SetAzimuth(float azimuth) {
    	if(twMarker==null){
    		return;
    	}
   		twMarker.setRotation(azimuth);
    }
    
    /**
     * Needs SetAll to have run, since plRoute is used without a check; the location's fields go
     * into the point's Bundle with no mark.
     */
    public void AddPoint(Location location) {
        if (location == null){
            return;
        }
        
        Bundle ext = new Bundle();
        OutDoorFile.LocationToBundle(location,ext,null);
        LatLongExtended newPoint = new LatLongExtended(location.getLatitude(), location.getLongitude(),ext);
        
        plRoute.getLatLongs().add(newPoint);           
    }
    
    /**
     * Like AddPoint, but the mark string goes into the Bundle and the point joins the marker list
     * after any loaded route points and waypoints.
     */
    public void AddMarker(Location location, String mark) {
        if (location == null){
            return;
        }
        
        Bundle ext = new Bundle();
        OutDoorFile.LocationToBundle(location,ext, mark);
        LatLongExtended newMark = new LatLongExtended(location.getLatitude(), location.getLongitude(),ext);
        
        twMarker.getLatLongs().add(newMark);           
    }
    
    /**
     * Solid stroke 6 pixels wide in plColor; when there is a file, every track segment is loaded
     * through GetTrack with wType -1.
     */
    private Polyline CreatePolyLine() {
        final Paint paintStroke = AndroidGraphicFactory.INSTANCE.createPaint();
        paintStroke.setStyle(Style.STROKE);
        paintStroke.setColor(plColor);
        paintStroke.setStrokeWidth(6f);        

        Polyline polyLine = new Polyline(paintStroke, AndroidGraphicFactory.INSTANCE);
        if(fRoute!=null) {
        	List<LatLong> geoPoints = polyLine.getLatLongs();
        	GetTrack(fRoute,-1, geoPoints);
        }
        return polyLine;
    }
    
    /**
     * mark_rd fills the PolyMarker's way slot and mark_gr its other slot. Route points load before
     * waypoints, so indices in getLatLongs follow that order.
     */
    private PolyMarker CreatePolyMarker(){
        Bitmap bitmapStart = AndroidGraphicFactory.convertToBitmap(ClockApplication.getContext().getResources().getDrawable(R.drawable.mark_gr));
        Bitmap bitmapFinish = AndroidGraphicFactory.convertToBitmap(ClockApplication.getContext().getResources().getDrawable(R.drawable.mark_rd));
    	
    	PolyMarker polyMarker = new PolyMarker(AndroidGraphicFactory.INSTANCE, bitmapFinish, bitmapStart, 0, 0);
        
        if(fRoute!=null){
        	List<LatLong> geoPoints = polyMarker.getLatLongs();
        	GetTrack(fRoute,-2, geoPoints);
        	GetTrack(fRoute,-3, geoPoints);
        } 
        return polyMarker;
    }

	/**
	 * wType picks the source: 0 or more reads that one segment of trksegHold, -1 all segments in
	 * order, -2 the rte array, -3 the way array, and other negatives add nothing. Track points get
	 * a null Bundle, markers one from JsonToBundle. Example: segments of 3 and 2 points give 5
	 * points for -1.
	 */
	private void GetTrack(OutDoorFile fFile, int wType, List<LatLong> geoPoints ){
		
		if(wType>=0){
			JSONArray jaSeg = fFile.trksegHold.optJSONArray(wType);
			for (int j = 0; j < jaSeg.length(); j++) {
				JSONObject jo = jaSeg.optJSONObject(j);
	        	LatLongExtended newPoint = new LatLongExtended(jo.optDouble("lat"), jo.optDouble("lon"), null);
	        	geoPoints.add(newPoint);
			}
		}else if(wType==-1){
			for (int j = 0; j < fFile.trksegHold.length(); j++) {
				JSONArray jaSeg = fFile.trksegHold.optJSONArray(j);
				for (int i = 0; i < jaSeg.length(); i++) {
				JSONObject jo = jaSeg.optJSONObject(i);
	        	LatLongExtended newPoint = new LatLongExtended(jo.optDouble("lat"), jo.optDouble("lon"),null);
	        	geoPoints.add(newPoint);
				}
			}
		}else if(wType==-2){
			for (int j = 0; j < fFile.rte.length(); j++) {
				JSONObject jo = fFile.rte.optJSONObject(j);
				LatLongExtended newMark = new LatLongExtended(jo.optDouble("lat"), jo.optDouble("lon"), fRoute.JsonToBundle(jo, wType));
				geoPoints.add(newMark);
			}
		}else if(wType==-3){
			for (int j = 0; j < fFile.way.length(); j++) {
				JSONObject jo = fFile.way.optJSONObject(j);
				LatLongExtended newMark = new LatLongExtended(jo.optDouble("lat"), jo.optDouble("lon"), fRoute.JsonToBundle(jo, wType));
				geoPoints.add(newMark);
			}
		}
	}
}
