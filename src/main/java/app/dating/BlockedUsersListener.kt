package app.dating

import android.annotation.SuppressLint
import android.view.View
import android.widget.Toast
import com.android.volley.Response
import com.android.volley.VolleyError
import com.dravatix.BlockedUsersActivity
import org.json.JSONArray
import org.json.JSONException

/**
 * One object serves as both success and error listener for the blocked-users fetch. Results go
 * into the activity's list and adapter.
 */
class BlockedUsersListener(private val activity: BlockedUsersActivity) : Response.ErrorListener,
    Response.Listener<String> {
    // Handles fetch error
    override fun onErrorResponse(error: VolleyError) {
        val p=BlockedUsersActivity.defaultValue
        activity.progressBar.visibility = View.GONE
        Toast.makeText(activity, "Error fetching data", Toast.LENGTH_SHORT).show()
    }

    // Handles fetched response
    @SuppressLint("NotifyDataSetChanged")
    override fun onResponse(response: String) {
        val p=BlockedUsersActivity.defaultValue
        // Hide the progress bar
        activity.progressBar.visibility = View.GONE
        var jsonArray: JSONArray? = null
         try {
            // A body that is not a JSON array is shown as "no users blocked", and the current list
            // is left as it was.
            jsonArray = JSONArray(response)
        } catch (e: JSONException) {
            Toast.makeText(activity, "There aren't any users blocked.", Toast.LENGTH_LONG).show()
            return
        }    // Clear existing data
        val blockedUsersList = activity.blockedUsers
             try {
                 // The list is cleared before parsing. If an entry fails midway, only the entries
                 // before it remain, and the adapter is notified of them.
                 blockedUsersList.clear()

                 // Parse JSON response and add blocked users to the list
                 for (i in 0 until jsonArray!!.length()) {
                     val userObject = jsonArray.getJSONObject(i)
                     val id = userObject.getInt("id")
                     val username = userObject.getString("username")
                     val blockedUser = userObject.getString("blocked_username")
                     val blockedAt = userObject.getString("blocked_at")
                     val blockedUserInfo = BlockedUser(id, username, blockedUser, blockedAt)
                     blockedUsersList.add(blockedUserInfo)
                 }    // Notify the adapter that data set has changed
                 // Reached only after every entry has parsed.
                 activity.adapter.notifyDataSetChanged()
             } catch (e: JSONException) {
                 activity.adapter.notifyDataSetChanged()
                 Toast.makeText(activity, "There aren't any users blocked.", Toast.LENGTH_LONG).show()
             }
     }
}
