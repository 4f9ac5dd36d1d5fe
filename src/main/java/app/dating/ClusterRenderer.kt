package app.dating

import android.content.Context
import android.os.Parcel
import android.os.RemoteException
import binder.ItemWrapper
import cluster.ClusterManager
import errors.RemoteCallException
import icons.MarkerIcons
import ipc.MarkerProxy
import ipc.ParcelHelper
import ipcbase.BaseProxy
import mapcore.GoogleMapWrapper
import maps.MapController
import markers.MarkerKey
import markers.MarkerOptions

/**
 * Cluster renderer that picks the marker hue by whether the item's user
 * is in the owner's chat users.
 */
class ClusterRenderer(
    val owner: NearbyUsersFragment,
    context: Context,
    map: GoogleMapWrapper,
    clusterManager: ClusterManager
) : MapController(context, map, clusterManager) {

    override fun onBeforeClusterItemRendered(item: MapMarkerItem, markerOptions: MarkerOptions) {
        // The base setup runs first, so the icon set below replaces any icon it assigned.
        super.onBeforeClusterItemRendered(item, markerOptions)
        val details = item.details
        // Toggle marker icon hue depending on chat membership
        markerOptions.icon = if (owner.chatUsers.contains(details)) {
            // Hue 60 marks chat users and hue 240 everyone else. The check relies on the equality
            // of the details type.
            MarkerIcons.forHue(60.0f)
        } else {
            MarkerIcons.forHue(240.0f)
        }
    }

    override fun onClusterItemRendered(clusterItem: MapMarkerItem, marker: MarkerKey) {
        // Passes the wrapped cluster item to the marker's remote delegate
        try {
            val s = ItemWrapper(
                clusterItem
            )
            // Only RemoteException is wrapped; a delegate that isn't a MarkerProxy throws
            // ClassCastException.
            val IInterface: BaseProxy = marker.delegate as MarkerProxy
            val _data: Parcel = IInterface.obtainParcel()
            ParcelHelper.writeBinder(_data, s)
            IInterface.transact(_data, 29)
        } catch (remoteException: RemoteException) {
            // Callers see RemoteCallException instead of RemoteException.
            throw RemoteCallException(remoteException)
        }
    }
}
