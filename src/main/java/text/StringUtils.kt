/*
 * Forwards to Kotlin text functions. trim throws on null input, and substringAfterLastDot("a.b.c",
 * "x") gives "c", or "x" when there is no dot.
 */
package text

/** Kotlin text helpers under the names the callers use. */
object StringUtils {
    @JvmStatic
    fun isAnyOf(c: Char, chars: CharSequence): Boolean = chars.contains(c)

    @JvmStatic
    fun trim(text: CharSequence?): CharSequence = text!!.trim()

    @JvmStatic
    fun containsText(text: CharSequence, other: CharSequence, ignoreCase: Boolean): Boolean =
        text.contains(other, ignoreCase)

    @JvmStatic
    fun substringAfterLastDot(text: String, missing: String): String = text.substringAfterLast('.', missing)
}
