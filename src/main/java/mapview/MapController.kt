package mapview

/** The cluster renderer under the name DelegatingAdapter uses. */
typealias MapController = maps.MapController
