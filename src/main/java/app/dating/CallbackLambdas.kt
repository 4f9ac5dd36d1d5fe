/*
 * Provides small reusable callbacks chosen by id. Ids 0 and 6 to 9 only cast the argument, which
 * still throws ClassCastException on a wrong type, and return Unit. Ids 1, 2, 12 and any unknown
 * id write logs, 3 and 4 print an empty line, 10 and 11 print the string, and 5 returns a
 * two-digit hex string. The companion keeps one shared instance per id from 0 to 12, and its
 * descriptive names are aliases of those same objects.
 */
package app.dating

import android.util.Log

class CallbackLambdas(val id: Int) : Function1<Any?, Any?> {
    override fun invoke(param: Any?): Any? {
        return when (id) {
            0 -> {
                param as String
                Unit
            }
            1 -> {
                // Logs only for the exact reply "success"; other replies are ignored.
                if (param as String == "success") Log.d("NavHome", "Username removed from server on logout")
                Unit
            }
            2 -> {
                Log.e("NavHome", "Failed to remove username: ${param as String}")
                Unit
            }
            3 -> {
                param as String
                println("")
                Unit
            }
            4 -> {
                param as String
                println("")
                Unit
            }
            // toByte keeps the low 8 bits and the formatter prints a negative byte as unsigned, so
            // 10 gives "0a", 255 gives "ff" and 300 gives "2c".
            5 -> "%02x".format((param as Number).toByte())
            6 -> {
                param as String
                Unit
            }
            7 -> {
                param as String
                Unit
            }
            8 -> {
                param as String
                Unit
            }
            9 -> {
                param as Boolean
                Unit
            }
            10 -> {
                println(param as String)
                Unit
            }
            11 -> {
                println(param as String)
                Unit
            }
            else -> {
                Log.e("UserProfileDetailMapActivity", "Error fetching profile: ${param as String}")
                Unit
            }
        }
    }

    companion object {
        val handler0 = CallbackLambdas(0)
        val handler1 = CallbackLambdas(1)
        val handler2 = CallbackLambdas(2)
        val handler3 = CallbackLambdas(3)
        val handler4 = CallbackLambdas(4)
        val handler5 = CallbackLambdas(5)
        val handler6 = CallbackLambdas(6)
        val codeSentHandler = CallbackLambdas(7)
        val codeSendErrorHandler = CallbackLambdas(8)
        val handler9 = CallbackLambdas(9)
        val handler10 = CallbackLambdas(10)
        val handler11 = CallbackLambdas(11)
        val handler12 = CallbackLambdas(12)
        val errorLogger = handler12
        val uuidClickListener = handler10
        val signUpErrorHandler = handler3
        val successHandler = handler6
        val errorHandler = handler11
    }
}
