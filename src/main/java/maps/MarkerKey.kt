package maps

/** A map marker (the stand-in Maps SDK's Marker) under the name DelegatingAdapter uses. */
typealias MarkerKey = com.google.android.gms.maps.model.Marker
