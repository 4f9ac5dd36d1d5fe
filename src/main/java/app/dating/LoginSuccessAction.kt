/*
 * Runs after a successful login. It records the email for the session and saves or clears stored
 * credentials depending on the remember checkbox. It then restores the login controls and moves to
 * the home screen. The login activity is finished, so going back does not return to it.
 */
package app.dating

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ProgressBar
import com.google.android.material.textfield.TextInputEditText
import com.dravatix.MainActivity
import com.dravatix.NavHome

public class LoginSuccessAction(
    val email: String,
    val rememberCheckBox: CheckBox,
    val activity: MainActivity,
    val password: String,
    val loginButton: Button,
    val passwordInput: TextInputEditText,
    val progressBar: ProgressBar,
) : () -> Unit {
    override fun invoke() {
        session.CurrentUser.email = email
        if (rememberCheckBox.isChecked) {
            val v = MainActivity.defaultValue
            activity.prefs
                .edit()
                .putString("email", email)
                .putString("password", password)
                .apply()
        } else {
            val v = MainActivity.defaultValue
            activity.prefs
                .edit()
                .remove("email")
                .remove("password")
                .apply()
        }
        loginButton.isEnabled = true
        session.UserProfileStore(activity, email, PrefsProvider(activity, email))
        // The password field is emptied only when the credentials were not kept.
        if (!rememberCheckBox.isChecked) {
            passwordInput.setText("")
        }
        progressBar.visibility = View.GONE
        val intent = Intent(activity, NavHome::class.java)
        activity.startActivity(intent)
        activity.finish()
    }
}
