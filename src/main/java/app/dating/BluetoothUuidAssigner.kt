/*
 * Generates a random UUID that shares the 8-character prefix of AppConstants.serviceUuid and sends
 * it in a ServerRequest. The ResponseHandler gets the activity, e-mail, uuid and this assigner.
 * Both the success dispatcher and the error listener hold the same ActionLambda around this
 * assigner, the object BluetoothUuidRetryTask calls assignBluetoothUuid on. Each attempt therefore
 * uses a freshly generated id.
 */
package app.dating

import app.work.ActionLambda
import app.callbacks.DispatchCallback
import app.work2.ContextHelper
import com.dravatix.SignUpActivity
import java.util.Locale
import java.util.UUID

class BluetoothUuidAssigner(val activity: SignUpActivity, val email: String) :
    () -> Any {
    @Override
    override fun invoke(): Any {
        // Lets the assigner stand wherever a () -> Any is expected; it only queues the request and
        // returns Unit at once, before any reply.
        assignBluetoothUuid()
        return Unit
    }

    fun assignBluetoothUuid() {
        // Build an uppercase UUID-style id with a fixed prefix from random hex digits
        val raw = UUID.randomUUID().toString().replace("-", "")
        // All 32 characters pass because UUID hex digits are lowercase. After the 8-character
        // prefix only the first 24 are used; the last 8 are dropped.
        val hex = raw.filter { it in '0'..'9' || it in 'a'..'f' }.take(32)
        // Example: hex "0123456789abcdef0123456789abcdef" gives the id "07041776" followed by
        // those digits, which becomes "07041776-0123-4567-89AB-CDEF01234567".
        val id = "07041776" + hex
        // Cuts the 40-character id into the 8-4-4-4-12 layout and uppercases it. A new id is built
        // on every call, including retries.
        val uuid = (id.substring(0, 8) + "-" + id.substring(8, 12) + "-" + id.substring(12, 16) +
            "-" + id.substring(16, 20) + "-" + id.substring(20, 32)).uppercase(Locale.ROOT)
        val baseContext = activity.baseContext
        val successCallback = ResponseHandler(activity, email, uuid, this@BluetoothUuidAssigner, 1)
        // The same retryAction is passed to both the success dispatcher and the error listener.
        val retryAction = ActionLambda(this@BluetoothUuidAssigner, 6)
        val queue = ContextHelper.getRequestQueue(baseContext)
        val listener = DispatchCallback(20, successCallback, retryAction)
        val errorListener = CallbackDispatcher(retryAction, 2)
        queue.add(ServerRequest(uuid, listener, errorListener))
    }
}
