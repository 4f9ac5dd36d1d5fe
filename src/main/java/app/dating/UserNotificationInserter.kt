/*
 * Callback for a notification insert about a dating profile. On success it queues a
 * UserQueryRequest pairing the fragment's username with the profile name. Replies go to
 * ChatRequestResultHandler kind 0 and errors go to ActionLambda, each wrapped in a
 * ResultDispatcher.
 */
package app.dating

import app.callbacks.ResultDispatcher
import com.android.volley.Response
import app.work.ActionLambda
import app.work2.requestQueue
import com.dravatix.DatingFragment

class UserNotificationInserter(
    private val profile: DatingUserProfile,
    private val fragment: DatingFragment
) : (Boolean, String, Int?) -> Unit {
    /**
     * The pair request is queued only on success. notificationCount is only logged.
     */
    override fun invoke(success: Boolean, message: String, notificationCount: Int?) {
        if (success) {
            val name = profile.name
            System.out.println("this is from insertUserNotification:  $name")
            val username = fragment.username

            // Kind 0 reads secondary as the push recipient and tertiary as the requester, so the
            // profile's owner gets a push naming the current user.
            val resultCallback = ChatRequestResultHandler(fragment, name, username, 0)
            val errorCallback = ActionLambda(fragment, 1)
            // Send insert request to the server
            val ctx = fragment.requireContext()
            val request = UserQueryRequest(
                username,
                name,
                ResultDispatcher(resultCallback, 9) as Response.Listener<String>,
                ResultDispatcher(errorCallback, 10) as Response.ErrorListener,
                1
            )
            ctx.requestQueue()
                .add(request)
            // This prints as soon as the request is queued, before any server reply.
            System.out.println("Success insert noti!: $notificationCount")
        } else {
            System.out.println("Error: $message")
        }
    }
}
