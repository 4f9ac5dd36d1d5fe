/*
 * Handles the server's reply to adding a user during sign-up. A confirmed add queues a user query
 * for the same email and username and shows the success dialog. Any other reply is reported as
 * text.
 */
package app.dating

import app.callbacks.DispatchCallback
import app.scan.TaskLambda
import com.android.volley.Response
import app.work2.ContextHelper
import com.dravatix.SignUpActivity

class UserAddedResponseListener(
    val activity: SignUpActivity,
    val email: String,
    val username: String,
    val showSuccessDialog: TaskLambda,
    val errorSink: SignUpCheckHandler
) : Response.Listener<String> {
    /**
     * A null result throws NullPointerException at the !! before either branch runs.
     */
    override fun onResponse(result: String?) {
        val defaultValue = SignUpActivity.DEFAULT_VALUE

        // Only the exact text "User added successfully." queues the follow-up query and runs
        // showSuccessDialog. Any other text goes to errorSink.
        val message = result!!.trim().toString()
        if (message == "User added successfully.") {
            val rQueue = ContextHelper.getRequestQueue(activity)
            // The query's listener gets code 19 along with the activity and email.
            val listener = DispatchCallback(19, activity, email)
            rQueue.add(
                UserQueryRequest(
                    email, username,
                    listener, CompositeCallback(1)
                )
            )

            // The dialog runs right after the query is queued, not after it answers.
            showSuccessDialog.invoke()
        } else {
            errorSink.invoke(message)
        }
    }
}
