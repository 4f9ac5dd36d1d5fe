// Stand-in for the Google Maps SDK (play-services-maps), which can't run here (it needs Google Play
// services); written from the app's calls.
package com.google.android.gms.maps;

/** Receives the map from SupportMapFragment.getMapAsync, on the main thread. */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
