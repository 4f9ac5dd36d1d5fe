/*
 * Runs one of three account steps as a callback chosen by type, each taking the server reply as a
 * String. Any type other than 0 or 1 queues a ServerRequest with code 18, with a type-1 instance
 * of this class in its success handler, then wipes the saved preferences and restarts MainActivity
 * in a new task. Type 1, on a "success" reply, queues a second ServerRequest with code 17. Type 0
 * records the profile image URL and shows the reply.
 */
package app.dating

import android.content.Intent
import android.widget.Toast
import app.listeners.ConsumerAdapter
import app.work2.ContextHelper
import com.dravatix.MainActivity
import com.dravatix.serverLink

class AccountActionLambda(
    val fragment: ProfileEditFragment,
    val username: String,
    val type: Int
) : Function1<Any?, Any?> {
    // Step 1's reply comes after the restart has detached the fragment, so its queue is reached
    // through the application context taken while the fragment was attached.
    private val appContext = fragment.context?.applicationContext

    override fun invoke(param: Any?): Any? {
        when (type) {
            0 -> {
                val response = param as String

                // Save image URL in shared preferences
                val prefs = fragment.sharedPreferences.edit()
                // For username "amy" this stores serverLink() followed by "/icebreaker/img/amy".
                val imageUrl = serverLink() + "/icebreaker/img/$username"
                prefs.putString("profileImageURL", imageUrl)

                prefs.apply()
                Toast.makeText(fragment.requireContext(), response, Toast.LENGTH_LONG).show()
            }

            1 -> {
                val response = param as String
                // Only the exact string "success" continues; any other reply ends the chain here.
                if (response == "success") {
                    val context = appContext ?: fragment.requireContext()
                    val successListener = ConsumerAdapter(26)
                    val errorListener = ConsumerAdapter(27)
                    val req = ServerRequest(username, successListener, errorListener, 17, 0.toByte())
                    val repository = ContextHelper.getRequestQueue(context)
                    repository.add(req)
                }
            }

            else -> {
                val response = param as String
                val context = fragment.requireContext()
                // Built before the preferences are cleared, so it keeps this username and captures
                // the application context while the fragment is still attached.
                val def = AccountActionLambda(fragment, username, 1)
                val error = ProfileCallbackHandler(fragment, 3)

                val repository = ContextHelper.getRequestQueue(context)
                val successListener = ResponseCallback(def, 2)
                val errorListener = ResponseCallback(error, 3)
                val request = ServerRequest(username, successListener, errorListener, 18, false)
                repository.add(request)

                Toast.makeText(fragment.requireContext(), "Account deleted successfully.", Toast.LENGTH_LONG).show()

                val prefs = fragment.sharedPreferences
                prefs.edit().clear().apply()

                val intent = Intent(fragment.requireContext(), MainActivity::class.java)
                // CLEAR_TASK with NEW_TASK drops the existing activities, so Back cannot return to
                // the deleted profile.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                fragment.startActivity(intent)
            }
        }
        return Unit
    }
}
