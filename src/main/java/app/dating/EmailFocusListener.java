/*
 * Checks the sign-up email field when it loses focus. On leaving the field, the whole text is
 * matched against an email pattern. On a mismatch, an error is set on the field and a short toast
 * is shown. Gaining focus triggers no check.
 */
package app.dating;

import android.view.View;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputEditText;
import com.dravatix.SignUpActivity;

import kotlin.text.Regex;

public final class EmailFocusListener implements View.OnFocusChangeListener {
    public final TextInputEditText emailField;
    public final SignUpActivity activity;

    public EmailFocusListener(TextInputEditText textInputEditText, SignUpActivity signUpActivity) {
        this.emailField = textInputEditText;
        this.activity = signUpActivity;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        // reading the field initializes SignUpActivity
        int ignored = SignUpActivity.DEFAULT_VALUE;
        SignUpActivity signUpActivity = this.activity;
        if (!hasFocus) {
            TextInputEditText textInputEditText = this.emailField;
            if (!new Regex("[a-zA-Z0-9._-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,}").toPattern().matcher(String.valueOf(textInputEditText.getText())).matches()) {
                textInputEditText.setError("Invalid email format");
                Toast.makeText(signUpActivity, "Please enter a valid email address", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
