package app.dating

import android.graphics.Bitmap
import com.google.android.gms.maps.model.LatLng

/**
 * Data for one map marker; the icon is set later.
 */
class MapMarkerItem(
    @JvmField val position: LatLng?,
    @JvmField val title: String?,
    @JvmField val snippet: String,
    @JvmField val details: String?
) {
    /**
     * The icon stays null until it is assigned, so readers must handle a marker with no icon.
     */
    @JvmField var icon: Bitmap? = null

    // The names the marker dialog reads.
    val userName: String? get() = details
    val description: String get() = snippet
    val avatar: Bitmap? get() = icon
}
