/*
 * Completes the push-token lookup for the home screen. On success it reads the saved username from
 * the UserProfile preferences and queues a request that carries that username and the token on the
 * shared request queue.
 */
package app.dating

import android.content.Context
import android.util.Log
import app.navigation.NavigationHolder
import app.work2.ContextHelper
import app.listeners.ConsumerAdapter
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.dravatix.NavHome

/**
 * OnCompleteListener for FCM token retrieval.
 * On success: sends the token to the server via sendTokenToServer.
 * On failure: logs error.
 */
class FcmTokenListener(private val home: NavHome) : NavigationHolder,
    OnCompleteListener<String> {
    val activity: NavHome get() = home

    override fun onComplete(task: Task<String>) {
        if (task.isSuccessful) {
            val token = task.result
            Log.d("FCM", "Current token received")

            // Retrieve username from SharedPreferences
            val sharedPref = home.getSharedPreferences("UserProfile", Context.MODE_PRIVATE)
            // With no stored username the "" default comes back, which passes the null check
            // below, so the request is sent with an empty username.
            val username = sharedPref.getString("username", "")

            if (username != null) {
                println("\uD83D\uDCE1 sendTokenToServer(): username = $username")
                val onTokenResponse = ConsumerAdapter(28)
                val onTokenError = ConsumerAdapter(28)

                val tokenRequest = UserQueryRequest(username, token, onTokenResponse, onTokenError)

                ContextHelper.getRequestQueue(home).add(tokenRequest)
            }
        } else {
            Log.e("FCM", "Fetching token failed", task.exception)
        }
    }
}
