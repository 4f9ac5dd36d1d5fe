// Stand-in for the Google Maps SDK (play-services-maps), which can't run here (it needs Google Play
// services); written from the app's calls.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

import java.util.List;

/**
 * The view of a SupportMapFragment: a plain background with the map's markers drawn at their
 * projected places and the open info window above its marker. A tap on a marker goes to
 * GoogleMap.onMarkerTapped, a tap on the info window to its click listener, a drag pans.
 */
final class MapSurface extends FrameLayout {
    private static final int BACKGROUND = 0xFFE8E6DF;

    private final GoogleMap map;
    private final int touchSlop;
    private View infoWindow;
    private Marker infoWindowMarker;
    private float downX;
    private float downY;
    private boolean panning;

    MapSurface(Context context, GoogleMap map) {
        super(context);
        this.map = map;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setWillNotDraw(false);
        setBackground(new ColorDrawable(BACKGROUND));
    }

    /** Opens the info window of marker (null closes it), built by the map's adapter or by default. */
    void showInfoWindow(Marker marker) {
        if (infoWindow != null) {
            removeView(infoWindow);
            infoWindow = null;
        }
        infoWindowMarker = marker;
        if (marker == null) {
            return;
        }
        View window = null;
        GoogleMap.InfoWindowAdapter adapter = map.infoWindowAdapter();
        if (adapter != null) {
            window = adapter.getInfoWindow(marker);
            if (window == null) {
                View contents = adapter.getInfoContents(marker);
                if (contents != null) {
                    window = frame(contents);
                }
            }
        }
        if (window == null) {
            window = frame(defaultContents(marker));
        }
        if (window.getParent() instanceof ViewGroup) {
            ((ViewGroup) window.getParent()).removeView(window);
        }
        window.setOnClickListener(v -> map.onInfoWindowTapped(marker));
        infoWindow = window;
        // The window is added as a live view, whereas the SDK draws an info window as a snapshot
        // image, so here later changes to it show at once and its child views can take their own
        // touches.
        addView(window, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private View frame(View contents) {
        FrameLayout frame = new FrameLayout(getContext());
        int pad = dp(8);
        frame.setPadding(pad, pad, pad, pad);
        // A plain white box with no pointer, whereas the SDK's default info window frame is a
        // bubble with a tail pointing at the marker.
        frame.setBackground(new ColorDrawable(Color.WHITE));
        if (contents.getParent() instanceof ViewGroup) {
            ((ViewGroup) contents.getParent()).removeView(contents);
        }
        frame.addView(contents);
        return frame;
    }

    private View defaultContents(Marker marker) {
        LinearLayout box = new LinearLayout(getContext());
        box.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(getContext());
        title.setText(marker.getTitle());
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setTextColor(Color.BLACK);
        box.addView(title);
        if (marker.getSnippet() != null) {
            TextView snippet = new TextView(getContext());
            snippet.setText(marker.getSnippet());
            snippet.setTextColor(Color.DKGRAY);
            box.addView(snippet);
        }
        return box;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (infoWindow != null && infoWindowMarker != null) {
            // Bottom centre of the window sits just above the top of the marker's icon.
            Point p = map.getProjection().toScreenLocation(infoWindowMarker.getPosition());
            Bitmap icon = infoWindowMarker.getIcon().render(density());
            int w = infoWindow.getMeasuredWidth();
            int h = infoWindow.getMeasuredHeight();
            int x = p.x - w / 2;
            int y = p.y - icon.getHeight() - h;
            infoWindow.layout(x, y, x + w, y + h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Projection projection = map.getProjection();
        float density = density();
        for (Marker marker : map.markers()) {
            Point p = projection.toScreenLocation(marker.getPosition());
            Bitmap icon = marker.getIcon().render(density);
            // Always puts the icon's bottom centre on the point, later markers over earlier ones;
            // the SDK places the icon by the marker's anchor, which defaults to bottom centre, and
            // orders by z-index.
            canvas.drawBitmap(icon, p.x - icon.getWidth() / 2f, p.y - icon.getHeight(), null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Handles only one-finger drags and taps: there is no pinch, double-tap or fling, so users
        // can't zoom here as they can on the SDK's map.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                panning = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!panning && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    panning = true;
                }
                if (panning) {
                    setScrollX(Math.round(downX - event.getX()));
                    setScrollY(Math.round(downY - event.getY()));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (panning) {
                    // The point now under the view's centre becomes the camera target.
                    float dx = downX - event.getX();
                    float dy = downY - event.getY();
                    setScrollX(0);
                    setScrollY(0);
                    panning = false;
                    map.onPanned(map.getProjection().fromScreen(getWidth() / 2.0 + dx, getHeight() / 2.0 + dy));
                } else {
                    Marker hit = markerAt(event.getX(), event.getY());
                    if (hit != null) {
                        map.onMarkerTapped(hit);
                    } else {
                        map.onMapTapped();
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                setScrollX(0);
                setScrollY(0);
                panning = false;
                return true;
            default:
                return true;
        }
    }

    /** The topmost marker whose icon covers (x, y), or null. */
    private Marker markerAt(float x, float y) {
        Projection projection = map.getProjection();
        float density = density();
        List<Marker> markers = map.markers();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            Point p = projection.toScreenLocation(marker.getPosition());
            Bitmap icon = marker.getIcon().render(density);
            float left = p.x - icon.getWidth() / 2f;
            float top = p.y - icon.getHeight();
            if (x >= left && x <= left + icon.getWidth() && y >= top && y <= p.y) {
                return marker;
            }
        }
        return null;
    }

    private float density() {
        return getResources().getDisplayMetrics().density;
    }

    private int dp(int value) {
        return Math.round(value * density());
    }
}
