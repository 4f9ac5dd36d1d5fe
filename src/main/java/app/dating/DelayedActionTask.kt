package app.dating

/**
 * Both action values send a new verification code.
 */
class DelayedActionTask(val sender: VerificationCodeSender, val action: Int) : Runnable {
    override fun run() {
        when (action) {
            0 -> {
                sender.sendVerificationCode()
            }

            else -> {
                sender.sendVerificationCode()
            }
        }
    }
}
