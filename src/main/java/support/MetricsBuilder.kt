/*
 * Accumulates metrics parts in untyped mutable slots; sourceMetrics starts as an empty list and
 * the rest start null.
 */
package support

import metrics.SourceMetrics

/** Collects the parts of a metrics.ClientMetrics while they are read. */
class MetricsBuilder {
    var sourceMetrics: Any? = ArrayList<SourceMetrics>()
    var globalMetrics: Any? = null
    var storageMetrics: Any? = null
    var appNamespace: Any? = null
}
