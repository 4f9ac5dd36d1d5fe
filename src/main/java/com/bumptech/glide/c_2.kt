package com.bumptech.glide

import android.content.Context
import app.dating.UserQueryRequest
import app.listeners.ConsumerAdapter
import com.android.volley.toolbox.Volley
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

/** App static helpers R8 placed in this package: push sending and a finished task. */
object c_2 {
    @JvmStatic
    fun <T> i(result: T): Task<T> = Tasks.forResult(result)

    @JvmStatic
    fun x(context: Context, username: String?, message: String) {
        Volley.newRequestQueue(context).add(
            UserQueryRequest(username, message, ConsumerAdapter(PUSH_KIND), ConsumerAdapter(PUSH_KIND), 0.toByte())
        )
    }

    private const val PUSH_KIND = 28
}
