/*
 * Builds Volley JSON POST requests to named backend endpoints under the /tee path. TeeRequest does
 * the common work: it turns the string map into the JSON body and converts the reply object into a
 * Kotlin map, with JSON null values becoming Kotlin null. The subclasses only fix the endpoint
 * name and the body keys. SignupRequest also sends failures to the same callback as replies.
 */
package app

import com.android.volley.Request
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.dravatix.serverLink
import org.json.JSONObject

/** JSON POST to the backend's /tee/[name]; the reply object reaches [callback] as a map. */
open class TeeRequest(name: String, body: Map<String, String>, callback: (Map<String, Any?>) -> Unit, onError: (VolleyError) -> Unit) :
    JsonObjectRequest(Request.Method.POST, serverLink() + "/tee/" + name, JSONObject(body),
        { json -> callback(json.keys().asSequence().associateWith { json.opt(it).takeUnless { v -> v == JSONObject.NULL } }) },
        { error -> onError(error) })

/** Sign-up (email, username, password, image); a failed request reaches [callback] as success false. */
class SignupRequest(params: Map<String, String>, callback: (Map<String, Any?>) -> Unit) :
    TeeRequest("signup", params, callback, { error -> callback(mapOf("success" to false, "has_nsfw" to false, "error" to error.message)) })

/**
 * Sends the username under the key "username". Errors go to onError, not to callback.
 */
class FetchUserRequest(username: String, callback: (Map<String, Any?>) -> Unit, onError: (VolleyError) -> Unit) :
    TeeRequest("fetch_user", mapOf("username" to username), callback, onError)

/**
 * Sends both names under the keys from_user and receiving_user, in that order of arguments.
 */
class FetchUserActionRequest(fromUser: String, receivingUser: String, callback: (Map<String, Any?>) -> Unit, onError: (VolleyError) -> Unit) :
    TeeRequest("fetch_user_action", mapOf("from_user" to fromUser, "receiving_user" to receivingUser), callback, onError)

/**
 * The params map is sent as the JSON body unchanged.
 */
class FetchUserProfileRequest(params: Map<String, String>, callback: (Map<String, Any?>) -> Unit, onError: (VolleyError) -> Unit) :
    TeeRequest("fetch_user_profile", params, callback, onError)
