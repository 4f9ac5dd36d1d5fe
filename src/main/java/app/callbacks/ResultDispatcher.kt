package app.callbacks

import android.app.Activity
import android.provider.MediaStore
import android.util.Log
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.exifinterface.media.ExifInterface
import com.android.volley.Response
import com.android.volley.VolleyError
import app.work2.ContextHelper
import com.google.android.datatransport.runtime.TransportContext
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped
import app.listeners.ConsumerAdapter
import metrics.ClientMetrics
import persistence.EventStore
import scheduling.Uploader
import scheduling.WorkInitializer
import support.MetricsBuilder
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.dravatix.AbuseReportActivity
import com.dravatix.NavHome
import app.dating.AccountActionLambda
import app.dating.BlockedUsersCallback
import app.dating.BluetoothScanLambda
import app.dating.ChatRequestResultHandler
import app.dating.ErrorLogLambda
import app.dating.GenericClickListener
import app.dating.MapLocationHandler
import app.dating.NavHomeStartupLambda
import app.dating.FragmentResultCallback
import app.dating.ProfileCallbackHandler
import app.dating.ProfileEditFragment
import app.dating.SaveProfileCallback
import app.dating.UserQueryRequest
import app.dating.UnblockDialogLambda
import app.storage.EventStoreTask
import app.work.ActionLambda
import java.util.UUID

/**
 * Routes callbacks from several APIs through one object: SynchronizationGuard critical sections,
 * Volley success and error listeners, Play Services task success and activity results. `kind`
 * picks the branch and so the concrete type that `target` is cast to. A mismatched pair of target
 * and kind throws ClassCastException when the callback fires, not at construction.
 */
class ResultDispatcher(val target: Any, val kind: Int) : SynchronizationGuard.CriticalSection<Any?>,
    Response.ErrorListener, Response.Listener<String>, OnSuccessListener<Any?>,
    ActivityResultCallback<ActivityResult> {

    /**
     * Every kind, including 13, casts target to MapLocationHandler and forwards the task result
     * unchanged. A dispatcher used as an OnSuccessListener must therefore wrap a
     * MapLocationHandler.
     */
    override fun onSuccess(result: Any?) {
        when (kind) {
            13 -> (target as MapLocationHandler).invoke(result)
            else -> (target as MapLocationHandler).invoke(result)
        }
    }

    /**
     * Runs as a critical section. Kinds 0 to 2 each wrap their SQL in a transaction that commits
     * only once setTransactionSuccessful is reached; endTransaction in finally rolls back on any
     * exception. Any kind other than 0, 1 or 2 expects a WorkInitializer.
     */
    override fun execute(): Any? {
        return when (kind) {
            // Kind 0 reads every dropped-event row and folds the rows into ClientMetrics through
            // the EventStoreTask cursor callback, which shares the map and builder created here.
            0 -> {
                val eventStore = target as EventStore
                val metricsBuilder = MetricsBuilder()
                val metricsMap = HashMap<Any, Any>()
                val db = eventStore.db
                // Reading inside a transaction gives a consistent view of log_event_dropped while
                // the rows are folded.
                db.beginTransaction()
                val clientMetrics: ClientMetrics
                try {
                    clientMetrics = EventStore.tryWithCursor(
                        db.rawQuery("SELECT log_source, reason, events_dropped_count FROM log_event_dropped", arrayOf<String>()),
                        EventStoreTask(eventStore, metricsMap, metricsBuilder, 3)
                    ) as ClientMetrics
                    // If the cursor callback throws, this line is never reached, clientMetrics is
                    // never assigned and the exception propagates after the rollback.
                    db.setTransactionSuccessful()
                } finally {
                    db.endTransaction()
                }
                clientMetrics
            }
            // Kind 1 purges events older than the configured clean-up age and returns how many
            // rows it deleted.
            1 -> {
                val eventStore = target as EventStore
                // A cutoff timestamp in ms, not a byte count. With time
                // 1,000,000 and eventCleanUpAge 600,000, events with timestamp_ms below 400,000
                // are removed.
                val cutoffMs = eventStore.wallClock.time - eventStore.config.eventCleanUpAge
                val db = eventStore.db
                db.beginTransaction()
                val eventsDeleted: Int
                try {
                    // Stale events are counted per transport before deletion so each group can be
                    // recorded as MESSAGE_TOO_OLD. The same cutoff string is used in the DELETE,
                    // so the counted rows and the deleted rows match within this transaction.
                    val cursor = db.rawQuery("SELECT COUNT(*), transport_name FROM events WHERE timestamp_ms < ? GROUP BY transport_name", arrayOf(cutoffMs.toString()))
                    try {
                        while (cursor.moveToNext()) {
                            val eventCount = cursor.getInt(0)
                            val transportName: String = cursor.getString(1)
                            // Called once per transport group; the Int count is widened to Long
                            // for the recorder.
                            eventStore.recordLogEventDropped(eventCount.toLong(), LogEventDropped.Reason.MESSAGE_TOO_OLD, transportName)
                        }
                    } finally {
                        // Closed in its own finally, so the cursor is released even when recording
                        // throws, before the outer transaction ends.
                        cursor.close()
                    }
                    // Returns the number of removed rows. It is zero when nothing is older than
                    // the cutoff, and in that case the loop above recorded nothing.
                    eventsDeleted = db.delete("events", "timestamp_ms < ?", arrayOf(cutoffMs.toString()))
                    db.setTransactionSuccessful()
                } finally {
                    db.endTransaction()
                }
                eventsDeleted
            }
            // Kind 2 clears every log_event_dropped row and stamps last_metrics_upload_ms with the
            // current wall-clock time. Both run in one transaction, so neither change is applied
            // without the other.
            2 -> {
                val eventStore = (target as Uploader).clientHealthMetricsStore
                val db = eventStore.db
                db.beginTransaction()
                try {
                    db.compileStatement("DELETE FROM log_event_dropped").execute()
                    // The clock value is appended as a numeric literal, so the statement takes no
                    // bind arguments.
                    db.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + eventStore.wallClock.time).execute()
                    db.setTransactionSuccessful()
                } finally {
                    db.endTransaction()
                }
                null
            }
            else -> {
                // The default kind fetches the stored transport contexts through a ConsumerAdapter
                // inside a store transaction, then hands each context to the scheduler.
                val holder = target as WorkInitializer
                val eventStore = holder.store
                val contextConsumer = ConsumerAdapter(0)
                @Suppress("UNCHECKED_CAST")
                val contexts: Iterator<TransportContext> =
                    (eventStore.inTransaction(contextConsumer) as Iterable<TransportContext>).iterator()
                while (true) {
                    if (!contexts.hasNext()) break
                    val context = contexts.next()
                    // An empty iterable exits at once and schedules nothing; otherwise each
                    // context is scheduled once, with the arguments 1 and false, in iteration
                    // order.
                    holder.scheduler.schedule(context, 1, false)
                }
                null
            }
        }
    }

    /**
     * Kind picks the callback and how its message is built. Kinds using the `?:` fallbacks replace
     * a null VolleyError.message, while string templates pass it through as "null", for example
     * "Network error: null".
     */
    override fun onErrorResponse(error: VolleyError) {
        // Fallback texts, used only by the kinds that replace a null message.
        val DEFAULT_MESSAGE = "Network error"
        val NULL_MESSAGE = "Unknown error"
        when (kind) {
            6 -> {
                val unblockDialogLambda = target as UnblockDialogLambda
                // Kind 6 uses its own fallback text rather than the shared constants.
                val errorMessage = error.message ?: "Unknown error occurred"
                unblockDialogLambda.invoke(errorMessage)
            }
            7 -> {
                val bluetoothScanLambda = target as BluetoothScanLambda
                // Kind 7 logs the failure, and its callback receives no error detail.
                Log.e("BluetoothScanner", "❌ Failed to fetch broadcasters: ${error.message}")
                bluetoothScanLambda.invoke()
            }
            8 -> {
                val blockedUsersCallback = target as BlockedUsersCallback
                val errorMessage = "Network error: ${error.message}"
                blockedUsersCallback.invoke(errorMessage)
            }
            10 -> {
                val actionLambda = target as ActionLambda
                // With a null message, this produces "Volley Error: Unknown error".
                actionLambda.invoke("Volley Error: " + (error.message ?: NULL_MESSAGE))
            }
            11 -> {
                val errorLogLambda = target as ErrorLogLambda
                errorLogLambda.invoke("Volley error: ${error.message}")
            }
            12 -> {
                val chatRequestResultHandler = target as ChatRequestResultHandler
                // Kind 12 ignores the error content and always reports the same connectivity
                // message.
                chatRequestResultHandler.invoke("Your internet connection is slow. Please try again to log in.")
            }
            15 -> {
                val mapLocationHandler = target as MapLocationHandler
                val errorMessage = error.message ?: DEFAULT_MESSAGE
                mapLocationHandler.invoke(errorMessage)
            }
            16 -> {
                val navHomeStartupLambda = target as NavHomeStartupLambda
                // Kind 16 signals failure without passing any message.
                navHomeStartupLambda.invoke()
            }
            17 -> {
                val fragmentResultCallback = target as FragmentResultCallback
                val errorMessage = "Network error: ${error.message}"
                fragmentResultCallback.invoke(errorMessage)
            }
            18 -> {
                val fragmentResultCallback = target as FragmentResultCallback
                val errorMessage = "Network error: ${error.message}"
                fragmentResultCallback.invoke(errorMessage)
            }
            20 -> {
                val profileCallbackHandler = target as ProfileCallbackHandler
                val errorMessage = error.message ?: DEFAULT_MESSAGE
                profileCallbackHandler.invoke(errorMessage)
            }
            22 -> {
                val profileCallbackHandler = target as ProfileCallbackHandler
                val errorMessage = error.message ?: NULL_MESSAGE
                profileCallbackHandler.invoke(errorMessage)
            }
            24 -> {
                val actionLambda = target as ActionLambda
                val errorMessage = error.message ?: NULL_MESSAGE
                actionLambda.invoke(errorMessage)
            }
            26 -> {
                val profileCallbackHandler = target as ProfileCallbackHandler
                val errorMessage = error.message ?: NULL_MESSAGE
                profileCallbackHandler.invoke(errorMessage)
            }
            28 -> {
                val profileCallbackHandler = target as ProfileCallbackHandler
                // Throwable.toString puts the error's class name before its message, unlike the
                // message-only text of the other kinds.
                profileCallbackHandler.invoke(error.toString())
            }
            else -> {
                // Unmatched kinds reach no callback.
                error.localizedMessage
            }
        }
    }

    /**
     * Kinds not listed fall through to AccountActionLambda, which is the same handling as kind 21.
     */
    override fun onResponse(response: String) {
        when (kind) {
            4 -> {
                // Kind 4 builds the dialog with the report activity as its context; Volley
                // delivers responses on the main thread by default, which showing a dialog
                // requires.
                val activity = target as AbuseReportActivity
                val builder = MaterialAlertDialogBuilder(activity)
                builder.setTitle("Report Submitted")
                builder.setMessage("Abuse report submitted successfully! We will follow up. Thank you.")
                builder.setPositiveButton("OK", GenericClickListener(activity, 0))
                builder.show()
            }
            5 -> {
                // This is the ActionLambda from app.dating, a different type from the app.work
                // ActionLambda used by error kinds 10 and 24.
                val responseHandler = target as app.dating.ActionLambda
                responseHandler.invoke(response)
            }
            9 -> {
                val chatRequestResultHandler = target as ChatRequestResultHandler
                // The body is trimmed and then matched by case-insensitive substring. For example,
                // "  Notification Already Exists for user " maps to "exists", and any other body
                // is forwarded trimmed.
                val responseText = response.trim()
                // This phrase is checked first, so a body containing both phrases reports
                // "success".
                if (responseText.contains("Notification added successfully", ignoreCase = true)) {
                    chatRequestResultHandler.invoke("success")
                } else if (responseText.contains("Notification already exists", ignoreCase = true)) {
                    chatRequestResultHandler.invoke("exists")
                } else {
                    chatRequestResultHandler.invoke(responseText)
                }
            }
            21 -> {
                val accountActionLambda = target as AccountActionLambda
                accountActionLambda.invoke(response)
            }
            23 -> {
                val saveProfileCallback = target as SaveProfileCallback
                saveProfileCallback.invoke(response)
            }
            25 -> {
                val profileCallbackHandler = target as ProfileCallbackHandler
                profileCallbackHandler.invoke(response)
            }
            else -> {
                val accountActionLambda = target as AccountActionLambda
                accountActionLambda.invoke(response)
            }
        }
    }

    /**
     * Handles the picked profile image. It reads the EXIF orientation, decodes and rotates the
     * bitmap, and shows it in the profile and app-bar images. It then uploads the image and sends
     * a request whose outcome returns through kinds 21 and 22.
     */
    override fun onActivityResult(result: ActivityResult) {
        val fragment = target as ProfileEditFragment
        if (result.resultCode == Activity.RESULT_OK) {
            // A null intent or a null data URI is ignored, with no toast.
            result.data?.data?.let { uri ->
                try {
                    val inputStream = fragment.requireContext().contentResolver.openInputStream(uri)
                    // `use` closes this stream once ExifInterface has read it; getBitmap below
                    // opens its own stream. A null stream leaves the orientation at 1.
                    val exif = inputStream?.use { ExifInterface(it) }
                    // A missing tag defaults to 1, which matches none of the rotation cases and so
                    // leaves the bitmap as decoded.
                    val orientation = exif?.getAttributeInt("Orientation", 1) ?: 1

                    val originalBitmap =
                        MediaStore.Images.Media.getBitmap(fragment.requireContext().contentResolver, uri)
                    // Only the 90, 180 and 270 degree orientations are corrected; mirrored or
                    // transposed values keep the decoded bitmap unchanged.
                    val rotatedBitmap = when (orientation) {
                        ExifInterface.ORIENTATION_ROTATE_90 -> ProfileEditFragment.rotateBitmap(originalBitmap, 90f)
                        ExifInterface.ORIENTATION_ROTATE_180 -> ProfileEditFragment.rotateBitmap(originalBitmap, 180f)
                        ExifInterface.ORIENTATION_ROTATE_270 -> ProfileEditFragment.rotateBitmap(originalBitmap, 270f)
                        else -> originalBitmap
                    }
                    // The blocks below read selectedImage back, so they run only when the assigned
                    // bitmap is non-null.
                    fragment.selectedImage = rotatedBitmap
                    fragment.profileImage.setImageBitmap(rotatedBitmap)
                    //for appbar profile image
                    fragment.selectedImage?.let { bitmap ->
                        val navHome = fragment.activity as? NavHome
                        navHome?.let { home ->
                            home.appbarProfileImage.setImageBitmap(bitmap)
                        }
                    }

                    fragment.selectedImage?.let { bitmap ->
                        val imageName = "${fragment.logTag}_${UUID.randomUUID()}.jpg"
                        // The same imageName goes to the upload and to the request below, so both
                        // refer to one file.
                        ProfileEditFragment.uploadProfileImage(fragment.requireContext(), bitmap, imageName)
                        val requestContext = fragment.requireContext()
                        val userTag = fragment.logTag
                        val successLambda = AccountActionLambda(fragment, imageName, 0)
                        val errorLambda = ProfileCallbackHandler(fragment, 0)
                        // The request reports through new dispatchers: kind 21 sends success to
                        // AccountActionLambda, and kind 22 sends errors to ProfileCallbackHandler
                        // with the "Unknown error" fallback.
                        ContextHelper.getRequestQueue(requestContext).add(
                            UserQueryRequest(
                                userTag,
                                imageName,
                                ResultDispatcher(successLambda, 21),
                                ResultDispatcher(errorLambda, 22),
                                0
                            )
                        )
                    }
                } catch (e: Exception) {
                    // Any exception thrown while opening, decoding, rotating or uploading ends
                    // here. The nullable context is used so a detached fragment shows no toast
                    // instead of throwing from requireContext.
                    fragment.context?.let {
                        Toast.makeText(
                            it,
                            "Failed to load image",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }
        } else {
            // Any result code other than RESULT_OK, including cancellation, shows this toast while
            // the fragment is attached.
            fragment.context?.let {
                Toast.makeText(it, "Image selection canceled", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
