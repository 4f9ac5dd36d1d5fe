package values

/** Produces a value. */
typealias ValueSupplier = () -> Any?
