/*
 * Holds a marker's name and ID; toString returns only the name, so the name is what shows when the
 * object is turned into text.
 */
package com.bravozo.Maps;

/**
 * Name and ID of a map marker.
 */
public class MarkerDetails {
    public String MarkerName;
    public String MarkerID;

    public MarkerDetails(){

    }
    public MarkerDetails(String nm, String ID){
        this.MarkerName = nm;
        this.MarkerID = ID;
    }

    public String getMarkerName() {
        return MarkerName;
    }

    public String getMarkerID() {
        return MarkerID;
    }

    /**
     * Returns null when the name was never set, for example after the empty constructor.
     */
    public String toString() {
        return(MarkerName);
    }
}
