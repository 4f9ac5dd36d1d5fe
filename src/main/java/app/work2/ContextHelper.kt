/*
 * Hands out either the shared queue from RequestQueueSingleton or a brand-new Volley queue, plus a
 * child-view lookup used by bindings.
 */
package app.work2

import android.content.Context
import android.view.View
import android.view.ViewGroup
import app.dating.RequestQueueSingleton
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley

/** Request queues for a context (the app's one queue, or a new one), and the view-binding lookup. */
object ContextHelper {
    @JvmStatic fun getRequestQueue(context: Context): RequestQueue = RequestQueueSingleton.getInstance(context).requestQueue
    @JvmStatic fun newRequestQueue(context: Context): RequestQueue = Volley.newRequestQueue(context)

    /**
     * Searches only inside rootView's direct children and never matches rootView itself. The first
     * child that holds the id wins. A non-ViewGroup root or no match gives null.
     */
    @JvmStatic
    fun <T : View> findChildViewById(rootView: View, id: Int): T? {
        if (rootView !is ViewGroup) return null
        for (i in 0 until rootView.childCount) {
            rootView.getChildAt(i).findViewById<T>(id)?.let { return it }
        }
        return null
    }
}

fun Context.requestQueue(): RequestQueue = ContextHelper.getRequestQueue(this)
