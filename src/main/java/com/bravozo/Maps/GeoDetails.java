/*
 * Value holder for a position with altitude and speed, whose fields are public, are also exposed
 * by getters, and start at 0.0.
 */
package com.bravozo.Maps;

/**
 * Latitude, Longitude, Altitude, Speed
 */
public class GeoDetails {
    public double latitude = 0.0;
    public double longitude = 0.0;
    public double altitude = 0.0;
    public double speed = 0.0;

    public GeoDetails(double lat,double lon, double alt, double speed) {
        latitude = lat;
        longitude = lon;
        altitude = alt;
        this.speed = speed;
    }

    public double GetLatitude() {
        return latitude;
    }

    public double GetLongitude() {
        return longitude;
    }

    public double GetAltitude() {
        return altitude;
    }

    public double GetSpeed() { return speed; }

    /**
     * Only latitude and longitude are checked, so a point at exactly 0.0, 0.0 counts as empty
     * whatever its altitude or speed.
     */
    public boolean isEmpty() {
        return ((latitude==0.0)&&(longitude==0.0));
    }
}
