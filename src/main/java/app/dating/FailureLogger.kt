/*
 * The private constructor limits use to the two companion instances, and both print an empty line
 * when success is false and ignore msg.
 */
package app.dating

class FailureLogger private constructor(private val kind: Int) : (Boolean, String) -> Unit {
    override fun invoke(success: Boolean, msg: String) {
        when (kind) {
            0 -> {
                if (!success) System.out.println("")
            }

            else -> if (!success) {
                println("")
            }
        }
    }

    companion object {
        val emptyMessageInstance = FailureLogger(0)
        val noopInstance = FailureLogger(1)
    }
}
