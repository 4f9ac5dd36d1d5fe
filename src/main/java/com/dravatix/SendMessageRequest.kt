package com.dravatix

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import org.json.JSONObject

/** JSON POST of one chat message (receiver, sender, text) to [base] + [path]. */
class SendMessageRequest(
    base: String,
    path: String,
    listener: Response.Listener<JSONObject>,
    errorListener: Response.ErrorListener,
    receiverUsername: String,
    senderUsername: String,
    message: String,
) : JsonObjectRequest(
    Request.Method.POST,
    base + path,
    JSONObject(mapOf("receiver_username" to receiverUsername, "sender_username" to senderUsername, "message" to message)),
    listener,
    errorListener,
)
