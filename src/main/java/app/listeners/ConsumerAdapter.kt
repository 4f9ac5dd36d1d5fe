/*
 * One class serves several unrelated callbacks, and the kind given to the constructor chooses
 * which branch of each callback runs. An instance is only meaningful for the interface its kind
 * was made for. Volley replies and errors are matched to log lines by kind. Window insets become
 * padding whatever the kind. apply() reads the event store's database. Kinds not listed in a when
 * block do nothing.
 */
package app.listeners

import android.database.sqlite.SQLiteDatabase
import android.util.Base64
import android.util.Log
import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import com.android.volley.Response
import com.android.volley.VolleyError
import com.google.android.datatransport.runtime.TransportContext
import com.google.android.datatransport.runtime.util.PriorityMapping
import sqlite.DbFunction

/** Volley listener, error listener, window-insets listener (kinds 6, 8) and event-store step (kind 0: active contexts) whose [kind] picks the body. */
class ConsumerAdapter(@JvmField val kind: Int) : Response.Listener<String>, Response.ErrorListener, OnApplyWindowInsetsListener, DbFunction {

    /**
     * Replies for kinds other than 21, 23, 24 and 26 are dropped. A null reply is still logged as
     * the text null for 23, 24 and 26.
     */
    override fun onResponse(response: String?) {
        when (kind) {
            // Kind 21 logs only when the body equals "success" exactly; any other reply, including
            // null, leaves no trace.
            21 -> if (response == "success") Log.d("NavHome", "Username removed from server on logout")
            23 -> Log.d("NavHome", "Location updated: $response")
            24, 26 -> Log.d("ProfileFragment", "Notification requests deleted: $response")
            else -> Unit
        }
    }

    override fun onErrorResponse(error: VolleyError) {
        when (kind) {
            2 -> Log.e("AbuseReportActivity", "Abuse report failed: ${error.message}")
            7 -> Log.e("ExploreFragment", "Blocked check failed: ${error.message}")
            16 -> Log.e("NavHome", "Location update failed: ${error.message}")
            22 -> Log.e("NavHome", "Failed to remove username: ${error.message}")
            25, 27 -> Log.e("ProfileFragment", "Deleting notification requests failed: ${error.message}")
            else -> Unit
        }
    }

    /**
     * The insets are returned unconsumed, so child views still receive them after this view pads
     * itself.
     */
    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
        return insets
    }

    /**
     * The input must be an SQLiteDatabase, or the cast throws ClassCastException. The join keeps
     * only contexts with at least one stored event, and DISTINCT stops a context with many events
     * from appearing more than once.
     */
    override fun apply(input: Any?): Any? {
        val contexts = ArrayList<TransportContext>()
        (input as SQLiteDatabase).rawQuery(
            "SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id",
            arrayOf()
        ).use { cursor ->
            while (cursor.moveToNext()) {
                contexts.add(
                    TransportContext.builder()
                        .setBackendName(cursor.getString(1))
                        .setPriority(PriorityMapping.valueOf(cursor.getInt(2)))
                        .setExtras(cursor.getString(3)?.let { Base64.decode(it, Base64.DEFAULT) })
                        .build()
                )
            }
        }
        // With no stored events the list is empty, never null; use closes the cursor first.
        return contexts
    }
}
