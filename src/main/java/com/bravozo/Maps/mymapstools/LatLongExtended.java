/*
 * A LatLong that carries a Bundle of extra attributes, which PolyMarker reads for a point's bitmap
 * and tapped name; it may be null.
 */
package com.bravozo.Maps.mymapstools;

import android.os.Bundle;

import org.mapsforge.core.model.LatLong;

public class LatLongExtended  extends LatLong {
	public Bundle ext = null;

	public LatLongExtended(double latitude, double longitude, Bundle ext){
		super(latitude,longitude);
		this.ext = ext;
	}
	
	public LatLongExtended(String latLongString,Bundle ext){
		super(latLongString);
		this.ext = ext;
	}
}
