/*
 * One-method contract for reacting to a tapped marker on the map.
 */
package markers

import com.google.android.gms.maps.model.Marker

/** Handles a click on a cluster item's marker (the renderer's marker click listener); true when handled. */
interface MarkerClickHandler {
    fun showMarkerDialog(marker: Marker): Boolean
}
