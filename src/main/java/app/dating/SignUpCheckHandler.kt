/*
 * Manages the sign-up button and progress bar while the account is being created. In any mode but
 * 0, the handler takes a Boolean; on true it builds a new image file name and queues the
 * UserRequest, and it creates a mode-0 handler for the same views. That mode-0 handler, called
 * with a String, re-enables the button, hides the progress bar and shows an error dialog that
 * can't be cancelled.
 */
package app.dating

import android.app.AlertDialog
import android.view.View
import android.widget.ProgressBar
import session.SignUpForm
import com.google.android.material.button.MaterialButton
import com.dravatix.SignUpActivity
import java.util.UUID
import app.work2.ContextHelper
import app.scan.TaskLambda

class SignUpCheckHandler(val button: MaterialButton, val progressBar: ProgressBar, val activity: SignUpActivity, val mode: Int) : Function1<Any?, Any> {
    override fun invoke(p1: Any?): Any {
        when (mode) {
            0 -> {
                // The cast only checks the type; a non-String argument throws ClassCastException
                // before the UI is restored.
                p1 as String
                button.isEnabled = true
                progressBar.visibility = View.GONE

                val dialogBuilder = AlertDialog.Builder(activity)
                dialogBuilder.setTitle("Error")
                    .setMessage("User already exists in the database.")
                    .setCancelable(false)
                    .setPositiveButton("OK", DialogButtonListener(6))
                    .show()
            }
            else -> {
                val userExists = p1 as Boolean
                // On false nothing changes: the button and progress bar keep their current state.
                if (userExists) {
                    button.isEnabled = false
                    progressBar.visibility = View.VISIBLE

                    // A random UUID gives each attempt its own file name. It is stored in SignUpForm.imageFileName
                    // and also passed to the request.
                    val fileNameWithExtension = "${SignUpForm.email}_${UUID.randomUUID()}.jpg"
                    SignUpForm.imageFileName = fileNameWithExtension

                    val task = TaskLambda(activity, 5)
                    // existsHandler is passed both to UserAddedResponseListener and, in mode 1, to
                    // CallbackDispatcher.
                    val existsHandler = SignUpCheckHandler(button, progressBar, activity, 0)
                    val requestQueue = ContextHelper.getRequestQueue(activity)
                    requestQueue.add(
                        UserRequest(
                            SignUpForm.email,
                            SignUpForm.username,
                            SignUpForm.password,
                            fileNameWithExtension,
                            UserAddedResponseListener(activity, SignUpForm.email, SignUpForm.username, task, existsHandler),
                            CallbackDispatcher(existsHandler, 1)
                        )
                    )
                }
            }
        }
        return Unit
    }
}
