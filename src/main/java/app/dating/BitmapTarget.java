package app.dating;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.RemoteException;
import android.widget.ImageView;

import delegates.MarkerDelegate;

import errors.RemoteCallException;

import image.ImageTarget;

import model.MapMarker;

public final class BitmapTarget extends ImageTarget {
    public final MapMarker callback;
    public final ImageView imageView;
    public final MapMarkerItem holder;

    public BitmapTarget(MapMarkerItem mapMarkerItem, ImageView imageView, MapMarker marker) {
        super(0);
        this.holder = mapMarkerItem;
        this.imageView = imageView;
        this.callback = marker;
    }

    /**
     * Nothing to release on clear; the holder keeps its last bitmap.
     */
    @Override
    public final void onCleared(Drawable drawable) {
    }

    /**
     * Caches the bitmap on the holder and shows it. A marker that is currently shown is then
     * refreshed through its delegate, and a RemoteException is rethrown unchecked as
     * RemoteCallException.
     */
    @Override
    public final void onLoaded(Object obj) {
        Bitmap bitmap = (Bitmap) obj;
        this.holder.bitmap = bitmap;
        this.imageView.setImageBitmap(bitmap);
        MapMarker marker = this.callback;
        if (marker.isShown()) {
            MarkerDelegate delegate = (MarkerDelegate) marker.delegate;
            try {
                // Remote call on the marker's delegate, transaction code 12
                Parcel data = delegate.obtainData();
                delegate.transact(data, 12);
            } catch (RemoteException e) {
                throw new RemoteCallException(e);
            }
            marker.update();
        }
    }
}
