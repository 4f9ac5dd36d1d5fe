/*
 * Each constructor fixes the endpoint under serverLink and the listener pair, and stores a numeric
 * type and the single string value to send. While sending, Volley calls getParams, getHeaders,
 * getBody and getBodyContentType, and each of these switches on type. The type chosen at
 * construction therefore decides the form field name and any header, raw body or content-type
 * change. Four constructors take the type from the caller, so what they send depends on the number
 * passed in.
 */
package app.dating

import app.callbacks.DispatchCallback
import app.callbacks.ResultDispatcher
import app.listeners.ConsumerAdapter
import app.network.ForgotPasswordListener
import app.storage.EventStoreTask
import com.android.volley.AuthFailureError
import com.android.volley.Request.Method
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.dravatix.serverLink

// -----------------------------------------------------------------------
// ServerRequest
// POST requests to the backend; the type selects the parameters,
// headers and body that are sent.
// Where two constructors would otherwise share a signature, a trailing
// unused parameter tells them apart.
// -----------------------------------------------------------------------
class ServerRequest : StringRequest {
    /**
     * The overrides read type as their only selector, and it is set once in a constructor.
     */
    val type  : Int
    /**
     * The only payload, sent either as one form field or, for type 4, as the whole raw body.
     */
    val value : String

    // Caller-chosen type — insert_noti_req
    constructor(type: Int,
                errorListener: Response.ErrorListener,
                listener: Response.Listener<String>,
                username: String)
            : super(Method.POST,
        serverLink("backend.example") + "/icebreaker/ios/insert_noti_req.php",
        listener, errorListener) {
        // The caller's type picks the field name. A type with no case in getParams falls through
        // to super.getParams().
        this.type = type; value = username
    }

    // Caller-chosen type — delete_noti_req_user
    constructor(senderUsername: String,
                listener: Response.Listener<String>,
                errorListener: Response.ErrorListener,
                type: Int,
                overloadMarker: Byte)
            : super(Method.POST,
        serverLink("backend.example") + "/icebreaker/ios/delete_noti_req_user.php",
        listener, errorListener) {
        // With a caller type of 2 this sends username=senderUsername, and with 9 it sends
        // receiving_user=senderUsername.
        this.type = type; value = senderUsername
    }

    // Caller-chosen type — fetch_dating_profile
    constructor(value: String,
                listener: Response.Listener<String>,
                errorListener: Response.ErrorListener,
                type: Int,
                overloadMarker: Char)
            : super(Method.POST,
        serverLink("backend.example") + "/icebreaker/ios/fetch_dating_profile.php",
        listener, errorListener) {
        // With a caller type of 14 the value goes out as name=value, and with 4 it becomes the raw
        // JSON-labeled body.
        this.type = type; this.value = value
    }

    // Caller-chosen type — delete_map_chat_username
    constructor(value: String,
                listener: Response.Listener<String>,
                errorListener: Response.ErrorListener,
                type: Int,
                overloadMarker: Boolean)
            : super(Method.POST,
        serverLink("backend.example") + "/icebreaker/ios/delete_map_chat_username.php",
        listener, errorListener) {
        // Field name again follows the caller's type, for example 21 sends uuid=value with an
        // explicit form content type.
        this.type = type; this.value = value
    }

    // Type 0 — fetch_all_blocked_users
    constructor(username: String,
                listener: DispatchCallback,
                errorListener: ResultDispatcher)
            : super(Method.POST,
        serverLink("backend.example") + "/icebreaker/ios/fetch_all_blocked_users.php",
        listener, errorListener) {
        // Sent as username=value.
        type = 0; value = username
    }

    // Type 1 — fetch_usernames_filtered
    constructor(preference: String,
                listener: DatingResponseHandler,
                errorListener: DatingResponseHandler)
            : super(Method.POST,
        serverLink("backend.example") + "/icebreaker/ios/fetch_usernames_filtered.php",
        listener, errorListener) {
        // Sent as preference=value.
        type = 1; value = preference
    }

    // Type 3 — fetch_emails
    constructor(serviceUUID: String,
                listener: DispatchCallback,
                errorListener: ResultDispatcher,
                overloadMarker: Byte)
            : super(Method.POST,
        serverLink("backend.example") + "/icebreaker/ios/fetch_emails.php",
        listener, errorListener) {
        // Sent as serviceUUID=value.
        type = 3; value = serviceUUID
    }

    // Type 4 — forgot_password
    constructor(staffID: String,
                listener: ForgotPasswordListener,
                errorListener: ForgotPasswordListener)
            : super(Method.POST,
        serverLink("backend.example") + "/icebreaker/ios/forgot_password.php",
        listener, errorListener) {
        // Type 4 has no getParams case, so staffID is sent unchanged as the raw UTF-8 body and
        // labeled JSON, which means the caller must pass the full body text.
        type = 4; value = staffID
    }

    // Type 5 — get_profile_image
    constructor(username: String,
                listener: ConsumerAdapter,
                errorListener: ConsumerAdapter)
            : super(Method.POST,
        serverLink("backend.example") + "/icebreaker/ios/get_profile_image.php",
        listener, errorListener) {
        // Sent as username=value.
        type = 5; value = username
    }

    // Type 6 — check_new_message
    constructor(username: String,
                listener: EventStoreTask,
                errorListener: ResponseCallback)
            : super(Method.POST,
        serverLink("backend.example") + "/icebreaker/ios/check_new_message.php",
        listener as Response.Listener<String>, errorListener) {
        // The cast is checked against Response.Listener at run time only, because the String type
        // argument is erased.
        type = 6; value = username
    }

    // Type 7 — check_num_of_noti_req
    constructor(username: String,
                listener: NotificationStatusListener,
                errorListener: NotificationStatusListener)
            : super(Method.POST,
        serverLink("backend.example") + "/icebreaker/ios/check_num_of_noti_req.php",
        listener, errorListener) {
        // Sent as username=value.
        type = 7; value = username
    }

    // Type 9 — fetch_my_notifications
    constructor(receiver: String,
                listener: DispatchCallback,
                errorListener: ResultDispatcher,
                overloadMarker: Char)
            : super(Method.POST,
        serverLink("backend.example") + "/icebreaker/ios/fetch_my_notifications.php",
        listener, errorListener) {
        // Sent as receiving_user, the same field name type 13 uses against a different endpoint.
        type = 9; value = receiver
    }

    // Type 10 — fetch_bluetooth_uuid
    constructor(email: String,
                listener: BluetoothUuidResponseHandler,
                errorListener: BluetoothUuidResponseHandler)
            : super(Method.POST,
        serverLink("backend.example") + "/icebreaker/ios/fetch_bluetooth_uuid.php",
        listener, errorListener) {
        // Sent as email=value.
        type = 10; value = email
    }

    // Type 11 — delete_sender_messages
    constructor(roomName: String,
                listener: DispatchCallback,
                errorListener: ResultDispatcher,
                overloadMarker: Int)
            : super(Method.POST,
        serverLink("backend.example") + "/icebreaker/ios/delete_sender_messages.php",
        listener, errorListener) {
        // Sent as room_name=value.
        type = 11; value = roomName
    }

    // Type 13 — fetch_my_notifications_2
    constructor(username: String,
                listener: DispatchCallback,
                errorListener: ResponseCallback)
            : super(Method.POST,
        serverLink("backend.example") + "/icebreaker/ios/fetch_my_notifications_2.php",
        listener, errorListener) {
        // Same receiving_user field as type 9, but with a ResponseCallback error listener.
        type = 13; value = username
    }

    // Type 15 — check_dating_user_exists
    constructor(preference: String,
                listener: Response.Listener<String>,
                errorListener: Response.ErrorListener)
            : super(Method.POST,
        serverLink("backend.example") + "/icebreaker/ios/check_dating_user_exists.php",
        listener, errorListener) {
        // Sent as name=preference.
        type = 15; value = preference
    }

    // Type 16 — delete_dating_profile
    constructor(preference: String,
                listener: UserDeleteHandler,
                errorListener: UserDeleteHandler)
            : super(Method.POST,
        serverLink("backend.example") + "/icebreaker/ios/delete_dating_profile.php",
        listener, errorListener) {
        // Sent as username=preference, under the username field name.
        type = 16; value = preference
    }

    // Type 19 — insert_map_chat_username
    constructor(senderUsername: String,
                listener: DispatchCallback,
                errorListener: ResultDispatcher,
                overloadMarker: Short)
            : super(Method.POST,
        serverLink("backend.example") + "/icebreaker/ios/insert_map_chat_username.php",
        listener, errorListener) {
        // Sent as username=senderUsername.
        type = 19; value = senderUsername
    }

    // Type 21 — check_bluetooth_uuid
    constructor(serviceUUID: String,
                listener: DispatchCallback,
                errorListener: CallbackDispatcher)
            : super(Method.POST,
        serverLink("backend.example") + "/icebreaker/ios/check_bluetooth_uuid.php",
        listener, errorListener) {
        // Sent as uuid=serviceUUID, and the only fixed type with its own form content type.
        type = 21; value = serviceUUID
    }

    // Type 22 — get_profile_by_username
    constructor(username: String,
                listener: CallbackDispatcher,
                errorListener: CallbackDispatcher)
            : super(Method.POST,
        serverLink("backend.example") + "/icebreaker/ios/get_profile_by_username.php",
        listener, errorListener) {
        // Sent as username=value.
        type = 22; value = username
    }

    /**
     * Types 2, 8, 12, 14, 17, 18, 20, 23 and 24 have cases here but no fixed constructor, so only
     * the caller-typed constructors can reach them. Type 4 and any unlisted number fall to
     * super.getParams(). For type 9 with value x, StringRequest form-encodes the map into
     * receiving_user=x.
     */
    override fun getParams(): Map<String, String>? = when (type) {
        0    -> hashMapOf("username" to value)
        1    -> mapOf("preference" to value)
        2    -> hashMapOf("username" to value)
        3    -> mapOf("serviceUUID" to value)
        5    -> mapOf("username" to value)
        6    -> mapOf("receiver_username" to value)
        7    -> hashMapOf("username" to value)
        8    -> hashMapOf("username" to value)
        9    -> mapOf("receiving_user" to value)
        10   -> hashMapOf("email" to value)
        11   -> mapOf("room_name" to value)
        12   -> mapOf("username" to value)
        13   -> mapOf("receiving_user" to value)
        14   -> mapOf("name" to value)
        15   -> hashMapOf("name" to value)
        16   -> hashMapOf("username" to value)
        17   -> mapOf("username" to value)
        18   -> hashMapOf("username" to value)
        19   -> mapOf("username" to value)
        20   -> mapOf("name" to value)
        21   -> mapOf("uuid" to value)
        22   -> mapOf("username" to value)
        23   -> hashMapOf("username" to value)
        24   -> hashMapOf("username" to value)
        else -> super.getParams()
    }

    /**
     * Only type 6 replaces the headers, and its map holds just Content-Type, so anything from
     * super.getHeaders() is not sent for that type.
     */
    override fun getHeaders(): Map<String, String> =
        if (type == 6) mapOf("Content-Type" to "application/x-www-form-urlencoded")
        else super.getHeaders()

    @Throws(AuthFailureError::class)
    override fun getBody(): ByteArray? = when (type) {
        // Type 4 skips form encoding and sends value byte for byte as UTF-8, matching its missing
        // getParams case.
        4 -> value.toByteArray(Charsets.UTF_8)
        else -> super.getBody()
    }

    override fun getBodyContentType(): String = when (type) {
        // Labels the type 4 raw body as JSON.
        4    -> "application/json; charset=utf-8"
        // States the UTF-8 form content type explicitly for type 21, while other types keep the
        // default.
        21   -> "application/x-www-form-urlencoded; charset=UTF-8"
        else -> super.getBodyContentType()
    }
}
