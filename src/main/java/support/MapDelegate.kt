/*
 * Pairs a map delegate with its fragment; addCallback needs fragment set first, or it throws
 * NullPointerException.
 */
package support

import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import remote.MapFragmentDelegate

/** A created map fragment delegate and the fragment it serves. */
class MapDelegate {
    @JvmField
    var delegate: MapFragmentDelegate? = null

    @JvmField
    var fragment: SupportMapFragment? = null

    fun addCallback(callback: OnMapReadyCallback) {
        fragment!!.getMapAsync(callback)
    }
}
