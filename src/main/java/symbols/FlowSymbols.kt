/*
 * Offers unique marker objects compared by identity; NULL stands for a stored null.
 */
package symbols

/** Sentinels of state cells. */
object FlowSymbols {
    @JvmField
    val NULL = Any()
}
