/*
 * Shows the logged-in user's list of NotificationItem entries and refreshes it from the server.
 * The username comes from the "UserProfile" preferences. onCreateView builds the RecyclerView, a
 * swipe helper and an activity-scoped ChatViewModel observer, while onResume clears the list and
 * reloads it. All requests go through the shared Volley queue, and the list is the adapter's own
 * backing list.
 */
package app.dating

import android.app.AlertDialog
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.DispatchCallback
import app.listeners.ConsumerAdapter
import app.work2.ContextHelper
import com.dravatix.R

class ProfileFragment : Fragment() {
    /**
     * The lateinit fields are assigned in onCreateView. onResume uses sharedPreferences,
     * refreshButton and adapter, so it depends on the view having been created first.
     */
    lateinit var adapter: MultiTypeAdapter
    lateinit var profileViewModel: ChatViewModel
    lateinit var sharedPreferences: SharedPreferences
    lateinit var refreshButton: Button
    val profiles = ArrayList<NotificationItem>()
    /**
     * notifications returns the same list object as profiles, not a copy.
     */
    val notifications get() = profiles

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_profile, container, false)
        refreshButton = view.findViewById(R.id.btnRefresh)
        val recyclerView: RecyclerView = view.findViewById(R.id.rvProfiles)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())

        // The adapter is given the profiles list itself. Clearing or filling profiles and then
        // calling notifyDataSetChanged updates the view.
        adapter = MultiTypeAdapter(profiles, FragmentResultCallback(this, 0))
        recyclerView.adapter = adapter

        sharedPreferences = requireContext().getSharedPreferences("UserProfile", Context.MODE_PRIVATE)
        // The empty-string default means a missing key gives "", which the isNullOrEmpty check
        // below treats as not logged in.
        val loggedInUser = sharedPreferences.getString("username", "")

        if (!loggedInUser.isNullOrEmpty()) {
            loadUserProfile(loggedInUser) { }
        } else {
            Toast.makeText(requireContext(), "No user logged in", Toast.LENGTH_SHORT).show()
        }

        ItemTouchHelper(ProfileListCallback(this)).attachToRecyclerView(recyclerView)

        val activity = requireActivity()
        val factory = ViewModelProvider.AndroidViewModelFactory.getInstance(activity.application)
        val viewModelStore = activity.viewModelStore
        // The ViewModel comes from the activity's store, so every fragment of this activity that
        // asks for ChatViewModel gets the same instance.
        profileViewModel = ViewModelProvider(viewModelStore, factory, activity.defaultViewModelCreationExtras)[ChatViewModel::class.java]

        // Observing with viewLifecycleOwner ties the observer to this view, so it stops when the
        // view is destroyed.
        profileViewModel.messagesLiveData.observe(viewLifecycleOwner, ObserverAdapter(FragmentResultCallback(this, 1), 1))

        refreshButton.setOnClickListener(ClickHandler(3, loggedInUser, this))



        // This request is queued with toString() of the username, so it never receives a null
        // argument.
        ContextHelper.getRequestQueue(requireContext()).add(
            ServerRequest(
                loggedInUser.toString(),
                ConsumerAdapter(24), ConsumerAdapter(25), 12, 0.toByte()
            )
        )

        return view
    }

    /**
     * The same callback is wrapped for both the success path and the error path, so the caller's
     * action can run whichever way the request ends.
     */
    fun loadUserProfile(username: String, callback: () -> Unit) {
        val successCallback = DispatchCallback(this, callback)
        val errorCallback = ResponseCallback(callback, 1)

        val request = ServerRequest(username, successCallback, errorCallback )

        ContextHelper.getRequestQueue(requireContext()).add(request)
    }

    fun showConfirmDialog(message: String, onConfirm: () -> Unit) {
        AlertDialog.Builder(requireContext())
            .setMessage(message)
            .setPositiveButton("Yes", GenericClickListener(onConfirm))
            .setNegativeButton("Cancel", null)
            .show()
    }

    override fun onResume() {
        super.onResume()
        val loggedInUser = sharedPreferences.getString("username", "")
        if (!loggedInUser.isNullOrEmpty()) {
            refreshButton.isEnabled = false
            refreshButton.text = "Refreshing..."
            // The list is emptied and the view notified before the reload, so old rows never mix
            // with new ones. The refresh button stays disabled until code outside this method
            // re-enables it.
            profiles.clear()
            adapter.notifyDataSetChanged()
            loadUserProfile(loggedInUser, ChatHistoryClearAction(this, loggedInUser, 1))
        }
    }

    fun recordActivityTime(context: String) = recordActivityTime(this, context)

    companion object {
        // The key is "activity_" plus the given string, and the value is wall-clock milliseconds.
        // For example, "chat" gives the key "activity_chat". apply() writes asynchronously.
        fun recordActivityTime(fragment: ProfileFragment, context: String) {
            val prefs = fragment.requireContext().getSharedPreferences("LastActivityTime", Context.MODE_PRIVATE)
            prefs.edit().putLong("activity_$context", System.currentTimeMillis()).apply()
        }
    }
}
