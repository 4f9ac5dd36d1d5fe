/*
 * Implements many single-method interfaces in one class keyed by kind. It can serve as an inset
 * listener, Volley listener, Firebase component factory, task continuation and event transformer.
 * Each interface method branches on kind on its own, while apply and onResponse ignore kind
 * entirely. The Volley handlers report through shared handler functions held by CallbackLambdas.
 */
package app.dating

import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import com.android.volley.Response
import com.android.volley.VolleyError
import com.google.android.datatransport.Transformer
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.firebase.concurrent.ExecutorsRegistrar
import com.google.firebase.datatransport.TransportRegistrar
import com.google.firebase.installations.FirebaseInstallationsRegistrar
import com.dravatix.SignUpActivity
import com.dravatix.UserDetailChatroomActivity
import com.dravatix.UserProfileDetailActivity
import com.dravatix.UserProfileDetailMapActivity
import executor.UiExecutor
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.concurrent.ScheduledExecutorService
import org.json.JSONObject

public class CompositeCallback(public val kind: Int) : OnApplyWindowInsetsListener, Response.ErrorListener,
        Response.Listener<String>, androidx.arch.core.util.Function<Any?, Any?>, components.ComponentFactory<Any?>, Continuation<Any?, Any?>, Transformer<Any?, Any?> {

    /**
     * Encodes the event into an in-memory stream and returns its bytes. Because of the cast, any
     * value that is not a MessagingClientEventExtension throws ClassCastException.
     */
    override fun apply(value: Any?): Any? {
        val event = value as messaging.MessagingClientEventExtension
        val stream = ByteArrayOutputStream()
        try {
            messaging.MessagingEventEncoder.INSTANCE.encode(event, stream)
        } catch (iOException: IOException) {
            // write failures are ignored; whatever was written is returned
        }
        return stream.toByteArray()
    }

    /**
     * Kinds 18 to 20 return one of the three executors from ExecutorsRegistrar, and 21 returns the
     * UiExecutor singleton. Kinds 22 to 24 delegate to TransportRegistrar, and every other kind
     * builds Firebase installations from the container.
     */
    override fun create(value: components.ComponentContainer): Any? {
        when (kind) {
            18 -> return ExecutorsRegistrar.backgroundExecutor.get() as ScheduledExecutorService
            19 -> return ExecutorsRegistrar.blockingExecutor.get() as ScheduledExecutorService
            20 -> return ExecutorsRegistrar.liteExecutor.get() as ScheduledExecutorService
            21 -> {
                val executor = ExecutorsRegistrar.backgroundExecutor
                return UiExecutor.INSTANCE
            }
            22 -> {
                return TransportRegistrar.c(value)
            }
            23 -> {
                return TransportRegistrar.b(value)
            }
            24 -> {
                return TransportRegistrar.a(value)
            }
            else -> {
                return FirebaseInstallationsRegistrar.createInstallations(value)
            }
        }
    }

    /**
     * Applies the bar insets from getInsets(7) as padding. Kind 3 replaces all four sides. Kinds
     * 0, 4, 8 and every other kind keep the existing left, top and right padding and set only the
     * bottom. For example, a bottom inset of 48 px with kind 0 leaves the other sides as they were
     * and sets the bottom padding to 48.
     */
    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        when (kind) {
            0 -> {
                val signUp = SignUpActivity.DEFAULT_VALUE
                val bars = insets.getInsets(7)
                view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, bars.bottom)
            }
            3 -> {
                val signUp = SignUpActivity.DEFAULT_VALUE
                val bars = insets.getInsets(7)
                view.setPadding(bars.left, bars.top, bars.right, bars.bottom)
            }
            4 -> {
                val signUp = UserDetailChatroomActivity.DEFAULT_VALUE
                val bars = insets.getInsets(7)
                view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, bars.bottom)
            }
            8 -> {
                val signUp = UserProfileDetailActivity.DEFAULT_VALUE
                val bars = insets.getInsets(7)
                view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, bars.bottom)
            }
            else -> {
                val signUp = UserProfileDetailMapActivity.DEFAULT_VALUE
                val bars = insets.getInsets(7)
                view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, bars.bottom)
            }
        }
        // The insets are returned as received, not consumed.
        return insets
    }

    /**
     * Ignores the task: kind 26 yields 403 and any other kind yields -1.
     */
    override fun then(task: Task<Any?>): Any? {
        if (kind == 26) return 403
        return -1
    }

    /**
     * Only kinds 2 and 6 forward the error to CallbackLambdas handlers. Kind 2 passes the raw
     * message, or "An error occurred" when it is null. Kind 6 prefixes the message with "Volley
     * error: ", so a null message shows as "null". Other kinds take no action.
     */
    override fun onErrorResponse(error: VolleyError) {
        when (kind) {
            1 -> {
                val signUp = SignUpActivity.DEFAULT_VALUE
            }
            2 -> {
                val signUp = SignUpActivity.DEFAULT_VALUE
                val onError = CallbackLambdas.signUpErrorHandler
                val message = error.message
                onError.invoke(message ?: "An error occurred")
            }
            6 -> {
                val chatroom = UserDetailChatroomActivity.DEFAULT_VALUE
                CallbackLambdas.errorHandler.invoke("Volley error: ${error.message}")
            }
            else -> {
                val chatroom = UserDetailChatroomActivity.DEFAULT_VALUE
            }
        }
    }

    /**
     * Expects a JSON body with a boolean success field. The message comes from "message", falling
     * back to "error" and then to "Unknown error". For example, {"success":false,"error":"taken"}
     * calls errorHandler with "taken". A malformed body or a missing success field throws inside
     * the try and reports "Response parsing error: " plus the exception message.
     */
    override fun onResponse(body: String?) {
        val signUp = UserDetailChatroomActivity.DEFAULT_VALUE
        val onSuccess = CallbackLambdas.successHandler
        val onError = CallbackLambdas.errorHandler
        try {
            val jSONObject = JSONObject(body)
            val success = jSONObject.getBoolean("success")
            val message = jSONObject.optString("message", jSONObject.optString("error", "Unknown error"))
            if (success) {
                onSuccess.invoke(message)
            } else {
                onError.invoke(message)
            }
        } catch (e: Exception) {
            onError.invoke("Response parsing error: ${e.message}")
        }
    }
}
