package app.callbacks

import android.widget.Button
import android.widget.TextView
import app.dating.ErrorLogLambda
import app.dating.ExploreFragment
import app.dating.FragmentCallbackLambda
import app.dating.ServerRequest
import app.work2.ContextHelper

/** Runnable whose [kind] picks what it does with [first] and [second]. */
class RunnableAdapter(val kind: Int, val first: Any?, val second: Any?) : Runnable {
    override fun run() {
        when (kind) {
            // Scan button back after its 10 seconds.
            5 -> (second as Button).apply {
                isEnabled = true
                text = "Scan"
            }
            // A discovered service UUID: fetch its e-mails, each then loads its profile.
            6 -> {
                val fragment = first as ExploreFragment
                val uuid = second as String
                val onError = ErrorLogLambda(uuid, 1)
                ContextHelper.getRequestQueue(fragment.requireContext()).add(
                    ServerRequest(uuid, DispatchCallback(5, FragmentCallbackLambda(fragment, 1), onError), ResultDispatcher(onError, 11), 0.toByte())
                )
            }
            // The resend-OTP label gets its link colour back once the wait is over.
            else -> (first as TextView).setTextColor((first as TextView).linkTextColors)
        }
    }
}
