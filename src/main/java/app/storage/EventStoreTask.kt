package app.storage

import android.app.Application
import android.app.ProgressDialog
import android.content.ContentValues
import android.content.Intent
import android.content.SharedPreferences
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.util.Base64
import android.util.Log
import android.widget.Toast
import app.dating.ForegroundObserver
import app.dating.ErrorLogLambda
import app.dating.ChatViewModel
import app.dating.UserProfile
import app.dating.FragmentCallbackLambda
import app.dating.UnreadMessage
import com.google.firebase.messaging.FirebaseMessaging
import com.dravatix.SetupFragment
import com.dravatix.serverLink
import com.google.android.datatransport.Encoding
import events.EventBuilder
import java.util.Arrays
import java.util.Collections
import metrics.ClientMetrics
import metrics.DropCount
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped
import metrics.SourceMetrics
import metrics.StorageInfo
import metrics.StorageMetrics
import metrics.TimeWindow
import com.android.volley.NetworkResponse
import com.android.volley.Response
import notifications.Notifier
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import persistence.EventStore
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import persistence.PersistedEvent
import persistence.StoreConfig
import com.google.android.datatransport.runtime.util.PriorityMapping
import sqlite.DbFunction
import support.IntentDispatcher
import support.MetricsBuilder
import support.Token
import com.google.android.gms.tasks.Task
import tasks.TaskContinuation
import com.google.android.datatransport.runtime.EncodedPayload
import transport.Event
import com.google.android.datatransport.runtime.TransportContext
import util.Logging
import util.ResultCallback

/**
 * One class serves several roles, chosen by taskType. owner, input and extra hold different types
 * per role, and each branch casts them accordingly.
 */
class EventStoreTask : DbFunction, SynchronizationGuard.CriticalSection<Any?>, Response.Listener<Any?>, TaskContinuation {
    val taskType: Int
    val owner: Any?
    val input: Any?
    val extra: Any?

    constructor(storage: EventStore, event: Any?, transportContext: TransportContext, taskType: Int) {
        this.taskType = taskType
        this.owner = storage
        this.input = event
        this.extra = transportContext
    }

    /**
     * context is stored in extra and taskList in input, which differs from the parameter order.
     * The branches read them the same way.
     */
    constructor(binding: Any?, context: Any?, taskList: Any?, taskType: Int) {
        this.taskType = taskType
        this.owner = binding
        this.extra = context
        this.input = taskList
    }

    /**
     * This constructor always builds type 5, the per-sender message count handler in onResponse.
     */
    constructor(userName: String, repository: ChatViewModel, onComplete: Function0<*>) {
        this.taskType = 5
        this.owner = userName
        this.extra = repository
        this.input = onComplete
    }

    /**
     * Type 1 inserts an event, type 2 reads events from a cursor, and every other type builds
     * client metrics from drop counts.
     */
    override fun apply(database: Any?): Any? = when (taskType) {
        1 -> {
            val db = database as SQLiteDatabase
            val store = owner as EventStore
            val event = input as Event
            val transportContext = extra as TransportContext

            val pageCount = store.db.compileStatement("PRAGMA page_count").simpleQueryForLong()
            val pageSize = store.db.compileStatement("PRAGMA page_size").simpleQueryForLong()
            // The on-disk size is page count times page size. For example, 250 pages of 4096 bytes
            // is 1,024,000 bytes. Once that reaches the configured maximum, the event is recorded
            // as dropped and not stored.
            val size = pageCount * pageSize
            val limit = store.config.maxStorageBytes
            if (size >= limit) {
                store.recordLogEventDropped(
                    1L,
                    LogEventDropped.Reason.CACHE_FULL,
                    event.transportName
                )
                -1L
            } else {
                // An existing transport_contexts row is reused. A new row is inserted only when
                // there is no match, and its row id becomes the context_id.
                val transportContextId =
                    EventStore.findContextId(db, transportContext) ?: run {
                        val values = ContentValues()
                        values.put("backend_name", transportContext.backendName)
                        values.put(
                            "priority",
                            PriorityMapping.toInt(
                                transportContext.priority
                            )
                        )
                        // A newly created context starts with next_request_ms at 0.
                        values.put("next_request_ms", 0)
                        // extras is written only when present. Base64 flag 0 is the default
                        // encoding, which may insert line breaks.
                        if (transportContext.extras != null) {
                            values.put(
                                "extras",
                                Base64.encodeToString(
                                    transportContext.extras,
                                    0
                                )
                            )
                        }
                        db.insert(
                            "transport_contexts",
                            null,
                            values
                        )
                    }
                val encodedPayload = event.payload
                val payloadBytes = encodedPayload.bytes
                val maxBlobBytes = store.config.maxBlobBytesPerRow
                // Payloads up to the row limit are stored inline, larger ones in event_payloads chunks.
                val inline: Boolean = payloadBytes.size <= maxBlobBytes
                val contentValues = ContentValues()
                contentValues.put(
                    "context_id",
                    transportContextId
                )
                contentValues.put("transport_name", event.transportName)
                contentValues.put(
                    "timestamp_ms",
                    event.eventMillis
                )
                contentValues.put(
                    "uptime_ms",
                    event.uptimeMillis
                )
                contentValues.put(
                    "payload_encoding",
                    encodedPayload.encoding.name
                )
                contentValues.put("code", event.code)
                contentValues.put("num_attempts", 0)
                contentValues.put("inline", inline)
                contentValues
                    .put(
                        "payload",
                        if (inline) payloadBytes else ByteArray(0)
                    )
                contentValues
                    .put(
                        "product_id",
                        event.productId
                    )
                val eventId = db.insert(
                    "events",
                    null,
                    contentValues
                )
                if (!inline) {
                    var sequenceNum: Int = 1
                    // Splits the payload into ceil(size / maxBlobBytesPerRow) chunks. With 250
                    // bytes and a limit of 100 that gives 3 rows, covering [0,100), [100,200) and
                    // [200,250), with sequence_num 1, 2 and 3.
                    val numParts = Math.ceil(
                        payloadBytes.size.toDouble() / maxBlobBytes
                    ).toInt()
                    while (sequenceNum <= numParts) {
                        val start = (sequenceNum - 1) * maxBlobBytes
                        val bytes: ByteArray = Arrays.copyOfRange(
                            payloadBytes,
                            start,
                            Math.min(sequenceNum * maxBlobBytes, payloadBytes.size)
                        )
                        val values = ContentValues()
                        values.put("event_id", eventId)
                        values.put("sequence_num", sequenceNum)
                        values.put("bytes", bytes)
                        db.insert(
                            "event_payloads",
                            null,
                            values
                        )
                        sequenceNum++
                    }
                }

                // Each metadata entry becomes its own event_metadata row tied to eventId. Keys and
                // values are cast to String.
                for (entry in Collections.unmodifiableMap(event.metadata).entries) {
                    val values = ContentValues()
                    values.put("event_id", eventId)
                    values.put("name", entry.key as String)
                    values.put("value", entry.value as String)
                    db.insert(
                        "event_metadata",
                        null,
                        values
                    )
                }
                eventId
            }
        }

        2 -> {
            val cursor = database as Cursor
            val store = owner as EventStore
            val transportContext = extra as TransportContext
            val backendRequests = input as ArrayList<PersistedEvent>
            while (cursor.moveToNext()) {
                val eventId = cursor.getLong(0)
                // Column 7 is the inline flag written at insert time. Non-zero means the payload
                // sits in column 5; zero means it has to be rebuilt from event_payloads.
                val hasEventPayload = cursor.getInt(7) != 0
                val builder = EventBuilder()
                builder.metadata =
                    HashMap<String, String>()
                val transportName: String =
                    cursor.getString(1) ?: throw NullPointerException("Null transportName")
                builder.transportName = transportName
                builder.eventMillis = cursor.getLong(2)
                builder.uptimeMillis = cursor.getLong(3)
                if (hasEventPayload) {
                    val encoding = cursor.getString(4)
                    // Rows with a null encoding fall back to EventStore.DEFAULT_ENCODING.
                    val payloadEncoding = if (((encoding == null))
                    ) EventStore.DEFAULT_ENCODING else Encoding.of(
                        encoding
                    )
                    val payloadBytes = cursor.getBlob(5)
                    builder.payload = EncodedPayload(payloadEncoding, payloadBytes)
                } else {
                    val encoding = cursor.getString(4)
                    val payloadEncoding = if (((encoding == null))
                    ) EventStore.DEFAULT_ENCODING else Encoding.of(
                        encoding
                    )
                    val payloadCursor = store.db.query(
                        "event_payloads",
                        arrayOf("bytes"),
                        "event_id = ?",
                        arrayOf(eventId.toString()),
                        null as String?,
                        null as String?,
                        "sequence_num"
                    )
                    // Reassembles the payload from its chunks in sequence order.
                    val payload: ByteArray = try {
                        val chunks = ArrayList<ByteArray>()
                        var totalLength = 0
                        while (payloadCursor.moveToNext()) {
                            val bytes = payloadCursor.getBlob(0)
                            chunks.add(bytes)
                            totalLength += bytes.size
                        }
                        val joined = ByteArray(totalLength)
                        var offset = 0
                        for (chunkIndex in chunks.indices) {
                            val chunk = chunks[chunkIndex]
                            System.arraycopy(
                                chunk,
                                0,
                                joined,
                                offset,
                                chunk.size
                            )
                            offset += chunk.size
                        }
                        joined
                    } finally {
                        payloadCursor.close()
                    }
                    builder.payload = EncodedPayload(payloadEncoding, payload)
                }
                // Null code and product_id columns leave those builder fields unset.
                if (!cursor.isNull(6)) {
                    builder.code = Integer.valueOf(cursor.getInt(6))
                }
                if (!cursor.isNull(8)) {
                    builder.productId = Integer.valueOf(cursor.getInt(8))
                }
                val transportEvent = builder.build()
                backendRequests.add(PersistedEvent(eventId, transportContext, transportEvent))
            }
            null
        }

        else -> {
            val cursor = database as Cursor
            val store = owner as EventStore
            val eventDropCountMap = extra as HashMap<String, MutableList<DropCount>>
            while (cursor.moveToNext()) {
                val backendName = cursor.getString(0)
                val reasonCode = cursor.getInt(1)
                // Reason codes 0 through 6 map to fixed Reason values. Any other code logs a
                // warning and counts as REASON_UNKNOWN.
                var reason: LogEventDropped.Reason? = LogEventDropped.Reason.REASON_UNKNOWN
                if (reasonCode != 0) {
                    if (reasonCode == 1) {
                        reason = LogEventDropped.Reason.MESSAGE_TOO_OLD
                    } else if (reasonCode == 2) {
                        reason = LogEventDropped.Reason.CACHE_FULL
                    } else if (reasonCode == 3) {
                        reason = LogEventDropped.Reason.PAYLOAD_TOO_BIG
                    } else if (reasonCode == 4) {
                        reason = LogEventDropped.Reason.MAX_RETRIES_REACHED
                    } else if (reasonCode == 5) {
                        reason = LogEventDropped.Reason.INVALID_PAYLOD
                    } else if (reasonCode == 6) {
                        reason = LogEventDropped.Reason.SERVER_ERROR
                    } else {
                        Logging.warn(
                            "SQLiteEventStore",
                            "%n is not valid. No matched LogEventDropped-Reason found. Treated it as REASON_UNKNOWN",
                            Integer.valueOf(reasonCode)
                        )
                    }
                }
                val count = cursor.getLong(2)
                // Drop counts are grouped per backend name, one DropCount per cursor row. The
                // HashMap gives no order across backends.
                if (!eventDropCountMap.containsKey(backendName)) {
                    eventDropCountMap.put(
                        backendName,
                        ArrayList<DropCount>()
                    )
                }
                eventDropCountMap.get(backendName)!!.add(
                    DropCount(
                        count,
                        reason
                    )
                )
            }
            val result = input as MetricsBuilder
            for (entry in eventDropCountMap.entries) {
                // Each backend's drop list is wrapped read-only before it is added to the metrics.
                val sourceMetrics = SourceMetrics(entry.key, Collections.unmodifiableList(entry.value))
                (result.sourceMetrics as ArrayList<SourceMetrics>).add(sourceMetrics)
            }
            val currentTimeMs = store.wallClock.time
            val metricsDb = store.db
            // The read runs inside a transaction. endTransaction in finally always runs, and the
            // transaction is marked successful only after the read completes.
            metricsDb.beginTransaction()
            val globalMetrics = try {
                val rawQuery = metricsDb.rawQuery(
                    "SELECT last_metrics_upload_ms FROM global_log_event_state LIMIT 1",
                    arrayOf<String>()
                )
                val timeWindow = try {
                    // Only the first row of global_log_event_state is read. Its
                    // last_metrics_upload_ms starts the window, and the current clock time ends
                    // it.
                    rawQuery.moveToNext()
                    val lastUploadMs = rawQuery.getLong(0)
                    TimeWindow(
                        lastUploadMs,
                        currentTimeMs
                    )
                } finally {
                    rawQuery.close()
                }
                metricsDb.setTransactionSuccessful()
                timeWindow
            } finally {
                metricsDb.endTransaction()
            }
            result.globalMetrics = globalMetrics
            // Storage size uses the same page_count times page_size formula as the size check on
            // insert.
            val pageCount = store.db.compileStatement("PRAGMA page_count").simpleQueryForLong()
            val pageSize = store.db.compileStatement("PRAGMA page_size").simpleQueryForLong()
            val storageMetrics = StorageMetrics(
                pageCount * pageSize,
                StoreConfig.DEFAULT.maxStorageBytes
            )
            result.storageMetrics = StorageInfo(storageMetrics)
            result.appNamespace = store.packageNameProvider.get() as String
            ClientMetrics(
                result.globalMetrics as TimeWindow,
                Collections.unmodifiableList(result.sourceMetrics as ArrayList<SourceMetrics>),
                result.storageMetrics as StorageInfo,
                result.appNamespace as String
            )
        }
    }

    override fun execute(): Any? {
        val scheduler = owner as EventScheduler
        val storage = scheduler.eventStore
        val transportContext = extra as TransportContext
        val event = input as Event
        val tag: String = Logging.tag("SQLiteEventStore")
        if (Log.isLoggable(tag, 3)) {
            val priority = transportContext.priority
            val name = event.transportName
            val backendName: String = transportContext.backendName
            val message = "Storing event with priority=" + priority + ", name=" + name + " for destination " + backendName
            Log.d(tag, message)
        }
        // The event is written first, and upload work is scheduled only afterwards. A cache-full
        // drop returns -1 here and work is still scheduled.
        storage.inTransaction(
            EventStoreTask(storage, event, transportContext, 1)
        ) as Long
        scheduler.workScheduler.schedule(transportContext, 1, false)
        return null
    }

    override fun onResponse(response: Any?) {
        when (taskType) {
            4 -> {
                val jsonString = response as String
                val userName = owner as String
                val callback = extra as FragmentCallbackLambda
                val errorCallback = input as ErrorLogLambda
                try {
                    val json = JSONObject(jsonString)
                    if (json.getBoolean("success")) {
                        val data = json.getJSONObject("data")
                        val username = data.getString("username")
                        val status = data.getString("status")
                        val instagramLink = data.getString("instagram_link")
                        val linkedinLink = data.getString("linkedin_link")
                        val imageUrl = serverLink("media.example") + "/profiles/img/" +
                            data.getString("profileImagePath")
                        callback.invoke(UserProfile(userName, username, status, instagramLink, linkedinLink, imageUrl))
                    } else {
                        errorCallback.invoke("Failed to fetch profile for " + userName)
                    }
                } catch (e: Exception) {
                    errorCallback.invoke("Parse error for " + userName + ": " + e.localizedMessage)
                }
            }

            5 -> {
                val jsonString = response as String
                val receiverUsername = owner as String
                val viewModel = extra as ChatViewModel
                val onComplete = input as Function0<*>
                try {
                    val json = JSONArray(jsonString)
                    // Messages addressed to the receiver, counted per sender.
                    val counts = LinkedHashMap<String, Int>()
                    val length = json.length()
                    for (index in 0 until length) {
                        val obj = json.getJSONObject(index)
                        val fromUsername = obj.optString("sender_username")
                        // The receiver match is case-sensitive. optString yields "" for a missing
                        // key, so entries without a sender are never counted.
                        if (obj.optString("receiver_username").equals(receiverUsername, false)) {
                            if (fromUsername.length > 0) {
                                counts.put(fromUsername, counts.getOrDefault(fromUsername, 0) + 1)
                            }
                        }
                    }
                    viewModel.messagesLiveData.setValue(counts.map { UnreadMessage(it.key, it.value) })
                    val total = counts.values.sum()
                    if (total > 0) {
                        viewModel.statusText.setValue("You have " + total + " new message(s).")
                        viewModel.hasNewMessages.setValue(true)
                        // The notification fires only while the app is in the background and the
                        // total differs from the last notified total. Until then, lastCount keeps
                        // its previous value.
                        if (!ForegroundObserver.isForeground && total != viewModel.lastCount) {
                            Notifier.show(
                                viewModel.getApplication<Application>(),
                                "You have " + total + " new message(s)."
                            )
                            viewModel.lastCount = total
                        }
                    } else {
                        viewModel.hasNewMessages.setValue(false)
                        // Resetting to 0 makes the next non-zero total notify again.
                        viewModel.lastCount = 0
                    }
                } catch (e: JSONException) {
                    // A malformed response leaves the current state unchanged.
                } finally {
                    // onComplete runs on every path, including parse failures.
                    onComplete.invoke()
                }
            }

            else -> {
                val result = response as NetworkResponse
                val progressDialog = owner as ProgressDialog
                val fragment = extra as SetupFragment
                val onUploaded = input as ResultCallback
                // The dialog is dismissed before the toast and callback, whatever the body holds.
                progressDialog.dismiss()
                val data = result.data
                // The body is decoded as UTF-8 only for logging.
                Log.d("Upload", "Response: " + String(data, Charsets.UTF_8))
                Toast.makeText(fragment.requireContext(), "Profile uploaded successfully!", 0).show()
                onUploaded.onResult(true)
            }
        }
    }

    override fun then(task: Any?): Task<*> {
        val messaging = owner as FirebaseMessaging
        val ttlSetting = extra as String
        val currentToken = input as Token?
        val newToken = task as String
        val defaultCache = FirebaseMessaging.getStore(messaging.context)
        val firebaseApp = messaging.firebaseApp
        firebaseApp.ensureNotDeleted()
        // The default app uses an empty prefix, and any other app uses its persistence key. For
        // example, the default app with extra "abc" gives the cache key "|T|abc|*".
        val subtype = if ("[DEFAULT]" == firebaseApp.name) "" else firebaseApp.persistenceKey()
        val fisId = messaging.metadata.appVersion()
        val cacheKey = subtype + "|T|" + ttlSetting + "|*"
        // Writes to the shared cache are serialized on the cache object. commit writes
        // synchronously before the lock is released.
        synchronized(defaultCache) {
            val entry = Token.encode(newToken, fisId, System.currentTimeMillis())
            // When encoding yields null, nothing is cached.
            if (entry != null) {
                val editor = (defaultCache.sharedPreferences).edit()
                editor.putString(cacheKey, entry)
                editor.commit()
            }
        }
        // The NEW_TOKEN broadcast goes out only when there was no previous token or the token
        // changed, and only for the default app.
        if (
            currentToken == null || newToken != currentToken.value
        ) {
            firebaseApp.ensureNotDeleted()
            if ("[DEFAULT]" == firebaseApp.name) {
                if (Log.isLoggable(
                        "FirebaseMessaging",
                        3
                    )
                ) {
                    firebaseApp.ensureNotDeleted()
                    Log.d(
                        "FirebaseMessaging",
                        "Invoking onNewToken for app: " + firebaseApp.name
                    )
                }
                val intent = Intent("com.google.firebase.messaging.NEW_TOKEN")
                intent.putExtra("token", newToken)
                IntentDispatcher(messaging.context).dispatch(intent)
            }
        }
        return network.PushSender.finishedTask(newToken)
    }
}
