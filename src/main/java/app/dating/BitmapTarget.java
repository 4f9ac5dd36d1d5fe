package app.dating;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.maps.model.Marker;

public final class BitmapTarget extends CustomTarget<Bitmap> {
    public final Marker marker;
    public final ImageView imageView;
    public final MapMarkerItem item;

    public BitmapTarget(MapMarkerItem mapMarkerItem, ImageView imageView, Marker marker) {
        super();
        this.item = mapMarkerItem;
        this.imageView = imageView;
        this.marker = marker;
    }

    /**
     * Nothing to release on clear; the item keeps its last bitmap.
     */
    @Override
    public final void onLoadCleared(Drawable drawable) {
    }

    /**
     * Caches the bitmap on the item and shows it. A marker whose info window is open gets the
     * window rebuilt (hidden, then shown again).
     */
    @Override
    public final void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
        this.item.icon = bitmap;
        this.imageView.setImageBitmap(bitmap);
        Marker marker = this.marker;
        if (marker.isInfoWindowShown()) {
            marker.hideInfoWindow();
            marker.showInfoWindow();
        }
    }
}
