package app.dating

import android.content.Context
import cluster.ClusterManager
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import maps.MapController

/**
 * Cluster renderer that picks the marker hue by whether the item's user
 * is in the owner's chat users.
 */
class ClusterRenderer(
    val owner: NearbyUsersFragment,
    context: Context,
    map: GoogleMap,
    clusterManager: ClusterManager
) : MapController(context, map, clusterManager) {

    override fun onBeforeClusterItemRendered(item: MapMarkerItem, markerOptions: MarkerOptions) {
        // The base setup runs first, so the icon set below replaces any icon it assigned.
        super.onBeforeClusterItemRendered(item, markerOptions)
        val details = item.details
        // Toggle marker icon hue depending on chat membership
        markerOptions.icon(if (owner.chatUsers.contains(details)) {
            // Hue 60 marks chat users and hue 240 everyone else. The check relies on the equality
            // of the details type.
            BitmapDescriptorFactory.defaultMarker(60.0f)
        } else {
            BitmapDescriptorFactory.defaultMarker(240.0f)
        })
    }

    override fun onClusterItemRendered(clusterItem: MapMarkerItem, marker: Marker) {
        // Hangs the cluster item on the marker as its tag
        marker.tag = clusterItem
    }
}
