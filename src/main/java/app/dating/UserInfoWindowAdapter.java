/*
 * Builds the content view of a map marker's info window for the nearby users screen. Each call
 * inflates a fresh layout and fills the title, status and image from the marker's MapMarkerItem
 * tag. When the item has no bitmap, the image is fetched through the fragment, with a
 * ResponseHandler that gets the image view, the item and the marker. getInfoWindow returns null,
 * so the map keeps its default frame around this content.
 */
package app.dating;

import com.dravatix.R;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.common.InstanceHolder;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import app.work2.ContextHelper;

/**
 * Fills a marker's info window from its MapMarkerItem tag. getInfoContents casts source to NearbyUsersFragment,
 * so it relies on the fragment constructor.
 */
public final class UserInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
    /**
     * This is a static holder created with an argument of 4 when the class loads, and it is shared
     * by all adapters.
     */
    public static final InstanceHolder cache = new InstanceHolder(4);
    /**
     * The field is volatile, so a write to it from one thread is visible to reads on others.
     */
    public static volatile UserInfoWindowAdapter instance;
    // the NearbyUsersFragment when used as an info window adapter
    public final Object source;

    public UserInfoWindowAdapter(Context context) {
        this.source = ContextHelper.getRequestQueue(context.getApplicationContext());
    }

    @Override
    public View getInfoContents(Marker marker) {
        NearbyUsersFragment nearbyUsersFragment = (NearbyUsersFragment) this.source;
        // A detached fragment or a missing context gives null here, and with getInfoWindow also
        // returning null the map falls back to its default info window.
        if (!nearbyUsersFragment.isAdded() || nearbyUsersFragment.getContext() == null) {
            return null;
        }
        // A null parent inflates the layout without attaching it, since the map takes the returned
        // view.
        View view = nearbyUsersFragment.getLayoutInflater().inflate(R.layout.custom_info_window, (ViewGroup) null);
        TextView textView = view.findViewById(R.id.info_window_title);
        TextView snippetView = view.findViewById(R.id.user_status);
        ImageView imageView = view.findViewById(R.id.info_window_image);
        Object tag = marker.getTag();
        // A tag of another type, or no tag at all, is treated like a missing item and gets the
        // placeholder branch below.
        MapMarkerItem mapMarkerItem = tag instanceof MapMarkerItem ? (MapMarkerItem) tag : null;
        if (mapMarkerItem != null) {
            String userName = mapMarkerItem.details;
            textView.setText(userName);
            String snippet = mapMarkerItem.snippet;
            snippetView.setText(snippet);
            Bitmap bitmap = mapMarkerItem.icon;
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else {
                // With no cached bitmap, the image is requested by the item's user name, and the
                // handler receives the view, item and marker to act on once the reply arrives.
                nearbyUsersFragment.postWithCallback(userName, new ResponseHandler(nearbyUsersFragment, imageView, mapMarkerItem, marker, 0));
            }
        } else {
            // The placeholder avatar, the text "Unknown" and an empty status mark a marker without
            // a usable item.
            imageView.setImageResource(R.drawable.avatar_placeholder);
            textView.setText("Unknown");
            snippetView.setText("");
        }
        return view;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null keeps the map's own window frame, so the map then asks getInfoContents
        // for the inner view.
        return null;
    }

    public UserInfoWindowAdapter(NearbyUsersFragment nearbyUsersFragment) {
        this.source = nearbyUsersFragment;
    }
}
