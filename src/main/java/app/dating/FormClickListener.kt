/*
 * Handles three kinds of button click in one class: a block-user confirmation, a login submit, and
 * a sign-up submit. The public constructors load untyped slots, and onClick casts each slot back
 * according to position. Login and sign-up check their input first and queue a Volley request only
 * when the input passes, with success and failure wrapped in DispatchCallback/ResultDispatcher or
 * ResponseCallback. Sign-up also writes its fields into the shared SignUpForm.
 */
package app.dating

import android.app.AlertDialog
import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ProgressBar
import android.widget.Toast
import app.callbacks.DispatchCallback
import app.callbacks.ResultDispatcher
import app.work2.ContextHelper
import com.android.volley.RequestQueue
import session.SignUpForm
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.dravatix.MainActivity
import com.dravatix.SignUpActivity
import java.security.SecureRandom

/**
 * Every slot is nullable Any, so each branch must cast a slot to the type its constructor stored
 * there. A mismatch throws ClassCastException only when the button is clicked.
 */
class FormClickListener private constructor(private val position: Int, private var listenerHolder: Any?, private var fragment: Any?, private var any2: Any?, private var any3: Any?, private var any4: Any?, private var any5: Any?): View.OnClickListener {
    /**
     * This constructor always selects position 0. Its slots are rearranged: the slot named
     * fragment holds the Context, any2 holds the email, any3 holds the username, and any4 holds
     * the ExploreFragment.
     */
    constructor(listenerHolder: AlertDialog, context: Context, email: String, fragment: ExploreFragment, username: String, action: ProfileRemoveAction):
    this(0, listenerHolder, context, email, username, fragment, action)

    /**
     * The caller passes position itself: 1 runs the login branch, and any other value except 0
     * runs the sign-up branch.
     */
    constructor(listenerHolder: KeyEvent.Callback, fragment: TextInputEditText, any2: TextInputEditText, any3: KeyEvent.Callback, any4: Button, any5: View, position: Int):
            this(position, listenerHolder, fragment, any2, any3, any4, any5)

    override fun onClick(p0: View?) {
        when (position) {
            0 -> {
                val email = any2 as String
                val fragment = any4 as ExploreFragment
                val username = any3 as String
                val action = any5 as ProfileRemoveAction
                val listenerHolder = listenerHolder as AlertDialog
                // The current dialog is dismissed before the confirmation is built, so the two
                // dialogs never show at the same time.
                listenerHolder.dismiss()
                val context = this.fragment as Context
                AlertDialog.Builder(context)
                    .setTitle("Block $email?")
                    .setMessage("Are you sure you want to block this user?")
                    .setPositiveButton("Yes", BlockUserDialogListener(fragment, context, username, email, action))
                    .setNegativeButton("Cancel", DialogButtonListener(1))
                    .show()
            }
            1 -> {
                val progressBar = listenerHolder as ProgressBar
                progressBar.visibility = View.VISIBLE
                val email = fragment as TextInputEditText
                val password = any2 as TextInputEditText
                val activity = any3 as MainActivity
                val emailText = email.text.toString()
                val passwordText = password.text.toString()
                // Empty fields cancel the login at once and hide the progress bar again, so no
                // request is sent.
                if (emailText.isEmpty() || passwordText.isEmpty()) {
                    Toast.makeText(activity, "Please enter both email and password", Toast.LENGTH_SHORT).show()
                    progressBar.visibility = View.GONE
                } else {
                    Toast.makeText(activity, "Logging in...", Toast.LENGTH_SHORT).show()
                    val loginButton = any4 as Button
                    // The login button stays disabled while the request is in flight, which stops
                    // a second submit. Re-enabling it is left to the result handlers built below.
                    loginButton.setEnabled(false)
                    val successAction = LoginSuccessAction(emailText, any5 as CheckBox, activity, passwordText, loginButton, password, progressBar)
                    // The same failure handler serves as the fallback inside DispatchCallback and
                    // as the error dispatcher.
                    val failureAction = ChatRequestResultHandler(loginButton, progressBar, activity, 1)
                    val repository: RequestQueue = ContextHelper.getRequestQueue(activity)
                    val params = HashMap<String, String>()
                    params["email"] = emailText
                    params["password"] = passwordText
                    val login = QueryRequest(
                        params,
                        DispatchCallback(9, successAction, failureAction),
                        ResultDispatcher(failureAction, 12)
                    )
                    repository.add(login)
                }
            }
            else -> {
                val emailInput = fragment as TextInputEditText
                val usernameInput = any2 as TextInputEditText
                val password = any3 as TextInputEditText
                val activity = listenerHolder as SignUpActivity
                // A profile picture is checked before any text field, so without one the form is
                // not read at all.
                if (activity.selectedImage == null) {
                    Toast.makeText(
                        activity,
                        "Please select a profile picture",
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    // SignUpForm is written before validation runs, so it holds the latest input
                    // even when a check below rejects it.
                    SignUpForm.email = emailInput.text.toString()
                    SignUpForm.username = usernameInput.text.toString()
                    SignUpForm.password = password.text.toString()
                    if (SignUpForm.email.isEmpty()) {
                        emailInput.error = "Email is required"
                        emailInput.requestFocus()
                    } else if (!Regex("^[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,63}$").matches(SignUpForm.email)) {
                        emailInput.error = "Invalid email format"
                        emailInput.requestFocus()
                    } else if (SignUpForm.username.isEmpty()) {
                        usernameInput.error = "Username is required"
                        usernameInput.requestFocus()
                    } else if (SignUpForm.username.lowercase().contains("examplecorp")) {
                        usernameInput.error = "Username cannot contain 'examplecorp'"
                        usernameInput.requestFocus()
                    } else {
                        // The rules are checked in order, and only the first failure is shown. For
                        // example, "abcdefg" has 7 characters but fails the uppercase rule, and
                        // "Abcdef1" fails only the special-character rule.
                        val passwordError = when {
                            SignUpForm.password.length < 7 -> "Password must be at least 7 characters"
                            SignUpForm.password.none { it.isUpperCase() } -> "Password must contain at least one uppercase letter"
                            SignUpForm.password.none { it.isLowerCase() } -> "Password must contain at least one lowercase letter"
                            SignUpForm.password.none { it.isDigit() } -> "Password must contain at least one digit"
                            SignUpForm.password.none { it in "!@#$%^&*()-_+[]{}|;:,.<>?" } -> "Password must contain at least one special character"
                            else -> null
                        }
                        if (passwordError != null) {
                            password.error = passwordError
                            password.requestFocus()
                        } else {
                            // nextInt(900000) returns 0 to 899999, so the code falls between
                            // 100000 and 999999 and always has six digits. A draw of 0 gives
                            // "100000".
                            val code = (100000 + SecureRandom().nextInt(900000)).toString()
                            SignUpForm.otpCode = code
                            ContextHelper.getRequestQueue(activity).add(
                                UserQueryRequest(
                                    SignUpForm.email,
                                    code,
                                    ResponseCallback(CallbackLambdas.codeSentHandler, 4),
                                    ResponseCallback(CallbackLambdas.codeSendErrorHandler, 5)
                                )
                            )
                            val signUpButton = any4 as MaterialButton
                            signUpButton.isEnabled = false
                            // The same code that was stored in SignUpForm and sent with the
                            // request is also passed to the input dialog.
                            activity.showInputDialog(code, SignUpCheckHandler(signUpButton, any5 as ProgressBar, activity,
                                1
                            ))
                        }
                    }
                }
            }
        }
    }
}
