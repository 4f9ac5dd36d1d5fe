/*
 * A mutable db field, exposed directly to Java, starting out null.
 */
package database

/** Holds a reference to an open database (androidx.sqlite's DBRefHolder); empty until one is opened. */
class DbRefHolder(@JvmField val kind: Int) {
    @JvmField
    var db: Any? = null
}
