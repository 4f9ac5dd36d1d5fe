package cluster

import android.content.Context
import app.dating.MapMarkerItem
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import maps.MapController
import maps.MarkerListener
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.sin

/** Stand-in for android-maps-utils' ClusterManager: keeps the map's items, groups near ones per zoom, hands marker clicks on. */
class ClusterManager(val context: Context, val map: GoogleMap) : GoogleMap.OnCameraIdleListener,
    GoogleMap.OnMarkerClickListener {
    private val items = ArrayList<MapMarkerItem>()
    var renderer: MapController? = null

    fun getItems(): List<MapMarkerItem> = ArrayList(items)

    fun addItem(item: MapMarkerItem): Boolean = items.add(item)

    fun clearItems() = items.clear()

    fun setOnClusterItemClickListener(listener: MarkerListener?) {
        renderer?.markerListener = listener
    }

    fun cluster() {
        // Groups and renders synchronously on the calling thread, whereas the library's
        // ClusterManager runs the clustering on a background executor.
        renderer?.render(group(items, map.cameraPosition.zoom))
    }

    override fun onCameraIdle() = cluster()

    override fun onMarkerClick(marker: Marker): Boolean = renderer?.onMarkerClick(marker) ?: false

    companion object {
        private const val MAX_DISTANCE_DP = 100.0

        fun group(items: List<MapMarkerItem>, zoom: Float): List<Cluster> {
            // Uses the fractional zoom as it is, while the library's distance-based algorithm
            // first truncates the zoom to an int.
            val span = MAX_DISTANCE_DP / 2.0.pow(zoom.toDouble()) / 256.0
            val free = LinkedHashSet(items)
            val clusters = ArrayList<Cluster>()
            for (item in items) {
                if (item !in free) continue
                val (x, y) = point(item.position!!)
                val members = free.filter {
                    val (ix, iy) = point(it.position!!)
                    abs(ix - x) <= span / 2 && abs(iy - y) <= span / 2
                }
                free.removeAll(members.toSet())
                clusters.add(Cluster(item.position, members))
            }
            return clusters
        }

        private fun point(latLng: LatLng): Pair<Double, Double> {
            val x = latLng.longitude / 360.0 + 0.5
            val siny = sin(Math.toRadians(latLng.latitude)).coerceIn(-0.9999, 0.9999)
            val y = 0.5 * ln((1 + siny) / (1 - siny)) / -(2 * PI) + 0.5
            return x to y
        }
    }
}

/** One group of items at position. */
class Cluster(val position: LatLng, val items: List<MapMarkerItem>) {
    val size: Int get() = items.size
}
