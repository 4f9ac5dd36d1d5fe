/*
 * Routes many unrelated callback interfaces through one class. Each instance holds a target object
 * and an integer kind. Each interface method casts target to the type it needs and, where it has
 * several cases, switches on kind. Activity results load a picked image into the sign-up screen.
 * send posts a gzipped JSON batch over HttpURLConnection and maps the outcome to an HttpResponse.
 * commitContent hands keyboard content to a View. The Volley listeners forward text to handlers or
 * fill a profile screen, and onComplete and then finish messaging tasks. A target of the wrong
 * type for the called method fails at its cast with ClassCastException.
 */
package app.dating

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.core.view.ContentInfoCompat
import androidx.core.view.ViewCompat
import androidx.core.view.inputmethod.InputContentInfoCompat
import com.android.volley.Response
import com.android.volley.VolleyError
import com.bumptech.glide.Glide
import com.google.android.datatransport.runtime.logging.Logging
import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.RuntimeExecutionException
import com.google.android.gms.tasks.Task
import com.google.firebase.encoders.EncodingException
import com.google.android.material.imageview.ShapeableImageView
import com.dravatix.R
import com.dravatix.serverLink
import com.dravatix.SignUpActivity
import com.dravatix.UserDetailChatroomActivity
import com.dravatix.UserProfileDetailActivity
import com.dravatix.UserProfileDetailMapActivity
import org.json.JSONObject
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.URL
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import java.util.concurrent.ScheduledFuture
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

/**
 * target is used only through casts inside each method, so the pairing of target and kind chosen
 * at construction decides which branch runs and what type must be supplied.
 */
class CallbackDispatcher(val target: Any?, val kind: Int) :
    ActivityResultCallback<ActivityResult>, Response.ErrorListener, Response.Listener<String>,
    components.ComponentFactory<Any?>, Continuation<Any?, String>, OnCompleteListener<Any?> {

    /**
     * Only RESULT_OK with a non-null data URI changes the screen, so a cancelled pick or a missing
     * URI keeps the previous selection. The URI, the corrected bitmap and the image view are
     * updated in that order, so selectedImage always holds the bitmap being shown.
     */
    override fun onActivityResult(result: ActivityResult) {
        val activityResult = result
        val activity = target as SignUpActivity

        val kind = SignUpActivity.DEFAULT_VALUE
        if (activityResult.resultCode == Activity.RESULT_OK) {
            activityResult.data?.data?.let { uri ->
                activity.selectedImageUri = uri

                // getBitmap decodes the full image on the calling thread and throws IOException if
                // the URI cannot be read, and nothing here catches it.
                var sourceImage = MediaStore.Images.Media.getBitmap(activity.contentResolver, uri)

                sourceImage = activity.correctImageOrientation(sourceImage, uri)

                activity.selectedImage = sourceImage

                activity.findViewById<ShapeableImageView>(R.id.imageSelect)
                    .setImageBitmap(activity.selectedImage)
            }
        }
    }

    /**
     * Posts one batched log request. Connection and write failures come back as an HttpResponse
     * instead of being thrown: connect and unknown-host errors become 500, and encoding or other
     * write-time IO errors become 400, each with no redirect and a wait of 0. Errors raised while
     * reading the response are not caught here.
     */
    fun send(request: transport.BackendRequest): transport.HttpResponse {
        val backend = target as transport.CctTransportBackend
        val TAG = "CctTransportBackend"
        val logTag = util.Logging.tag(TAG)
        val url = request.url
        if (Log.isLoggable(logTag, Log.INFO)) {
            Log.i(logTag, String.format("Making request to: %s", url))
        }
        val connection = url.openConnection() as HttpURLConnection
        // The connect timeout is fixed at 30 seconds, while the read timeout comes from the
        // backend.
        connection.setConnectTimeout(30000)
        connection.setReadTimeout(backend.readTimeout)
        connection.setDoOutput(true)
        // Redirects are not followed, so 301, 302 and 307 reach the caller with their Location
        // turned into a URL.
        connection.setInstanceFollowRedirects(false)
        connection.setRequestMethod("POST")
        connection.setRequestProperty(
            "User-Agent",
            "datatransport/" + "3.2.0" + " android/"
        )
        // The body below is always gzipped to match this header. Accept-Encoding lets the server
        // gzip its reply, which the read path unwraps only when it says so.
        connection.setRequestProperty("Content-Encoding", "gzip")
        connection.setRequestProperty("Content-Type", "application/json")
        connection.setRequestProperty("Accept-Encoding", "gzip")

        (request.apiKey as String?)?.let {
            // The key header is sent only when the request carries a key.
            connection.setRequestProperty("X-Goog-Api-Key", it)
        }
        try {
            // The nested use blocks close the gzip stream first, which writes its trailer, and
            // then the connection's output stream.
            connection.getOutputStream().use { os ->
                GZIPOutputStream(os).use { gzipOs ->
                    val out = BufferedWriter(OutputStreamWriter(gzipOs))
                    // The encoder context is built from the backend's JSON config, so per-type
                    // encoders, the fallback and null skipping all follow that config.
                    val enc = backend.dataEncoder.config as encoding.JsonEncoderConfig
                    val writer = encoding.JsonValueObjectEncoderContext(
                        out,
                        enc.objectEncoders,
                        enc.valueEncoders,
                        enc.fallbackEncoder,
                        enc.ignoreNullValues
                    )
                    val requestBody = request.body as transport.BatchedLogRequest
                    writer.add(requestBody)
                    // Both flushes push buffered text down into the gzip stream before use closes
                    // it. The BufferedWriter itself is never closed, so without them the tail of
                    // the JSON could be lost.
                    writer.flush()
                    writer.writer.flush()
                }
            }
        } catch (e: ConnectException) {
            Logging.e(TAG, "Couldn't open connection, returning with 500", e)
            return transport.HttpResponse(
                HttpURLConnection.HTTP_INTERNAL_ERROR,
                null,
                0L
            )
        } catch (e: UnknownHostException) {
            Logging.e(TAG, "Couldn't open connection, returning with 500", e)
            return transport.HttpResponse(
                HttpURLConnection.HTTP_INTERNAL_ERROR,
                null,
                0L
            )
        } catch (e: EncodingException) {
            Logging.e(TAG, "Couldn't encode request, returning with 400", e)
            return transport.HttpResponse(
                HttpURLConnection.HTTP_BAD_REQUEST,
                null,
                0L
            )
        } catch (e: IOException) {
            // ConnectException and UnknownHostException are IOException subclasses caught above,
            // so only other write-time IO failures reach this branch.
            Logging.e(TAG, "Couldn't encode request, returning with 400", e)
            return transport.HttpResponse(
                HttpURLConnection.HTTP_BAD_REQUEST,
                null,
                0L
            )
        }

        // Reading the status code can itself throw IOException, which propagates to the caller.
        val responseCode = connection.getResponseCode()
        if (Log.isLoggable(logTag, Log.INFO)) {
            Log.i(
                logTag, String.format("Status Code: %d", responseCode)
            )
        }
        Logging.d(
            TAG, "Content-Type: %s", connection.getHeaderField("Content-Type")
        )
        Logging.d(
            TAG, "Content-Encoding: %s", connection.getHeaderField("Content-Encoding")
        )
        // 307 is a temporary redirect
        if (responseCode == HttpURLConnection.HTTP_MOVED_PERM ||
            responseCode == HttpURLConnection.HTTP_MOVED_TEMP ||
            responseCode == 307
        ) {
            val redirect = connection.getHeaderField("Location")
            // URL(redirect) throws MalformedURLException when the Location header is missing or
            // not an absolute URL.
            return transport.HttpResponse(responseCode, URL(redirect), 0L)
        }
        if (responseCode != HttpURLConnection.HTTP_OK) {
            // Any other status, including other 2xx codes, returns without reading the body.
            return transport.HttpResponse(responseCode, null, 0L)
        }
        // For 200, the body is decompressed only when Content-Encoding is exactly "gzip"; a
        // missing header means it is read raw. Only the parsed nextRequestWaitMillis is kept, for
        // example a reply giving 5000 yields HttpResponse(200, null, 5000).
        return connection.getInputStream().use { inputStream ->
            val gzipInputStream: InputStream =
                if ("gzip" == connection.getHeaderField("Content-Encoding"))
                    GZIPInputStream(inputStream)
                else
                    inputStream
            gzipInputStream.use {
                val nextRequestWaitMillis: Long = transport.LogResponse
                    .fromJson(BufferedReader(InputStreamReader(it)))
                    .nextRequestWaitMillis
                transport.HttpResponse(HttpURLConnection.HTTP_OK, null, nextRequestWaitMillis)
            }
        }
    }

    /**
     * Returns the stored target unchanged, whatever the container holds.
     */
    override fun create(container: components.ComponentContainer): Any? = target

    /**
     * Returns true only when performReceiveContent returns null, meaning the View took all of the
     * payload. A failed permission request returns false before any payload is built.
     */
    fun commitContent(inputContentInfoCompat: InputContentInfoCompat, flags: Int, opts: Bundle?): Boolean {
        val SDK_INT = Build.VERSION.SDK_INT

        var opts = opts

        // flag 1 asks for a read permission on the content URI
        if (SDK_INT >= 25 && (flags and 1) != 0) {
            try {
                inputContentInfoCompat.requestPermission()
            } catch (e: Exception) {
                Log.w(
                    "InputConnectionCompat",
                    "Can't insert content from IME; requestPermission() failed",
                    e
                )
                return false
            }

            val inputContentInfo =
                inputContentInfoCompat.unwrap() as Parcelable?
            opts = if (opts == null) Bundle() else Bundle(opts)
            // The unwrapped content info travels in the extras under this key. It is added only on
            // the permission path.
            opts.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", inputContentInfo)
        }

        // The clip has a single item holding the content URI and is labelled with the content's
        // description.
        val clip = ClipData(
            inputContentInfoCompat.description,
            ClipData.Item(inputContentInfoCompat.contentUri)
        )
        val builder: ContentInfoCompat.Builder = if (SDK_INT >= 31) {
            ContentInfoCompat.Builder(clip, 2)
        } else {
            val compatBuilder = ContentInfoCompat.Builder(clip, 2)
            compatBuilder
        }
        builder.setLinkUri(inputContentInfoCompat.linkUri)
        builder.setExtras(opts)
        val payload: ContentInfoCompat = builder.build()
        // target must be a View. A non-null return means part of the payload was not accepted,
        // which yields false.
        return ViewCompat.performReceiveContent(target as View, payload) == null
    }

    /**
     * Kind 18 finishes a wakeful intent, and 19 resolves a bind request's task with null. Every
     * other kind cancels a scheduled future without interrupting it if it is running. The task's
     * own result or failure is never inspected.
     */
    override fun onComplete(task: Task<Any?>) {
        when (kind) {
            18 -> messaging.WakeLockHolder.completeWakefulIntent(target as Intent)
            19 -> (target as messaging.BindRequest).taskCompletionSource.setResult(null)
            else -> (target as ScheduledFuture<*>).cancel(false)
        }
    }

    /**
     * Each kind forwards text built from the error to a handler. Kind 1 prefixes "Error: ", and 4,
     * 8 and 11 prefix "Volley Error: ", so message "timeout" with kind 4 gives "Volley Error:
     * timeout". Kind 2 passes the bare message, or the fallback when it is null. Any other kind
     * logs through the shared error logger, with target read as a nullable String label.
     */
    override fun onErrorResponse(error: VolleyError) {
        val target = target
        when (kind) {
            1 -> {
                val kind = SignUpActivity.DEFAULT_VALUE
                (target as SignUpCheckHandler).invoke("Error: ${error.message}")
            }

            2 -> {
                val kind = SignUpActivity.DEFAULT_VALUE
                (target as ActionLambda).invoke(error.message ?: "An error occurred")
            }

            4 -> {
                val kind = UserDetailChatroomActivity.DEFAULT_VALUE
                (target as ResponseHandler).invoke("Volley Error: ${error.message}")
            }

            8 -> {
                val kind = UserProfileDetailActivity.DEFAULT_VALUE
                (target as ActionLambda).invoke("Volley Error: ${error.message}")
            }

            11 -> {
                val kind = UserProfileDetailMapActivity.DEFAULT_VALUE
                (target as ActionLambda).invoke("Volley Error: ${error.message}")
            }

            else -> {
                val kind = UserProfileDetailMapActivity.DEFAULT_VALUE
                CallbackLambdas.errorLogger.invoke(
                    "Volley error for ${target as String?}: ${error.localizedMessage}"
                )
            }
        }
    }

    /**
     * Kinds 3, 6, 7 and 10 pass the trimmed body to a handler, and 5 fills the chatroom profile
     * screen from JSON. Kind 9 and every unlisted kind tell a button enabler whether the body
     * trims to exactly "0 results". In every kind except 5, a null body throws
     * NullPointerException at the !!.
     */
    override fun onResponse(data: String?) {
        val target = target

        when (kind) {
            3 -> {
                val kind = SignUpActivity.DEFAULT_VALUE
                (target as SignUpResultHandler).invoke(data!!.trim())
            }

            5 -> {
                val kind = UserDetailChatroomActivity.DEFAULT_VALUE
                target as UserDetailChatroomActivity

                // Any JSON or view error ends in a toast here; a malformed response leaves the
                // screen as it was.
                try {
                    val jsonResponse = JSONObject(data)
                    val success = jsonResponse.getBoolean("success")

                    if (success) {
                        val userObject = jsonResponse.getJSONObject("data")
                        // Fields are read with getString, so a missing key throws JSONException.
                        // In that case the fields already set stay on screen, the later ones are
                        // skipped and the toast below appears.
                        target.usernameTextView.text = userObject.getString("username")
                        target.statusTextView.text = userObject.getString("status")
                        val imagePath =
                            serverLink("media.example") + "/app/img/${userObject.getString("profileImagePath")}"
                        Glide.with(target).load(imagePath)
                            .into(target.backgroundImageView)
                        val instagram: String = userObject.getString("instagram_link")
                        val linkedin: String = userObject.getString("linkedin_link")
                        // Each icon first gets a listener with mode 0 or 2. Only when its link is
                        // not blank does the icon become visible, with that listener replaced by
                        // mode 1 or 3. A blank link keeps the first listener and the layout's
                        // visibility.
                        target.instagramIcon.setOnClickListener(
                            UserDetailClickListener(instagram, target, 0)
                        )
                        if (!instagram.isBlank()) {
                            target.instagramIcon.visibility = View.VISIBLE
                            target.instagramIcon.setOnClickListener(
                                UserDetailClickListener(instagram, target, 1)
                            )
                        }

                        target.linkedinIcon.setOnClickListener(
                            UserDetailClickListener(linkedin, target, 2)
                        )
                        if (!linkedin.isBlank()) {
                            target.linkedinIcon.visibility = View.VISIBLE
                            target.linkedinIcon.setOnClickListener(
                                UserDetailClickListener(linkedin, target, 3)
                            )
                        }
                        target.chatButton.setOnClickListener(
                            UserDetailClickListener(target, imagePath)
                        )
                    } else {
                        Toast.makeText(target, "User not found", Toast.LENGTH_SHORT).show()
                        // A response with success false shows a toast and closes the screen.
                        target.finish()
                    }
                } catch (e: Exception) {
                    Toast.makeText(target, "Failed to load user profile", Toast.LENGTH_SHORT).show()
                }
            }

            6 -> {
                val kind = UserDetailChatroomActivity.DEFAULT_VALUE
                (target as ResponseHandler).invoke(data!!.trim())
            }

            7 -> {
                val kind = UserProfileDetailActivity.DEFAULT_VALUE
                (target as ResponseHandler).invoke(data!!.trim())
            }

            9 -> {
                val kind = UserProfileDetailActivity.DEFAULT_VALUE
                target as ButtonEnabler

                // For example, the body " 0 results\n" trims to "0 results" and calls
                // invoke(true). Any other text, including an empty body, calls invoke(false).
                if (data!!.trim() == "0 results") {
                    target.invoke(true)
                } else {
                    target.invoke(false)
                }
            }

            10 -> {
                val kind = UserProfileDetailMapActivity.DEFAULT_VALUE
                (target as ResponseHandler).invoke(data!!.trim())
            }

            else -> {
                val kind = UserProfileDetailMapActivity.DEFAULT_VALUE
                target as ButtonEnabler

                if (data!!.trim() == "0 results") {
                    target.invoke(true)
                } else {
                    target.invoke(false)
                }
            }
        }
    }

    /**
     * Turns a finished messaging task into a string. It checks completion, rethrows failures, then
     * reads the result Bundle. registration_id takes precedence over unregistered, which takes
     * precedence over error. An error of "RST" becomes INSTANCE_ID_RESET, any other error becomes
     * an IOException with that text, and a null bundle or one with none of these keys becomes
     * SERVICE_NOT_AVAILABLE.
     */
    override fun then(task: Task<Any?>): String {
        target as messaging.Rpc
        val completedTask = task

        // The task is read while holding its own lock. Calling this before the task completes
        // fails the state check with IllegalStateException.
        val result = synchronized(completedTask) {
            Preconditions.checkState(
                completedTask.isComplete,
                "Task is not yet complete"
            )
            if (completedTask.isCanceled) {
                throw CancellationException("Task is already canceled.")
            }
            // IOException failures are rethrown with their original type. Every other exception is
            // wrapped in RuntimeExecutionException.
            if (IOException::class.java.isInstance(completedTask.exception)) {
                throw IOException::class.java.cast(completedTask.exception)!!
            }
            completedTask.exception?.let {
                throw RuntimeExecutionException(
                    it
                )
            }
            completedTask.result
        }

        val bundle = result as Bundle? ?: throw IOException("SERVICE_NOT_AVAILABLE")
        val registrationId = bundle.getString("registration_id")
        if (registrationId != null) {
            return registrationId
        }
        val unregistered = bundle.getString("unregistered")
        if (unregistered != null) {
            return unregistered
        }
        val error = bundle.getString("error")
        if ("RST" == error) {
            throw IOException("INSTANCE_ID_RESET")
        }
        if (error != null) {
            throw IOException(error)
        }
        // The Throwable only attaches a stack trace to the warning and is not thrown.
        Log.w(
            "FirebaseMessaging",
            "Unexpected response: $bundle",
            Throwable()
        )
        throw IOException("SERVICE_NOT_AVAILABLE")
    }
}
