package app

/** The map's cluster item under the name C1.l_2 uses. */
typealias UserClusterItem = app.dating.MapMarkerItem
