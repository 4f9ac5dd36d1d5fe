package maps

import android.content.Context
import app.dating.MapMarkerItem
import app.dating.NearbyUsersFragment
import app.work2.DelegatingAdapter
import cluster.Cluster
import cluster.ClusterManager
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import markers.MarkerClickHandler

/** Stand-in for android-maps-utils' DefaultClusterRenderer: one marker per group of minClusterSize or more, else per item. */
open class MapController(val context: Context, val map: GoogleMap, val clusterManager: ClusterManager) {
    var minClusterSize = 4
    val markerManager = MarkerManager()
    var markerListener: MarkerListener? = null
    private val clusterMarkers = HashMap<Marker, Cluster>()
    private val itemClick: MarkerClickHandler = DelegatingAdapter(this)

    protected open fun onBeforeClusterItemRendered(item: MapMarkerItem, markerOptions: MarkerOptions) {
        markerOptions.title(item.title).snippet(item.snippet)
    }

    protected open fun onClusterItemRendered(clusterItem: MapMarkerItem, marker: Marker) {
    }

    fun render(clusters: List<Cluster>) {
        // Unlike the library's renderer, which compares and animates markers in the background,
        // every call here removes all markers and adds them again at once.
        for (marker in markerManager.markerMap.keys + clusterMarkers.keys) marker.remove()
        markerManager.markerMap.clear()
        clusterMarkers.clear()
        for (cluster in clusters) {
            if (cluster.size < minClusterSize) {
                for (item in cluster.items) {
                    val options = MarkerOptions().position(item.position!!)
                    onBeforeClusterItemRendered(item, options)
                    val marker = map.addMarker(options)
                    markerManager.markerMap[marker] = item
                    onClusterItemRendered(item, marker)
                }
            } else {
                clusterMarkers[map.addMarker(MarkerOptions().position(cluster.position).snippet(cluster.size.toString()))] = cluster
            }
        }
    }

    fun onMarkerClick(marker: Marker): Boolean {
        val cluster = clusterMarkers[marker]
        if (cluster != null) {
            // Zooming in on a cluster click is this stub's own; the library leaves cluster clicks
            // to a listener.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(cluster.position, map.cameraPosition.zoom + 2))
            return true
        }
        return markerManager.markerMap.containsKey(marker) && itemClick.showMarkerDialog(marker)
    }
}

/** The renderer's markers and the item each one shows. */
class MarkerManager {
    val markerMap = HashMap<Marker, MapMarkerItem>()
}

/** The map screen's item click listener: the marker dialog of fragment. */
class MarkerListener(@JvmField val fragment: NearbyUsersFragment)
