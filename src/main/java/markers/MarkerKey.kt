package markers

/** A map marker (the stand-in Maps SDK's Marker) under the name the map classes use. */
typealias MarkerKey = com.google.android.gms.maps.model.Marker
