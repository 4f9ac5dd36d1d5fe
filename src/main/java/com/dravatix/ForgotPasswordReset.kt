/*
 * Sets up a password reset screen with an email field that carries a SpaceBlockingFilter and a
 * FieldTextWatcher, and a send button handled by DispatchClickListener. onCreate binds both views
 * before attaching any filter or listener to them.
 */
package com.dravatix

import android.os.Bundle
import android.view.View
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import app.dating.DispatchClickListener
import app.dating.FieldTextWatcher
import app.dating.SpaceBlockingFilter
import app.listeners.ConsumerAdapter

class ForgotPasswordReset : AppCompatActivity() {

    lateinit var emailEditText: TextInputEditText
    lateinit var sendButton: MaterialButton

    companion object {
        /**
         * JvmField makes resultCode a static field readable from Java.
         */
        @JvmField
        val resultCode: Int = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.reset_password)

        val rootView = findViewById<View>(android.R.id.content)
        ViewCompat.setOnApplyWindowInsetsListener(rootView, ConsumerAdapter(8))

        emailEditText = findViewById(R.id.emailEditText)
        sendButton = findViewById(R.id.sendButton)

        // Apply filters and listeners
        emailEditText.filters = arrayOf(SpaceBlockingFilter(0))
        emailEditText.addTextChangedListener(FieldTextWatcher(this, 0))

        sendButton.setOnClickListener(DispatchClickListener(this, 1))
    }
}
