/*
 * Builds the login screen. It looks up the form's views, refills them from saved preferences when
 * an email was stored, and hands each click to a listener object. The preferences are created
 * lazily on first access, which happens inside onCreate.
 */
package com.dravatix

import android.content.SharedPreferences
import android.os.Bundle
import android.widget.Button
import android.widget.CheckBox
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.dating.ClickActionListener
import app.dating.ClickHandler
import app.dating.DispatchClickListener
import app.dating.FormClickListener
import app.dating.PrefsProvider
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

/** The launcher: the login form with remember-me and the links to sign-up and password reset. */
class MainActivity : AppCompatActivity() {

    companion object {
        @JvmField
        val defaultValue = 0
    }

    /**
     * Lazy, so the provider runs only once the activity is attached as a Context. The result is
     * cast, so a provider returning anything else throws here.
     */
    val prefs: SharedPreferences by lazy { PrefsProvider(this).invoke() as SharedPreferences }
    var securityChecked = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setContentView must come before every findViewById below, or the lookups return null.
        setContentView(R.layout.activity_main)
        val emailEditText = findViewById<TextInputEditText>(R.id.editTextEmail)
        val passwordEditText = findViewById<TextInputEditText>(R.id.editTextPassword)
        val passwordLayout = findViewById<TextInputLayout>(R.id.textInputLayoutPassword)
        val rememberMe = findViewById<CheckBox>(R.id.checkBoxRememberMe)
        val loginButton = findViewById<Button>(R.id.buttonLogin)
        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        val forgotPassword = findViewById<TextView>(R.id.textViewForgotPassword)

        val savedEmail = prefs.getString("email", null)
        // A stored email stands for remember-me having been on. The password falls back to an
        // empty string, and the checkbox is ticked again.
        if (savedEmail != null) {
            emailEditText.setText(savedEmail)
            passwordEditText.setText(prefs.getString("password", ""))
            rememberMe.isChecked = true
        }
        loginButton.setOnClickListener(
            FormClickListener(progressBar, emailEditText, passwordEditText, this, loginButton, rememberMe, 1)
        )
        passwordLayout.setEndIconOnClickListener(ClickActionListener(this, passwordEditText, passwordLayout, 1))
        findViewById<TextView>(R.id.textViewSignUp).setOnClickListener(DispatchClickListener(this, 2))
        forgotPassword.setOnClickListener(ClickHandler(1, forgotPassword, this))
    }
}
