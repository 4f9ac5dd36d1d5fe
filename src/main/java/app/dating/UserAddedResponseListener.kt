package app.dating

import com.dravatix.SignUpActivity

class UserAddedResponseListener(
    val activity: SignUpActivity,
    val userId: String,
    val userToken: String,
    val progressDialog: TaskLambda,
    val errorSink: SignUpCheckHandler
) : S0.r_2 {
    override fun onResponse(result: Any?) {
        val jsonString = result as String?

        val defaultValue = SignUpActivity.DEFAULT_VALUE

        // Only the exact text "User added successfully." queues the follow-up query and runs
        // progressDialog. Any other text goes to errorSink.
        val message = g4.j_2.H(jsonString!!).toString()
        if (message == "User added successfully.") {
            val rQueue = N0.f_2.p(activity)
            val listener = DispatchCallback(19, activity, userId)
            rQueue.a(
                UserQueryRequest(
                    userId, userToken,
                    listener, CompletionWrapper(1)
                )
            )

            progressDialog.invoke()
        } else {
            errorSink.invoke(message)
        }
    }
}
