/*
 * Shows a swipeable card stack of dating profiles, filtered by the stored preference and age
 * range, with photo indicators under each card. onCreateView reads the saved username, preference,
 * age bounds and rejected-user list, then wires the card stack, the adapter and the buttons. It
 * then calls fetchProfilesByPreference, which submits a ServerRequest through the lazily built
 * request queue. The companion onProfilesLoaded wipes the lists, the adapter and the indicator
 * state, and for a non-empty list of strings submits a QueryRequest. The CardStackListener
 * callbacks keep currentProfile and currentPhotoIndex in step with the top card, and
 * updateIndicators redraws from those two fields.
 */
package com.dravatix

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.NumberPicker
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import app.callbacks.DelayedTask
import app.dating.ChatAdapter
import app.dating.DatingClickListener
import app.dating.DatingResponseHandler
import app.dating.DatingUserProfile
import app.dating.DialogClickListener
import app.dating.MultiActionLambda
import app.dating.QueryRequest
import app.dating.ServerRequest
import app.scan.TaskLambda
import com.android.volley.RequestQueue
import app.ui.DatingBinding
import com.bumptech.glide.Glide
import com.yuyakaido.android.cardstackview.CardStackLayoutManager
import com.yuyakaido.android.cardstackview.CardStackListener
import com.yuyakaido.android.cardstackview.Direction
import com.yuyakaido.android.cardstackview.StackFrom
import com.yuyakaido.android.cardstackview.SwipeableMethod
import org.json.JSONArray

class DatingFragment : Fragment(), CardStackListener {
    lateinit var binding: DatingBinding
    lateinit var manager: CardStackLayoutManager
    lateinit var adapter: ChatAdapter
    /**
     * This list is handed to the adapter when it is created, and the swipe and appear callbacks
     * index into it, so it must hold the cards the stack shows.
     */
    val profiles = ArrayList<DatingUserProfile>()
    /**
     * Built on first access to value. Both fetch paths cast that value to RequestQueue before
     * submitting a request.
     */
    val requestQueue = lazy(TaskLambda(this, 2))
    /**
     * Assigned twice in onCreateView: first to the AppPrefs store, then to the UserProfile store.
     * Every later read and write uses UserProfile, including the age filter and the rejected
     * users.
     */
    lateinit var sharedPreferences: SharedPreferences
    var username = ""
    var preference = ""
    /**
     * Together with currentPhotoIndex this drives updateIndicators; a null value hides every
     * indicator.
     */
    var currentProfile: DatingUserProfile? = null
    var currentPhotoIndex = 0
    lateinit var indicatorViews: List<View>
    @JvmField var isLoading = false
    /**
     * Emptied at the start of each onProfilesLoaded.
     */
    val pendingProfiles = ArrayList<DatingUserProfile>()
    /**
     * These defaults match the NumberPicker range in showAgeFilterDialog and the fallbacks used
     * when the saved bounds are read.
     */
    var minAge = 18
    var maxAge = 100
    val minAgeKey = "min_age"
    val maxAgeKey = "max_age"
    /**
     * Usernames stored as a JSON array string under rejectedUsersKey and loaded in onCreateView.
     */
    val rejectedUsers = ArrayList<String>()
    val rejectedUsersKey = "rejected_users"

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val fragmentView = inflater.inflate(R.layout.fragment_dating, container, false)
        binding = DatingBinding.bind(fragmentView)
        sharedPreferences = requireContext().getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)

        // The first_load flag lives in AppPrefs and is written false right after, so this block
        // runs only on the first creation until that store is cleared.
        if (sharedPreferences.getBoolean("first_load", true)) {
            Thread(DelayedTask(this, 5)).start()
            sharedPreferences.edit().putBoolean("first_load", false).apply()
            Glide.get(requireContext()).clearMemory()
        }

        // Initialize shared preferences
        sharedPreferences = requireContext().getSharedPreferences("UserProfile", Context.MODE_PRIVATE)

        // Fetch username and preference
        username = sharedPreferences.getString("username", "") ?: ""
        // Returning here skips every later setup step, so the card stack, adapter, indicators and
        // buttons stay unassigned and no fetch starts.
        if (username.isEmpty()) {
            Toast.makeText(requireContext(), "Error: No local username found", Toast.LENGTH_SHORT).show()
            return fragmentView
        }

        preference = sharedPreferences.getString("preference", "") ?: ""
        println("This is userPreference: $preference")
        // Nothing can be fetched without a preference, so the non-cancelable dialog leaves its
        // button as the only way on, and setup again stops before the card stack is built.
        if (preference.isNullOrEmpty()) {
            AlertDialog.Builder(requireContext())
                .setTitle("Complete Your Dating Profile")
                .setMessage("Please complete your profile setup first.")
                .setCancelable(false)
                .setPositiveButton("Go to Settings", DialogClickListener(this, 0))
                .show()
            return fragmentView
        }

        // Saved bounds come from the Apply button of the age dialog; 18 and 100 are used until one
        // has been saved.
        minAge = sharedPreferences.getInt(minAgeKey, 18)
        maxAge = sharedPreferences.getInt(maxAgeKey, 100)
        println("Loaded saved age filter: $minAge - $maxAge")

        // Initialize CardStackLayoutManager
        manager = CardStackLayoutManager(requireContext(), this).apply {
            setStackFrom(StackFrom.Top)
            // Three cards show at once, each offset by 8 and scaled by 0.95 from the one above. A
            // drag counts as a swipe past a 0.3 ratio, with at most 20 degrees of tilt.
            setVisibleCount(3)
            setTranslationInterval(8.0f)
            setScaleInterval(0.95f)
            setSwipeThreshold(0.3f)
            setMaxDegree(20.0f)
            setCanScrollHorizontal(true)
            setSwipeableMethod(SwipeableMethod.AutomaticAndManual)
        }

        // Initialize adapter
        adapter = ChatAdapter(profiles).apply {
            imagePath = MultiActionLambda(this@DatingFragment, 0)
        }

        // Initialize CardStackView
        binding.cardStackView.apply {
            layoutManager = manager
            this.adapter = this@DatingFragment.adapter
        }

        // Setup indicators
        indicatorViews = listOf(
            binding.viewIndicator0,
            binding.viewIndicator1,
            binding.viewIndicator2,
            binding.viewIndicator3
        )
        // All seven buttons share one listener class, told apart only by the index passed here,
        // and the index order does not follow the button names.
        binding.button2.setOnClickListener(DatingClickListener(this, 0))
        binding.button3.setOnClickListener(DatingClickListener(this, 1))
        binding.button0.setOnClickListener(DatingClickListener(this, 2))
        binding.button4.setOnClickListener(DatingClickListener(this, 3))
        binding.button6.setOnClickListener(DatingClickListener(this, 4))
        binding.button1.setOnClickListener(DatingClickListener(this, 5))
        binding.button5.setOnClickListener(DatingClickListener(this, 6))

        // Load saved rejected users
        val savedRejectedUsers = sharedPreferences.getString(rejectedUsersKey, "") ?: ""
        if (savedRejectedUsers.isNotEmpty()) {
            try {
                // A stored value that is not a JSON array throws here, before the clear, so it is
                // only logged and the list keeps its contents.
                val jsonArray = JSONArray(savedRejectedUsers)
                // Cleared first because onCreateView can run again on the same fragment instance,
                // which would otherwise double the entries. A stored value of ["a","b"] leaves the
                // list holding a and b.
                rejectedUsers.clear()
                for (i in 0 until jsonArray.length()) {
                    rejectedUsers.add(jsonArray.getString(i))
                }
                Log.d("DatingFragment", "Loaded rejected users: $rejectedUsers")
            } catch (e: Exception) {
                Log.e("DatingFragment", "Error loading rejected users: ${e.message}")
            }
        }


        // Fetch profiles
        fetchProfilesByPreference(preference)

        return fragmentView
    }

    override fun onCardSwiped(direction: Direction?) {
        // Move to the profile at the wrapped top position and reset photo index
        if (profiles.isNotEmpty()) {
            // The modulo wraps the stack. With 5 profiles, swiping the last card leaves
            // topPosition at 5, which maps back to 0, so the first profile returns to the top.
            val swipedPosition = manager.topPosition % profiles.size

            currentProfile = profiles[swipedPosition]
            currentPhotoIndex = 0
            // A block sets isLoading for the card it blocked; the next card starts unblocked.
            isLoading = false

            // Update manager top position
            manager.topPosition = swipedPosition

            // Notify adapter and scroll to new top card
            adapter.notifyDataSetChanged()
            binding.cardStackView.scrollToPosition(swipedPosition)
            updateIndicators()
        }
    }

    override fun onCardAppeared(view: View?, position: Int) {
        // Positions past the end of the list are ignored.
        if (position < profiles.size) {
            val profile = profiles[position]
            currentProfile = profile

            // Get photo index from adapter's extra data
            currentPhotoIndex = if (position >= 0 && position < (adapter.extra as ArrayList<Int>).size) {
                (adapter.extra as ArrayList<Int>)[position]
            } else {
                0
            }

            // Manually update the ImageView in the appeared card view
            view?.findViewById<ImageView>(R.id.image)?.let { imageView ->
                profile.photos.getOrNull(currentPhotoIndex)?.let { photoUrl ->
                    Glide.with(imageView.context)
                        .load(photoUrl)
                        .centerCrop()
                        .into(imageView)
                } ?: run {
                    imageView.setImageDrawable(null)
                }
            }

            updateIndicators()
        }
    }

    /**
     * The remaining CardStackListener callbacks need no action here but must be implemented.
     */
    override fun onCardRewound() {}
    override fun onCardDisappeared(view: View?, position: Int) {}
    override fun onCardCanceled() {}
    override fun onCardDragging(direction: Direction?, ratio: Float) {}

    // Method for making the query request on the fetch of profiles by the user's preference
    fun fetchProfilesByPreference(preference: String) {
        // Shows the progress bar, then queues a ServerRequest for the given preference. A
        // DatingResponseHandler with index 0 receives both the success and the error callback, and
        // the first call builds the request queue through the lazy delegate.
        print("In FetchProfiles by preference.")
        setLoading(true)
        val requestTask = ServerRequest(
            preference=preference,
            listener=DatingResponseHandler(this, 0),
            errorListener=DatingResponseHandler(this, 0)
        )

        (requestQueue.value as RequestQueue).add(requestTask)
    }

    // Shows the age range filter dialog
    fun showAgeFilterDialog() {
        // Inflated without a parent because the AlertDialog supplies the container.
        val dialogView = layoutInflater.inflate(R.layout.dialog_age_filter, null)

        val minPicker = dialogView.findViewById<NumberPicker>(R.id.minAgePicker).apply {
            minValue = 18
            maxValue = 100
        }

        val maxPicker = dialogView.findViewById<NumberPicker>(R.id.maxAgePicker).apply {
            minValue = 18
            maxValue = 100
        }

        // Set initial values
        minPicker.value = this.minAge
        maxPicker.value = maxAge

        // Cross-synchronization listeners
        minPicker.setOnValueChangedListener { _, _, newVal ->
            if (newVal > maxPicker.value) {
                maxPicker.value = newVal
            }
        }

        maxPicker.setOnValueChangedListener { _, _, newVal ->
            if (newVal < minPicker.value) {
                minPicker.value = newVal
            }
        }

        val dialog = AlertDialog.Builder(requireContext())
            .setTitle("Filter by Age")
            .setView(dialogView)
            .setPositiveButton("Apply", null)
            .setNegativeButton("Cancel", null)
            .create()

        dialog.setOnShowListener {
            val applyButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            applyButton.setOnClickListener {
                val newMinAge = minPicker.value
                val newMaxAge = maxPicker.value
                // Checked again at Apply: an inverted range shows a toast and leaves the dialog
                // open instead of being saved.
                if (newMinAge > newMaxAge) {
                    Toast.makeText(requireContext(), "Minimum age must be ≤ maximum age", Toast.LENGTH_SHORT).show()
                } else {
                    // Both bounds are written to the UserProfile store so onCreateView restores
                    // them next time, and then the profile fetch runs again with the stored
                    // preference.
                    maxAge = newMaxAge
                    sharedPreferences.edit().putInt(maxAgeKey, maxAge).apply()
                    println("maxAge has been applied and stored.")
                    this.minAge = newMinAge
                    sharedPreferences.edit().putInt(minAgeKey, this.minAge).apply()
                    println("minAge has been applied and stored.")
                    dialog.dismiss()
                    fetchProfilesByPreference(preference)
                }
            }
        }

        dialog.show()
    }

    // Method for displaying a loading screen
    fun setLoading(loading: Boolean) {
        // GONE rather than INVISIBLE, so the hidden bar takes no layout space.
        binding.progressBar.visibility = if (loading) View.VISIBLE else View.GONE
    }

    // Method for when there are no profiles meeting the criteria
    fun showNoMatchesDialog() {
        // The dialog is not cancelable, so only the OK button, handled by the listener with index
        // 1, closes it.
        AlertDialog.Builder(requireContext())
            .setTitle("No Matches Found")
            .setMessage("No users were found in this age range. Try adjusting your filter.")
            .setPositiveButton("OK", DialogClickListener(this, 1))
            .setCancelable(false)
            .show()
    }

    /**
     * Shows one bar per photo, up to the four indicator views, and hides the bars past the photo
     * count. The bar for currentPhotoIndex is opaque white and the rest are white at 0x55 alpha.
     * With three photos and index 1, bars 0 to 2 show with bar 1 bright, and bar 3 is gone; a null
     * currentProfile hides all four.
     */
    fun updateIndicators() {
        currentProfile?.let { profile ->
            indicatorViews.forEachIndexed { index, view ->
                if (index < profile.photos.size) {
                    view.visibility = View.VISIBLE
                    view.setBackgroundColor(
                        if (index == currentPhotoIndex)
                            0xFFFFFFFF.toInt()
                        else
                            0x55FFFFFF.toInt()
                    )
                } else {
                    view.visibility = View.GONE
                }
            }
        } ?: run {
            indicatorViews.forEach { it.visibility = View.GONE }
        }
    }

    companion object {
        /**
         * JvmStatic exposes this as a static method to Java callers, which pass the fragment
         * explicitly. Whether the list of strings is empty decides if a new QueryRequest goes out.
         */
        @JvmStatic
        fun onProfilesLoaded(instance: DatingFragment, profiles: ArrayList<String>) {
            // Any failure while resetting is printed and swallowed, for example an uninitialized
            // adapter or requireContext on a detached fragment, so the fetch below still runs.
            try {
                // Clear pending and profile lists
                instance.pendingProfiles.clear()
                instance.profiles.clear()

                // Reset adapter
                val adapter = instance.adapter
                adapter.profiles.clear()
                adapter.profiles.addAll(emptyList())
                adapter.syncCounts()
                adapter.notifyDataSetChanged()

                // Reset UI state
                instance.currentProfile = null
                instance.currentPhotoIndex = 0
                instance.updateIndicators()
                instance.binding.cardStackView.scrollToPosition(0)

                // Clear Glide memory cache
                val glide = Glide.get(instance.requireContext())
                glide.clearMemory()
            } catch (e: Throwable) {
                e.printStackTrace()
            }

            // Fetch new profiles if list is not empty
            if (profiles.isNotEmpty()) {
                instance.setLoading(true)
                val requestTask = QueryRequest(
                    profiles,
                    DatingResponseHandler(instance, 1),
                    DatingResponseHandler(instance, 2)
                )
                (instance.requestQueue.value as RequestQueue).add(requestTask)
            }
        }
    }
}
