package app.dating;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.maps.model.Marker;

public final class BitmapTarget extends CustomTarget<Bitmap> {
    public final Marker callback;
    public final ImageView imageView;
    public final MapMarkerItem holder;

    public BitmapTarget(MapMarkerItem mapMarkerItem, ImageView imageView, Marker marker) {
        super();
        this.holder = mapMarkerItem;
        this.imageView = imageView;
        this.callback = marker;
    }

    /**
     * Nothing to release on clear; the holder keeps its last bitmap.
     */
    @Override
    public final void onLoadCleared(Drawable drawable) {
    }

    /**
     * Caches the bitmap on the holder and shows it. A marker whose info window is open gets the
     * window rebuilt (hidden, then shown again).
     */
    @Override
    public final void onResourceReady(Bitmap obj, Transition<? super Bitmap> transition) {
        Bitmap bitmap = (Bitmap) obj;
        this.holder.icon = bitmap;
        this.imageView.setImageBitmap(bitmap);
        Marker marker = this.callback;
        if (marker.isInfoWindowShown()) {
            marker.hideInfoWindow();
            marker.showInfoWindow();
        }
    }
}
