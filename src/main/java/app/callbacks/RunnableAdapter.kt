/*
 * Each kind casts first and second to the types its job needs, so a caller passing the wrong types
 * gets a ClassCastException only when the Runnable runs, not when it is built.
 */
package app.callbacks

import android.widget.Button
import android.widget.TextView
import app.dating.ErrorLogLambda
import app.dating.ExploreFragment
import app.dating.FragmentCallbackLambda
import app.dating.ServerRequest
import app.work2.ContextHelper

/** Runnable whose [kind] picks what it does with [first] and [second]: 5 Scan button back, 6 fetch a found UUID's e-mails, else resend-OTP label colour back. */
class RunnableAdapter(val kind: Int, val first: Any?, val second: Any?) : Runnable {
    override fun run() {
        when (kind) {
            5 -> (second as Button).apply {
                isEnabled = true
                text = "Scan"
            }
            // The same ErrorLogLambda, tied to the UUID, goes to both the DispatchCallback and the
            // ResultDispatcher, so both failure paths reach one handler.
            6 -> {
                val fragment = first as ExploreFragment
                val uuid = second as String
                val onError = ErrorLogLambda(uuid, 1)
                ContextHelper.getRequestQueue(fragment.requireContext()).add(
                    ServerRequest(uuid, DispatchCallback(5, FragmentCallbackLambda(fragment, 1), onError), ResultDispatcher(onError, 11), 0.toByte())
                )
            }
            else -> (first as TextView).setTextColor((first as TextView).linkTextColors)
        }
    }
}
