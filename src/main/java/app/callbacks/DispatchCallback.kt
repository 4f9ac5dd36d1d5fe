/*
 * Implements many single-method callback interfaces in one class, where the int kind and the two
 * captured values decide what each call does. Each override first casts first and second to the
 * types its branch needs, so the captured pair must match both the kind and the interface the
 * object is handed to; a mismatch throws ClassCastException. Database, transport and component
 * work goes through execute, apply and create. Volley replies go through onResponse and
 * onErrorResponse, and task completion goes through then and onComplete. Most response branches
 * parse a JSON body and report the outcome to lambdas held in first and second.
 */
package app.callbacks

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.os.Build
import android.os.Trace
import android.util.Log
import android.widget.Toast
import androidx.core.os.CancellationSignal

import app.dating.BleScannerManager
import app.dating.NearbyUsersFragment
import app.dating.NotificationItem
import app.dating.ProfileFragment
import app.ProfileErrorHandler
import app.dating.BluetoothUuidAssigner
import app.dating.MapMarkerItem
import app.dating.UserProfile
import app.dating.ImageAdapter
import app.VersionExtractor

import com.android.volley.Response
import com.android.volley.VolleyError
import com.google.android.datatransport.Priority
import com.google.android.datatransport.runtime.TransportContext
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseCommonRegistrar
import com.dravatix.NavHome
import com.dravatix.serverLink
import com.dravatix.SetupFragment
import com.dravatix.SignUpActivity
import com.dravatix.UserProfileDetailActivity
import com.dravatix.UserProfileDetailMapActivity

import java.util.UUID

import session.UserProfileStore

import org.json.JSONException
import org.json.JSONObject

import sorting.SortComparator

/**
 * Callback whose [kind] selects which body runs; [first] and [second] hold the values it captured.
 */
class DispatchCallback(
    @JvmField val kind: Int,
    @JvmField val first: Any?,
    @JvmField val second: Any?,
) : SynchronizationGuard.CriticalSection<Any?>, sqlite.DbFunction, Response.Listener<String>, Response.ErrorListener, OnCompleteListener<Any?>, Continuation<Any?, Any?>, components.ComponentFactory<Any?>, CancellationSignal.OnCancelListener {

    /**
     * This constructor fixes kind to 13, so responses go to the notifications branch of
     * onResponse.
     */
    constructor(fragment: ProfileFragment, onDone: () -> Unit) : this(13, fragment, onDone)

    // ── onCancel ─────────────────────────────────────────────────────────────
    override fun onCancel() {
        // Both casts happen before any call, so a wrong type throws before anything is cancelled.
        // The transition is cancelled before the handler runs.
        val event: transition.CancellableTransition = first as transition.CancellableTransition
        val handler: Runnable = second as Runnable
        event.cancel()
        handler.run()
    }

    // ── execute ──────────────────────────────────────────────────────────────
    override fun execute(): Any? {
        // Both branches work on the uploader's stores: kind 0 deletes events, and any other kind
        // records dropped-event counts.
        val uploader = first as scheduling.Uploader

        if (kind == 0) {
            val store = uploader.eventStore as persistence.EventStore
            val eventIdentifiers = second as Iterable<persistence.PersistedEvent>
            // An empty collection skips compiling and running the statement.
            if (eventIdentifiers.iterator().hasNext()) {
                // The id list from toIdList is joined into the SQL text, so every listed event is
                // deleted by one statement.
                val query = "DELETE FROM events WHERE _id in " + persistence.EventStore.toIdList(eventIdentifiers)
                store.db.compileStatement(query).execute()
            }
            return null
        } else {
            // Each map entry records one dropped-event count with reason INVALID_PAYLOD under its
            // String key. An empty map records nothing.
            val countMap = second as HashMap<*, *>
            for (entry in countMap.entries) {
                // Each value must be an Int and is widened to Long. Any other value type throws
                // ClassCastException.
                val count = entry.value as Int
                (uploader.clientHealthMetricsStore as persistence.EventStore).recordLogEventDropped(count.toLong(), LogEventDropped.Reason.INVALID_PAYLOD, entry.key as String)
            }
            // Both branches return null, so whoever runs this critical section gets no value back.
            return null
        }
    }

    // ── apply ────────────────────────────────────────────────────────────────
    override fun apply(input: Any?): Any? {
        // Loads up to loadBatchSize events for the given context and fills the rest of the budget
        // from the other priorities. It then attaches each event's metadata rows and returns the
        // same list.
        val db: SQLiteDatabase = input as SQLiteDatabase
        val store: persistence.EventStore = first as persistence.EventStore
        val config: persistence.StoreConfig = store.config
        val limit = config.loadBatchSize
        val transportContext = second as TransportContext
        // The first load uses the full limit. The list is then extended in place by addAll below.
        val loadedEvents = store.loadEvents(db, transportContext, limit)
        // The context's own priority was loaded first. The rest of the budget is filled from the
        // other priorities in the order values() returns them, skipping the one already loaded.
        for (priority in Priority.values()) {
            if (priority != transportContext.priority) {
                // The budget is recomputed on every pass. For example, with a limit of 100 and 60
                // events already loaded, the next priority is queried for 40. Once the budget
                // reaches zero, the remaining priorities are not queried at all.
                val remaining = config.loadBatchSize - loadedEvents.size
                if (remaining <= 0) {
                    break
                }
                // A new context is built for each priority, and the original transportContext is
                // left as it is.
                val contextBuilder = TransportContext.builder()
                contextBuilder.setBackendName(transportContext.backendName)
                if (priority != null) {
                    contextBuilder.setPriority(priority)
                } else {
                    throw NullPointerException("Null priority")
                }
                // Only the priority differs from the original context. The other two fields are
                // copied, so the extra queries stay within the same context.
                contextBuilder.setExtras(transportContext.extras)
                // addAll appends, so events of later priorities follow the context's own events in
                // the returned list.
                loadedEvents.addAll(store.loadEvents(db, contextBuilder.build(), remaining))
            }
        }
        // Maps each event id to its metadata entries and is filled by the query below.
        val linkedMap = HashMap<Long, MutableSet<persistence.EventMetadata>>()
        // This builds a clause such as "event_id IN (4,7,9)" from the ids of every loaded event,
        // so one query fetches all their metadata rows.
        val whereClause: StringBuilder = StringBuilder("event_id IN (")
        // A comma is written after every id except the last. With no loaded events, the text
        // becomes "event_id IN ()".
        for (index in 0 until loadedEvents.size) {
            whereClause.append((loadedEvents.get(index) as persistence.PersistedEvent).id)
            if (index < loadedEvents.size - 1) {
                whereClause.append(',')
            }
        }
        whereClause.append(')')
        // Only the three columns read below are selected, in the order that getLong(0),
        // getString(1) and getString(2) rely on.
        val rawQuery: Cursor = db.query(
            "event_metadata",
            arrayOf("event_id", "name", "value"),
            whereClause.toString(),
            null,
            null,
            null,
            null
        )
        try {
            // Each row adds one name and value pair to the set of its event.
            while (rawQuery.moveToNext()) {
                val eventId = rawQuery.getLong(0)
                // Rows are grouped by event id. The set for an id is created on the first row that
                // carries it.
                var metadata = linkedMap.get(eventId)
                if (metadata == null) {
                    metadata = HashSet<persistence.EventMetadata>()
                    linkedMap.put(eventId, metadata)
                }
                metadata.add(persistence.EventMetadata(rawQuery.getString(1), rawQuery.getString(2)))
            }
        } finally {
            // Closing in finally releases the cursor even when reading a row throws.
            rawQuery.close()
        }
        // A ListIterator allows entries to be replaced while the list is walked, with no index
        // bookkeeping.
        val listIterator = loadedEvents.listIterator()
        while (listIterator.hasNext()) {
            val event = listIterator.next() as persistence.PersistedEvent
            // Events with no metadata rows are left exactly as loaded.
            if (!linkedMap.containsKey(event.id)) {
                continue
            }
            // A builder copy of the stored event receives every metadata pair recorded for its id.
            val builder = event.event.toBuilder()
            for (h in linkedMap.get(event.id) as Set<persistence.EventMetadata>) {
                builder.addMetadata(h.name, h.value)
            }
            // Replacing through the list iterator keeps each event at its original position. The
            // first two fields are carried over, and only the third is rebuilt with the metadata
            // pairs added.
            listIterator.set(persistence.PersistedEvent(event.id, event.transportContext, builder.build()))
        }
        // The list returned is the one loaded above, and events that had metadata rows now carry
        // them.
        return loadedEvents
    }

    // ── then ─────────────────────────────────────────────────────────────────
    override fun then(task: Task<Any?>): Any? {
        // After removal, a lookup of uid in getTokenRequests no longer finds an entry. This
        // happens whether the task succeeded or failed.
        val owner: messaging.RequestDeduplicator = first as messaging.RequestDeduplicator
        val uid: String = second as String
        // The uid is removed while holding the owner's lock. The task is returned unchanged, so
        // the chain continues with the same result.
        synchronized(owner) {
            owner.getTokenRequests.remove(uid)
            return task
        }
    }

    // ── c ────────────────────────────────────────────────────────────────────
    override fun create(environment: components.ComponentContainer): Any? {
        // Kind 26 builds a LibraryVersion from the package name and a value read from the device
        // or the app. Every other kind wraps a component factory call in a trace section.
        return when (kind) {
            26 -> {
                val context: Context = environment.get(Context::class.java) as Context
                val packageName = first as String
                val extractor = second as VersionExtractor

                // The extractor's own kind picks where the version string comes from.
                val version: String = when (extractor.kind) {
                    15 -> {
                        // The SDK level is read once and only matters for the embedded check.
                        val sdkVersion = Build.VERSION.SDK_INT
                        // The television check runs before the chain, and the other features are
                        // queried only when it fails.
                        val hasFeature = context.getPackageManager().hasSystemFeature("android.hardware.type.television")
                        // Checks run in a fixed order and the first matching feature wins:
                        // television, then watch, then automotive. Embedded is only queried on API
                        // 26 or later. When none match, the result is an empty string.
                        if (hasFeature) {
                            "tv"
                        } else if (context.getPackageManager().hasSystemFeature("android.hardware.type.watch")) {
                            "watch"
                        } else if (context.getPackageManager().hasSystemFeature("android.hardware.type.automotive")) {
                            "auto"
                        } else if (sdkVersion >= 26 && context.getPackageManager().hasSystemFeature("android.hardware.type.embedded")) {
                            "embedded"
                        } else {
                            ""
                        }
                    }
                    // A null application info gives an empty string instead of throwing. The same
                    // holds for the target SDK below.
                    14 -> context.getApplicationInfo()?.minSdkVersion?.toString() ?: ""
                    // For example, an app with targetSdkVersion 34 gives
                    // LibraryVersion(packageName, "34").
                    13 -> context.getApplicationInfo()?.targetSdkVersion?.toString() ?: ""
                    else -> {
                        // When no installer is recorded, the result is an empty string and the
                        // registrar call is skipped.
                        val installerPackageName = context.getPackageManager().getInstallerPackageName(context.getPackageName())
                        if (installerPackageName == null) "" else FirebaseCommonRegistrar.safeValue(installerPackageName)
                    }
                }

                // The package name passes through unchanged; only the version depends on the
                // extractor kind.
                components.LibraryVersion(packageName, version)
            }
            else -> {
                // The also block ends the trace section whether the factory returned or threw.
                // getOrThrow then returns the component or rethrows the failure.
                val traceName = first as String
                val component: components.Component<*> = second as components.Component<*>
                runCatching {
                    Trace.beginSection(traceName)
                    return@runCatching component.factory.create(environment)
                }.also {
                    Trace.endSection()
                }.getOrThrow()
            }
        }
    }

    // ── onComplete ───────────────────────────────────────────────────────────
    override fun onComplete(task: Task<Any?>) {
        // The task result is not inspected, so the intent is finished whether the task succeeded
        // or failed.
        val receiver: messaging.IntentProcessor = first as messaging.IntentProcessor
        val loginIntent: Intent = second as Intent
        receiver.finishIntent(loginIntent)
    }

    // ── onErrorResponse ──────────────────────────────────────────────────────
    override fun onErrorResponse(error: VolleyError) {
        // Each kind matches the request it was created for. Any kind not listed falls to the else
        // branch, which casts first to UserProfileDetailMapActivity.
        when (kind) {
            6 -> {
                // The error becomes a message naming the payload and is not thrown. If
                // localizedMessage is null, the text shows "null".
                val onResult = first as (String) -> Unit
                val payloadJson = second as String
                onResult("Volley error for $payloadJson: ${error.localizedMessage}")
            }
            18 -> {
                val progressDialog: ProgressDialog = first as ProgressDialog
                // The toast takes its context from the fragment, and requireContext throws
                // IllegalStateException if the fragment is not attached.
                val fragment: SetupFragment = second as SetupFragment

                // The dialog is dismissed before the toast, so it closes on every error. A
                // duration of 1 is the long toast and 0 the short one.
                progressDialog.dismiss()
                Log.e("Upload", "Error: ${error.message}")
                Toast.makeText(fragment.requireContext(), "Upload failed: ${error.message}", 1).show()
            }
            21 -> {
                // Apart from the activity type, the steps are the same as in the else branch.
                val activity = first as UserProfileDetailActivity
                val onResult = second as (Boolean) -> Unit
                Toast.makeText(activity, "Error: ${error.message}", 0).show()
                // Both detail screens report false after showing the toast.
                onResult(false)
            }
            else -> {
                val activity = first as UserProfileDetailMapActivity
                val onResult = second as (Boolean) -> Unit
                Toast.makeText(activity, "Error: ${error.message}", 0).show()
                onResult(false)
            }
        }
    }

    // ── onResponse ───────────────────────────────────────────────────────────
    override fun onResponse(response: String?) {
        // A null body fails this cast before any branch runs. Kinds 17, 19 and 20 hand off to
        // helpers, and kinds not listed fall to the profile-fetch branch at the end.
        val body = response as String
        when (kind) {
            3 -> {
                // Refreshes the scanner's set of known broadcaster UUIDs from the server list,
                // then signals cb.
                val service: BleScannerManager = first as BleScannerManager
                val cb = second as () -> Unit
                try {
                    val obj = JSONObject(body)
                    if (!obj.has("uuids")) {
                        Log.w("BluetoothScanner", "\u26a0\ufe0f No 'uuids' key in response")
                    } else {
                        // If "uuids" is not an array, getJSONArray throws and the outer catch
                        // still calls cb.
                        val jsonArray = obj.getJSONArray("uuids")
                        val knownUuids = service.knownUuids
                        // The known set is replaced, not merged. It is cleared only when "uuids"
                        // is present, so a response without that key keeps the previous set.
                        knownUuids.clear()
                        for (i in 0 until jsonArray.length()) {
                            // getString turns entries that are not strings into text, so such
                            // entries fail UUID parsing in the inner catch.
                            val uuidStr = jsonArray.getString(i)
                            // A malformed entry is logged and skipped, and the remaining entries
                            // still load.
                            try {
                                knownUuids.add(UUID.fromString(uuidStr))
                                Log.d("BluetoothScanner", "\ud83d\udce5 Added known UUID: $uuidStr")
                            } catch (e: Exception) {
                                Log.e("BluetoothScanner", "\u274c Invalid UUID format: $uuidStr")
                            }
                        }
                        Log.d("BluetoothScanner", "\u2705 Fetched ${knownUuids.size} active broadcasters from server")
                    }
                    // The callback runs on every path, including the missing-key case and the
                    // parse failure below.
                    cb()
                } catch (e: Exception) {
                    Log.e("BluetoothScanner", "\u274c Error parsing broadcaster list: ${e.message}")
                    cb()
                }
            }
            4 -> {
                // For example, {"status":"success","blocked_users":["a","b"]} gives
                // onSuccess(["a","b"]). A missing status key throws and reaches onError as an
                // invalid response.
                val onSuccess = first as (List<String>) -> Unit
                val onError = second as (String) -> Unit
                try {
                    val json = JSONObject(body)
                    // Any status other than "success" passes the server message to onError, or
                    // "Unknown error" if it has none.
                    if (json.getString("status") == "success") {
                        val list = mutableListOf<String>()
                        val blockedArray = json.getJSONArray("blocked_users")
                        for (i in 0 until blockedArray.length()) {
                            list.add(blockedArray.getString(i))
                        }
                        onSuccess(list)
                    } else {
                        onError(json.optString("message", "Unknown error"))
                    }
                } catch (e: Exception) {
                    onError("Invalid response: ${e.message}")
                }
            }
            5 -> {
                // Array elements become strings in their original order, so {"emails":["a","b"]}
                // gives a two-element list.
                val onSuccess = first as (List<String>) -> Unit
                val onError = second as (String) -> Unit
                try {
                    val json = JSONObject(body)
                    // A missing "emails" key is treated as success with an empty list, not as an
                    // error.
                    if (json.has("emails")) {
                        val emailsArray = json.getJSONArray("emails")
                        val emails = mutableListOf<String>()
                        for (i in 0 until emailsArray.length()) {
                            emails.add(emailsArray.getString(i))
                        }
                        onSuccess(emails)
                    } else {
                        onSuccess(emptyList())
                    }
                } catch (e: Exception) {
                    onError("Parsing error: ${e.localizedMessage}")
                }
            }
            7 -> {
                val ctx: Context = first as Context
                val blockedUsername = second as String
                // The raw response body is shown to the user as the toast text.
                Toast.makeText(ctx, body, 0).show()
                // blockedUsername is used only in this log line.
                Log.d("ExploreFragment", "\u2705 Block request sent: $blockedUsername")
            }
            8 -> {
                // Matching ignores case and checks "No row found" before "Row exists", so a body
                // that contains both adds the profile.
                val userProfileAdapter = first as ImageAdapter
                val profile = second as UserProfile
                // Only this response adds a profile. The other two branches only log.
                if (body.contains("No row found", true)) {
                    val profiles = userProfileAdapter.profiles as ArrayList<UserProfile>
                    // The profile is appended only if no entry has the same email, so repeated
                    // responses add no duplicate. The insert notification uses the last index to
                    // match the append.
                    if (profiles.none { it.email == profile.email }) {
                        profiles.add(profile)
                        userProfileAdapter.notifyItemInserted(profiles.size - 1)
                    }
                    // The log line runs even when a profile with the same email was already
                    // present and nothing was added.
                    Log.d("ExploreFragment", "\u2705 Profile added: ${profile.username}")
                } else if (body.contains("Row exists", true)) {
                    Log.d("ExploreFragment", "\u26a0\ufe0f User is blocked: ${profile.username}")
                } else {
                    Log.d("ExploreFragment", "\u2139\ufe0f Unexpected response for ${profile.username}")
                }
            }
            9 -> {
                // For example, {"success":false,"message":"m"} gives onError("m"), and a true flag
                // gives onSuccess() with the message unused.
                val onSuccess = first as () -> Unit
                val onError = second as (String) -> Unit
                try {
                    val json = JSONObject(body)
                    // A missing "success" or "message" key falls to the generic error, even when
                    // the request succeeded.
                    val success = json.getBoolean("success")
                    val message = json.getString("message")
                    if (success) {
                        onSuccess()
                    } else {
                        onError(message)
                    }
                } catch (e: Exception) {
                    onError("Error parsing response")
                }
            }
            10 -> {
                // If "users" exists but is not an array, JSONException is thrown and is reported
                // as a parsing error.
                val onSuccess = first as (List<String>) -> Unit
                val onError = second as (String) -> Unit
                try {
                    val json = JSONObject(body)
                    val emails = mutableListOf<String>()
                    // "users" is checked before "error". Only JSONException is caught here, so
                    // other exceptions propagate.
                    if (json.has("users")) {
                        val usersArray = json.getJSONArray("users")
                        for (i in 0 until usersArray.length()) {
                            emails.add(usersArray.getString(i))
                        }
                        onSuccess(emails)
                    } else if (json.has("error")) {
                        onError(json.getString("error"))
                    } else {
                        onError("Unknown response format")
                    }
                } catch (e: JSONException) {
                    onError("JSON parsing error: ${e.message}")
                }
            }
            11 -> {
                // Rebuilds the map's cluster items from the server's location list and may move
                // the camera.
                val mapFragment = first as NearbyUsersFragment
                val currentEmail = second as String
                try {
                    val json = JSONObject(body)
                    // Without "locations", the method returns before any cluster change.
                    if (!json.has("locations")) {
                        json.has("error")
                        return
                    }
                    val locations = json.getJSONArray("locations")
                    val positions = ArrayList<LatLng>()
                    // Old markers are removed before the loop, so the map shows only the entries
                    // from this reply.
                    mapFragment.clusterManager.clearItems()
                    var hasZoomedToUser = false
                    for (i in 0 until locations.length()) {
                        val item = locations.getJSONObject(i)
                        val email = item.getString("email")
                        val lat = item.getString("lat").toDoubleOrNull()
                        val lng = item.getString("lng").toDoubleOrNull()
                        val status = item.getString("status")
                        val username = item.getString("username")
                        // Entries whose coordinates do not parse as numbers are skipped and count
                        // toward neither the cluster nor the fallback zoom. A missing field throws
                        // instead, which ends the loop, and items added before that point stay.
                        if (lat == null || lng == null) continue
                        val pos = LatLng(lat, lng)
                        positions.add(pos)
                        val clusterItem = MapMarkerItem(pos, username, "Status: $status", username)
                        mapFragment.clusterManager.addItem(clusterItem)
                        // The map zooms to the current user's own position at most once, on the
                        // first match. skipAutoZoom suppresses this zoom and the fallback below.
                        if (email == currentEmail && !hasZoomedToUser && !mapFragment.skipAutoZoom) {
                            // The user's own position is shown at zoom 12, which is closer than
                            // the fallback zoom of 10.
                            mapFragment.mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pos, 12f))
                            hasZoomedToUser = true
                        }
                    }
                    // cluster() is called once after all items are added, not once per item.
                    mapFragment.clusterManager.cluster()
                    // The fallback zoom applies only when the current user was not found and at
                    // least one position parsed.
                    if (!hasZoomedToUser && positions.isNotEmpty() && !mapFragment.skipAutoZoom) {
                        mapFragment.mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(positions.first(), 10f))
                    }
                } catch (e: JSONException) {
                    // Malformed location data is ignored.
                }
            }
            12 -> {
                // The badge changes only in the "message" case. When notifications are present,
                // this branch leaves the badge as it is.
                val navHome: NavHome = first as NavHome
                val onDone = second as () -> Unit
                try {
                    val json = JSONObject(body)
                    if (json.has("notifications")) {
                        val notificationsArray = json.getJSONArray("notifications")
                        for (i in 0 until notificationsArray.length()) {
                            val obj = notificationsArray.getJSONObject(i)
                            obj.getString("from_user")
                            obj.getString("image_path")
                        }
                    } else if (json.has("message")) {
                        // A "message" key without "notifications" resets the badge to zero.
                        navHome.updateNotificationBadge(0)
                    }
                } catch (e: JSONException) {
                    // Malformed notification data is ignored.
                } finally {
                    // onDone runs whether parsing succeeded or failed.
                    onDone()
                }
            }
            13 -> {
                // Rebuilds the fragment's notification list from the reply. Each item counts as
                // new unless its id is in the stored seen set.
                val fragment = first as ProfileFragment
                val onDone = second as () -> Unit
                try {
                    val json = JSONObject(body)
                    val list = fragment.notifications
                    // The list is cleared before parsing. If parsing fails later, it stays empty
                    // or partly filled; the adapter is notified either way.
                    list.clear()
                    if (json.has("notifications")) {
                        val notificationArray = json.getJSONArray("notifications")
                        val prefs: SharedPreferences = fragment.requireContext()
                            .getSharedPreferences("SeenNotifications", 0)
                        val activityPrefs: SharedPreferences = fragment.requireContext()
                            .getSharedPreferences("LastActivityTime", 0)
                        // When no ids are stored, an empty set is used, so every notification
                        // counts as new.
                        val seenIds = prefs.getStringSet("seen_ids", mutableSetOf()) ?: mutableSetOf()
                        for (i in 0 until notificationArray.length()) {
                            val obj = notificationArray.getJSONObject(i)
                            val id = obj.getString("id")
                            val isNew = !seenIds.contains(id)
                            val fromUser = obj.getString("from_user")
                            // When no time is stored for this sender, the current time is used.
                            val lastActivityTime = activityPrefs.getLong(
                                "activity_$fromUser",
                                System.currentTimeMillis()
                            )
                            // from_user is read a second time for the item. The image URL is built
                            // the same way as in the profile branches below.
                            list.add(
                                NotificationItem(
                                    id,
                                    obj.getString("from_user"),
                                    obj.getString("receiving_user"),
                                    obj.getString("notification_request"),
                                    obj.getString("notification_accepted"),
                                    serverLink("media.example") + "/img/" + obj.getString("image_path"),
                                    isNew,
                                    obj.getString("type"),
                                    lastActivityTime
                                )
                            )
                        }
                        prefs.edit().putStringSet("seen_ids", seenIds).apply()
                        // Sorting is skipped for zero or one item.
                        if (list.size > 1) {
                            list.sortWith(SortComparator(3))
                        }
                    }
                } catch (e: Exception) {
                    // Parse errors are ignored; the callback still runs.
                } finally {
                    // onDone runs whether parsing succeeded or failed.
                    fragment.adapter.notifyDataSetChanged()
                    onDone()
                }
            }
            14 -> {
                val onSuccess = first as (String) -> Unit
                val onError = second as (String) -> Unit
                try {
                    // A reply missing status or message throws inside the try and reaches onError
                    // with the parse message. The same holds for the next branch.
                    val json = JSONObject(body)
                    val status = json.getString("status")
                    val message = json.getString("message")
                    // Unlike the next branch, "info" counts as success here.
                    if (status == "success" || status == "info") {
                        onSuccess(message)
                    } else {
                        onError(message)
                    }
                } catch (e: Exception) {
                    onError("Response parsing error: ${e.message}")
                }
            }
            15 -> {
                val onSuccess = first as (String) -> Unit
                val onError = second as (String) -> Unit
                try {
                    val json = JSONObject(body)
                    val status = json.getString("status")
                    val message = json.getString("message")
                    // Only "success" counts as success here.
                    if (status == "success") {
                        onSuccess(message)
                    } else {
                        onError(message)
                    }
                } catch (e: Exception) {
                    onError("Response parsing error: ${e.message}")
                }
            }
            16 -> {
                val onSuccess = first as (String) -> Unit
                val onError = second as (String) -> Unit
                // Surrounding whitespace is ignored, so "success\n" counts as success. Any other
                // text, including JSON, goes to onError.
                if (body.trim() == "success") {
                    onSuccess("Username inserted successfully")
                } else {
                    // Any other body is passed to onError unchanged.
                    onError(body)
                }
            }
            // These helpers cast first and second to their own types.
            17 -> parseUserProfile(body)
            19 -> startSignUp(body)
            20 -> checkUuidInUse(body)
            else -> {
                // All five data keys must be present. A missing one throws and reaches the shared
                // handler as a parse error for the email.
                val onSuccess = first as (UserProfile) -> Unit
                // Errors go to the shared handler, not to second. Here second holds the email used
                // in the messages.
                val onError = ProfileErrorHandler
                val email = second as String

                try {
                    val jsonResponse = JSONObject(body)
                    if (jsonResponse.getBoolean("success")) {
                        val dataObj = jsonResponse.getJSONObject("data")
                        val userObj = UserProfile(
                            "",
                            dataObj.getString("username"),
                            dataObj.getString("status"),
                            dataObj.getString("instagram_link"),
                            dataObj.getString("linkedin_link"),
                            serverLink("media.example") + "/img/" + dataObj.getString("profileImagePath")
                        )
                        onSuccess(userObj)
                    } else {
                        onError("Failed to fetch profile for $email")
                    }
                } catch (e: Exception) {
                    onError("Parse error for $email: ${e.localizedMessage}")
                }
            }
        }
    }

    // ── parseUserProfile helper ──────────────────────────────────────────────
    private fun parseUserProfile(response: String) {
        // Copies the five profile fields from the reply into the store, saves them and then calls
        // the store's onLoaded callback.
        val profileStore = first as UserProfileStore
        val email = second as String
        try {
            val jsonResponse = JSONObject(response)
            // A false flag changes nothing and runs no callback.
            if (jsonResponse.getBoolean("success")) {
                val dataObj = jsonResponse.getJSONObject("data")
                profileStore.username = dataObj.getString("username")
                profileStore.status = dataObj.getString("status")
                profileStore.instagramLink = dataObj.getString("instagram_link")
                profileStore.linkedinLink = dataObj.getString("linkedin_link")
                profileStore.profileImageUrl = serverLink("media.example") + "/img/" + dataObj.getString("profileImagePath")
                // All fields are assigned before these calls and the callback, so they see the new
                // values.
                profileStore.saveEmail(email)
                profileStore.saveProfile()
                @Suppress("UNCHECKED_CAST")
                val cb = profileStore.onLoaded as () -> Unit
                cb()
            }
        } catch (e: Exception) {
            // Exceptions are swallowed, and in that case the callback does not run.
            e.localizedMessage
        }
    }

    // ── startSignUp helper ───────────────────────────────────────────────────
    private fun startSignUp(response: String) {
        // The response body is not read, so any successful reply starts UUID assignment for the
        // email.
        val activity = first as SignUpActivity
        val email = second as String
        BluetoothUuidAssigner(activity, email).invoke()
    }

    // ── checkUuidInUse helper ─────────────────────────────────────────────────
    private fun checkUuidInUse(response: String) {
        val onResult = first as (Boolean) -> Unit
        val onError = second as (String) -> Unit
        // Surrounding whitespace is trimmed first, so " success " also means the UUID is free.
        val trimmed = response.trim()
        // An exact "success" means the UUID is free, so the result is false.
        if (trimmed == "success") {
            onResult(false)
        } else {
            // A body that is neither "success" nor valid JSON, such as plain text, reaches onError
            // through the catch.
            try {
                val obj = JSONObject(trimmed)
                // Only this message reports the UUID as taken. Any other JSON goes to onError with
                // the trimmed body.
                if (obj.optString("message", "").contains("UUID already in use", true)) {
                    onResult(true)
                } else {
                    onError("Unexpected response: $trimmed")
                }
            } catch (e: Exception) {
                onError("Invalid JSON: ${e.message}")
            }
        }
    }
}
