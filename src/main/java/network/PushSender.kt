/*
 * Creates ready Tasks and sends pushes: each sendPush call builds a new Volley queue and adds one
 * UserQueryRequest whose success and error listeners are both ConsumerAdapter kind 28.
 */
package network

import android.content.Context
import app.dating.UserQueryRequest
import app.listeners.ConsumerAdapter
import com.android.volley.toolbox.Volley
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

/** Sends a push message to a user; also makes a finished task. */
object PushSender {
    @JvmStatic
    fun <T> finishedTask(result: T): Task<T> = Tasks.forResult(result)

    @JvmStatic
    fun sendPush(context: Context, username: String?, message: String) {
        Volley.newRequestQueue(context).add(
            UserQueryRequest(username, message, ConsumerAdapter(PUSH_KIND), ConsumerAdapter(PUSH_KIND), 0.toByte())
        )
    }

    private const val PUSH_KIND = 28
}
