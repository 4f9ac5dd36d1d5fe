// Stand-in for the Google Maps SDK (play-services-maps), which can't run here (it needs Google Play
// services); written from the app's calls.
package com.google.android.gms.maps;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The map SupportMapFragment hands out: it keeps the markers, the camera and the listeners, and
 * its fragment's view (MapSurface) draws them and turns taps into marker and info-window clicks.
 * There are no map tiles: the markers sit on a plain background.
 */
public final class GoogleMap {
    public interface OnMarkerClickListener {
        /** True when the click was handled; false lets the map open the info window and centre on the marker. */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    /** Builds a marker's info window: the whole window (getInfoWindow), else its contents in the default frame. */
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    static final float MIN_ZOOM = 2.0f;
    static final float MAX_ZOOM = 21.0f;

    private final List<Marker> markers = new ArrayList<>();
    private final MarkerHost host = new MarkerHost();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private LatLng target = new LatLng(0.0, 0.0);
    private float zoom = MIN_ZOOM;
    private boolean idlePosted;
    private Marker infoWindowMarker;

    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnCameraIdleListener cameraIdleListener;
    private InfoWindowAdapter infoWindowAdapter;

    /** The view showing this map, or null while the fragment has none. */
    private MapSurface surface;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(host, options);
        markers.add(marker);
        redraw();
        return marker;
    }

    /** Removes every marker (and the open info window). */
    public void clear() {
        // Removes only markers, the one kind of overlay this stub has; the SDK's clear also
        // removes circles, polygons, polylines, ground overlays and tile overlays.
        markers.clear();
        setInfoWindowMarker(null);
        redraw();
    }

    public void moveCamera(CameraUpdate update) {
        applyCamera(update.target, update.zoom);
    }

    public CameraPosition getCameraPosition() {
        // Tilt and bearing are always zero here, since nothing in this stub sets them, while the
        // SDK's camera position carries both.
        return CameraPosition.fromLatLngZoom(target, zoom);
    }

    /** The projection of the current camera onto the map's view (MapSurface draws and hit-tests with it). */
    Projection getProjection() {
        float density;
        int width = 0;
        int height = 0;
        if (surface != null) {
            density = surface.getResources().getDisplayMetrics().density;
            width = surface.getWidth();
            height = surface.getHeight();
        } else {
            density = Resources.getSystem().getDisplayMetrics().density;
        }
        return new Projection(target, zoom, width, height, density);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        this.infoWindowClickListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        this.cameraIdleListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        this.infoWindowAdapter = adapter;
        if (infoWindowMarker != null) {
            setInfoWindowMarker(infoWindowMarker);
        }
    }

    // ---- used by MapSurface and SupportMapFragment ----

    void attach(MapSurface surface) {
        this.surface = surface;
        if (surface != null) {
            setInfoWindowMarker(infoWindowMarker);
            surface.invalidate();
        }
    }

    List<Marker> markers() {
        return Collections.unmodifiableList(markers);
    }

    InfoWindowAdapter infoWindowAdapter() {
        return infoWindowAdapter;
    }

    /** A tap on a marker: the app's listener first, else open its info window and centre on it. */
    void onMarkerTapped(Marker marker) {
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) {
            return;
        }
        marker.showInfoWindow();
        applyCamera(marker.getPosition(), Float.NaN);
    }

    /** A tap on the map away from any marker closes the info window. */
    void onMapTapped() {
        setInfoWindowMarker(null);
    }

    void onInfoWindowTapped(Marker marker) {
        if (infoWindowClickListener != null) {
            infoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    /** A finished drag of the map: the camera now looks at newTarget. */
    void onPanned(LatLng newTarget) {
        // The camera moves only once the drag ends, so getCameraPosition keeps the old target
        // during a drag, unlike the SDK, which moves the camera as the finger moves.
        applyCamera(newTarget, Float.NaN);
    }

    private void applyCamera(LatLng newTarget, float newZoom) {
        if (newTarget != null) {
            target = newTarget;
        }
        if (!Float.isNaN(newZoom)) {
            zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, newZoom));
        }
        redraw();
        // The camera settles after the move; listeners hear of it once per batch of moves.
        if (!idlePosted) {
            idlePosted = true;
            mainHandler.post(() -> {
                idlePosted = false;
                if (cameraIdleListener != null) {
                    cameraIdleListener.onCameraIdle();
                }
            });
        }
    }

    private void setInfoWindowMarker(Marker marker) {
        infoWindowMarker = marker;
        if (surface != null) {
            surface.showInfoWindow(marker);
        }
    }

    private void redraw() {
        if (surface != null) {
            surface.requestLayout();
            surface.invalidate();
        }
    }

    private final class MarkerHost implements Marker.Host {
        @Override
        public void showInfoWindow(Marker marker) {
            // Without an adapter, a marker with no title has no info window.
            if (markers.contains(marker) && (infoWindowAdapter != null || marker.getTitle() != null)) {
                setInfoWindowMarker(marker);
            }
        }

        @Override
        public void hideInfoWindow(Marker marker) {
            if (marker == infoWindowMarker) {
                setInfoWindowMarker(null);
            }
        }

        @Override
        public boolean isInfoWindowShown(Marker marker) {
            return marker == infoWindowMarker;
        }

        @Override
        public void removeMarker(Marker marker) {
            markers.remove(marker);
            if (marker == infoWindowMarker) {
                setInfoWindowMarker(null);
            }
            redraw();
        }
    }
}
