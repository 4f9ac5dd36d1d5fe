// Stand-in for the Google Maps SDK (play-services-maps), which can't run here (it needs Google Play
// services); written from the app's calls.
package com.google.android.gms.maps.model;

/** Makes marker images: the default pin in a hue (degrees, 0..360). */
public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    /** The red pin a marker gets when its options name no icon. */
    static BitmapDescriptor defaultMarker() {
        return defaultMarker(0.0f);
    }

    public static BitmapDescriptor defaultMarker(float hue) {
        if (!(hue >= 0.0f && hue < 360.0f)) {
            throw new IllegalArgumentException("hue must be in [0, 360): " + hue);
        }
        return new BitmapDescriptor(hue);
    }
}
