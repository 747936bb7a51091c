package com.google.android.gms.location;

import android.content.Context;

/**
 * Stand-in for Google Play services' fused location (it needs the Play services app, which is not
 * here): the entry point, with the member the app calls. The client it gives is backed by Android's
 * LocationManager.
 */
public class LocationServices {
    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
