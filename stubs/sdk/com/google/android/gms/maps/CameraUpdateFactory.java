// Stand-in for the Google Maps SDK (play-services-maps), which can't run here (it needs Google Play
// services); written from the app's calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** Makes CameraUpdates. */
public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    /** Centres the camera on latLng at zoom level zoom. */
    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        if (latLng == null) {
            throw new NullPointerException("latLng must not be null");
        }
        // Works before any map exists, unlike the SDK, which throws until the maps library is
        // initialised.
        return new CameraUpdate(latLng, zoom);
    }
}
