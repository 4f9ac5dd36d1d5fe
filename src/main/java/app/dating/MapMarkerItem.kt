package app.dating

import android.graphics.Bitmap
import com.google.android.gms.maps.model.LatLng

/**
 * Data for one map marker; the icon is set later.
 */
class MapMarkerItem(
    val position: LatLng?,
    val title: String?,
    val snippet: String,
    val details: String?
) {
    /**
     * The icon stays null until it is assigned, so readers must handle a marker with no icon.
     */
    var icon: Bitmap? = null
}
