package app.dating

import android.widget.Toast

class ItemClickToastListener(val owner: CheckInFragment) : e2.b_2 {
    override fun c(marker: g2.c_2) {
        // Skips the toast when the fragment is detached, because requireContext() would throw.
        if (owner.isAdded && owner.context != null) {
            val dataObject = marker.b()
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
