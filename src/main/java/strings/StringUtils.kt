package strings

/** Kotlin's trim under the name the callers use. */
object StringUtils {
    @JvmStatic
    fun trim(text: CharSequence?): CharSequence = text!!.trim()
}
