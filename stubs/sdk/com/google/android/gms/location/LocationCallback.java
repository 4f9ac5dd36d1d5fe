// Stand-in for play-services-location (fused location provider), which can't run here (it needs
// Google Play services); written from the app's calls. Locations come from Android's LocationManager.
package com.google.android.gms.location;

/** Receives location updates asked for with FusedLocationProviderClient.requestLocationUpdates. */
public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
