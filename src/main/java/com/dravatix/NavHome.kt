/*
 * Hosts the signed-in tabs. onCreate inflates the layout, binds the app-bar and navigation views,
 * and builds the profile store and the chat view model. It then wires navigation and logout, and
 * runs two startup steps last. openFragment clears the whole back stack before replacing the
 * container. onDestroy removes notificationRunnable from handler first.
 */
package com.dravatix

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import app.dating.ChatViewModel
import app.dating.DialogButtonListener
import app.dating.FcmTokenListener
import app.dating.ForegroundObserver
import app.dating.GenericClickListener
import app.dating.MultiActionLambda
import app.dating.NavHomeStartupLambda
import app.dating.PollingTask
import app.work2.DelegatingAdapter
import com.google.android.material.bottomnavigation.BottomNavigationView
import session.UserProfileStore

/** The home screen: bottom navigation between the app's tabs, the app-bar avatar and the badge. */
class NavHome : AppCompatActivity() {

    companion object {
        @JvmField
        val defaultValue = 0
    }

    /**
     * These lateinit fields are set in onCreate; reading any of them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var profileViewModel: UserProfileStore
    lateinit var messageViewModel: ChatViewModel
    lateinit var appbarProfileImage: ImageView
    lateinit var bottomNavigationView: BottomNavigationView
    lateinit var progressBar: ProgressBar
    var username: String? = null
    val handler = Handler(Looper.getMainLooper())
    val notificationRunnable: Runnable = PollingTask(this, 1)
    val navigation = FcmTokenListener(this)
    val updateLocationUrl: String
        get() = serverLink() + "/icebreaker/ios/update_user_location.php"

    var badgeCount: Int = 0
        @JvmName("changeBadgeCount") set(value) {
            field = value
            updateNotificationBadge(value)
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nav_home)
        appbarProfileImage = findViewById(R.id.appbarProfileImage)
        bottomNavigationView = findViewById(R.id.bottomNavigationView)
        progressBar = findViewById(R.id.progressBar)
        val prefs = getSharedPreferences("UserProfile", Context.MODE_PRIVATE)
        // The email falls back from CurrentUser to the stored preference, then to an empty string.
        // The callback reads profileViewModel, so it must not run before this assignment finishes.
        profileViewModel = UserProfileStore(this, session.CurrentUser.email.ifEmpty { prefs.getString("email", null) ?: "" }) {
            MultiActionLambda(this, 1).invoke(profileViewModel.username, null)
        }
        messageViewModel = ViewModelProvider(this)[ChatViewModel::class.java]
        lifecycle.addObserver(ForegroundObserver())
        // The result is negated: a false from onNavigationItemSelected marks the tapped item
        // selected.
        bottomNavigationView.setOnItemSelectedListener { item ->
            !DelegatingAdapter(bottomNavigationView).onNavigationItemSelected(null, item)
        }
        // Without a reselect listener, tapping the current tab would call the selected listener
        // again; this empty one makes it do nothing.
        bottomNavigationView.setOnItemReselectedListener { }
        findViewById<View>(R.id.logoutButton).setOnClickListener {
            AlertDialog.Builder(this)
                .setTitle("Logout")
                .setMessage("Are you sure you want to log out?")
                .setPositiveButton("Yes", GenericClickListener(this, 2))
                .setNegativeButton("Cancel", DialogButtonListener(3))
                .show()
        }
        NavHomeStartupLambda(this, 0).invoke()
        NavHomeStartupLambda(this, 2).invoke()
    }

    override fun onDestroy() {
        // Removing callbacks first stops a queued polling run from touching the destroyed
        // activity.
        handler.removeCallbacks(notificationRunnable)
        super.onDestroy()
    }

    fun openFragment(fragment: Fragment, tag: String) {
        title = tag
        // Pops every entry (null name, INCLUSIVE) before replacing. The replace is not added to
        // the back stack, so Back leaves the activity instead of returning to an earlier tab.
        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, fragment, tag)
            .commit()
    }

    fun setBadgeCount(count: Int) {
        val counter = findViewById<TextView>(R.id.textViewMatchCounter)
        counter.text = count.toString()
        counter.visibility = if (count > 0) View.VISIBLE else View.GONE
    }

    fun updateNotificationBadge(count: Int) {
        val badge = bottomNavigationView.getOrCreateBadge(R.id.chatFragment)
        badge.number = count
        // getOrCreateBadge makes the chat badge on first use; a count of zero or less keeps it
        // hidden.
        badge.isVisible = count > 0
    }
}
