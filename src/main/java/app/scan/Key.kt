/*
 * Keys have no equals override, so states compare by identity with DEFAULT.
 */
package app.scan

/** One tracked state; the first one that is not [KeyConstants.DEFAULT] wins. */
open class Key

object KeyConstants {
    @JvmField
    val DEFAULT = Key()
}
