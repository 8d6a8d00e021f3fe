/*
 * Sink for locations: a plain position, a titled point and a centre.
 */
package com.bravozo.gps_base;

import android.location.Location;

public interface AddLoc {
    public void PushLocation(Location location);

    public void PushPoint(Location pm, String title);

    public void PushCenter(Location value);
}
