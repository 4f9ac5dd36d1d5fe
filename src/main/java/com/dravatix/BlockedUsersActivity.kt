/*
 * Lists the users the signed-in user has blocked and lets them unblock one. onCreate reads the
 * username from "UserProfile", binds a MultiTypeAdapter to the blockedUsers list, and calls
 * fetchBlockedUsers. That method sends a QueryRequest built from this activity, parses the JSON
 * array reply into the list and toggles the progress bar. Tapping a row opens a confirm dialog,
 * and confirming posts both names to /unblockUser. On success the list is fetched again so the
 * screen reflects the server.
 */
package com.dravatix

import app.dating.BlockedUser
import app.dating.MultiTypeAdapter
import app.dating.QueryRequest
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Request
import com.android.volley.toolbox.JsonObjectRequest
import app.work2.ContextHelper
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import androidx.appcompat.app.AppCompatActivity
import org.json.JSONArray
import org.json.JSONObject

class BlockedUsersActivity : AppCompatActivity() {

    private lateinit var recyclerView: RecyclerView
    lateinit var adapter: MultiTypeAdapter
    /**
     * Set to "" when the "UserProfile" key is missing, and sent as the current user in the unblock
     * body.
     */
    @JvmField var username: String = ""
    /**
     * The adapter keeps this same list instance, so it is cleared and refilled in place rather
     * than replaced, and each refill is followed by a notify call.
     */
    val blockedUsers = mutableListOf<BlockedUser>()
    lateinit var progressBar: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_blocked_users)
        val rootView = findViewById<View>(android.R.id.content)
        ViewCompat.setOnApplyWindowInsetsListener(rootView) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        val sharedPreferences = getSharedPreferences("UserProfile", MODE_PRIVATE)
        username = sharedPreferences.getString("username", "") ?: ""

        progressBar = findViewById(R.id.progress_bar_blocked)
        recyclerView = findViewById(R.id.blocked_users_recycler)

        // Runs with the BlockedUser of the tapped row.
        adapter = MultiTypeAdapter(blockedUsers) { blockedUser ->
            showUnblockDialog(blockedUser)
        }

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter

        // Fetch blocked users initially. This will show the progress bar.
        fetchBlockedUsers()

        // Back button
        val backButton: ImageView = findViewById(R.id.ibtn_back)

        backButton.setOnClickListener { goBack() }
    }

    private fun fetchBlockedUsers() {
        // Shown before every request, and each callback hides it again, whether it succeeds or
        // fails.
        progressBar.visibility = View.VISIBLE // Show progress bar

        val request = QueryRequest(
            this, { response ->
                progressBar.visibility = View.GONE // Hide progress bar on success
                try {
                    // Clearing first makes each fetch replace the list rather than append to it. A
                    // reply of [] leaves the list empty and triggers the toast below.
                    blockedUsers.clear()
                    val blockedList = JSONArray(response)
                    for (i in 0 until blockedList.length()) {
                        val obj = blockedList.getJSONObject(i)
                        // Each element needs id, username, blocked_username and blocked_at. A
                        // missing key or a wrong type throws JSONException, which the catch below
                        // turns into a log entry and a toast.
                        blockedUsers.add(BlockedUser(obj.getInt("id"), obj.getString("username"), obj.getString("blocked_username"), obj.getString("blocked_at")))
                    }
                    adapter.notifyDataSetChanged()
                    // The check runs after the notify, so the emptied list is already drawn when
                    // the toast appears.
                    if (blockedUsers.isEmpty()) {
                        Toast.makeText(this, "No blocked users found", Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                    Log.e("BlockedUsers", "Error parsing blocked users list", e)
                    Toast.makeText(this, "Failed to parse blocked users", Toast.LENGTH_SHORT).show()
                }
            },
            { error ->
                progressBar.visibility = View.GONE // Hide progress bar on error
                Log.e("BlockedUsers", "Error fetching blocked users", error)
                Toast.makeText(this, "Failed to load blocked users", Toast.LENGTH_SHORT).show()
            }
        )
        // The request goes on the queue that ContextHelper returns for this activity.
        ContextHelper.getRequestQueue(this).add(request)
    }

    private fun showUnblockDialog(blockedUser: BlockedUser) {
        val builder = MaterialAlertDialogBuilder(this)
        builder.setMessage("Unblock ${blockedUser.blockedUsername}?")
        builder.setPositiveButton("Unblock") { _, _ ->
            unblockUser(blockedUser)
        }
        builder.setNegativeButton("Cancel") { dialog, _ ->
            dialog.dismiss()
        }
        val dialog = builder.create()
        dialog.show()
    }

    fun unblockUser(blockedUser: BlockedUser) {
        // The body carries only the two usernames; the row's id is not sent.
        val body = JSONObject().apply {
            put("username", username) // Current user
            put("blockedUsername", blockedUser.blockedUsername)
        }

        val request =
            JsonObjectRequest(
                Request.Method.POST,
                serverLink() + "/unblockUser",
                body,
                { response ->
                    val success = response.getBoolean("success")
                    // Only a true "success" refetches the list; false leaves it as shown and only
                    // displays a toast.
                    if (success) {
                        Toast.makeText(this, "Unblocked successfully", Toast.LENGTH_SHORT).show()
                        fetchBlockedUsers() // Refresh list (will show progress bar again)
                    } else {
                        Toast.makeText(this, "Failed to unblock", Toast.LENGTH_SHORT).show()
                    }
                },
                { error ->
                    Log.e("UnblockUser", "Error unblocking user", error)
                    Toast.makeText(this, "Error unblocking user", Toast.LENGTH_SHORT).show()
                }
        )
        ContextHelper.getRequestQueue(this).add(request)
    }

    /**
     * A public alias that lets code outside the class reload the list with the same progress-bar
     * handling.
     */
    fun refreshBlockedUsers() = fetchBlockedUsers()

    fun goBack() {
        // Runs the base back handling, then replaces the default transition with slide animations.
        super.onBackPressed()
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
    }

    companion object { const val defaultValue = 0 }

}
