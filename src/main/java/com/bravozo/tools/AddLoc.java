/*
 * Callback for receiving a current location, a center, or a named point.
 */
package com.bravozo.tools;

import android.location.Location;

public interface AddLoc {
    void PushLocation(Location myLoc);
    void PushCenter(Location myLoc);
    void PushPoint(Location myLoc, String sName);
}
