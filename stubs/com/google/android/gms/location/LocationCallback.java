package com.google.android.gms.location;

/**
 * Stand-in for Play services' location callback (needs the Play services app).
 */
public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
