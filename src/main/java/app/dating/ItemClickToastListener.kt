/*
 * Shows a short toast with a clicked map marker's details, but only while the owning fragment is
 * attached and has a context.
 */
package app.dating

import android.widget.Toast
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker

class ItemClickToastListener(val owner: NearbyUsersFragment) : GoogleMap.OnInfoWindowClickListener {
    override fun onInfoWindowClick(marker: Marker) {
        if (owner.isAdded && owner.context != null) {
            val dataObject = marker.tag
            // Markers whose tag is not a MapMarkerItem, including untagged ones, are ignored.
            if (dataObject is MapMarkerItem) {
                Toast.makeText(
                    owner.requireContext(),
                    "Clicked ${dataObject.details}",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }
}
