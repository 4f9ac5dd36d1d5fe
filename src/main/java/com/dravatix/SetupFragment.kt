/*
 * Builds a profile setup form with four photo slots filled from a system content picker, a row of
 * interest buttons, two spinners and a mobile number field. onCreateView wires the views and sends
 * clicks, text changes and spinner choices to SetupClickListener, SetupTextWatcher,
 * ClickActionListener and SpinnerSelectionListener, passing this fragment so they can reach its
 * public state. photoUris is the shared slot array; updatePhotoViews compacts it, redraws the four
 * cards and copies its non-null entries into photoUriList. onViewCreated runs after onCreateView,
 * checks the stored username, clears the photo cards, shows a progress dialog and queues a
 * ServerRequest with ProfileFetchCallback instances for this fragment.
 */
package com.dravatix

import app.dating.ClickActionListener
import app.dating.ProfileFetchCallback
import app.dating.ServerRequest
import app.dating.SetupClickListener
import app.dating.SetupTextWatcher
import app.dating.SpinnerSelectionListener

import app.ui.FormViews

import app.work2.ContextHelper

import com.android.volley.DefaultRetryPolicy

import android.app.ProgressDialog
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.activity.result.contract.ActivityResultContracts

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

/**
 * Profile setup form: four photo slots, interest buttons for the bio, two spinners and a mobile
 * number field that is passed to DisplayActivity.
 */
class SetupFragment : Fragment() {

    /**
     * Assigned only in onCreateView, so selectInterest and updatePhotoViews must not run before
     * the view exists.
     */
    lateinit var binding: FormViews
    var gender: String = "Male" // Default gender
    var preferredGender: String = "Male" // Default preferred gender
    /**
     * Holds the button texts as the buttons show them, not the spelling the caller passed to
     * selectInterest.
     */
    val selectedInterests = mutableSetOf<String>()
    /**
     * Index i belongs to the i-th card in the order statusCard, timeCard, locationCard, photoCard.
     */
    val photoUris = arrayOfNulls<Uri>(4) // Store 4 photo URIs
    val photoUriList: MutableList<Uri?> = mutableListOf()
    lateinit var sharedPreferences : SharedPreferences
    /**
     * Set only in onViewCreated, and only once a usable username has been found.
     */
    var progressDialog: ProgressDialog? = null

    /**
     * Registered during property initialisation, which the Activity Result API needs to happen
     * before the fragment is created. A cancelled pick gives a null uri and is ignored. When all
     * four slots are filled, indexOfFirst returns -1 and the picked photo is dropped.
     */
    val photoPickerLauncher =
        registerForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
            uri?.let {
                // Put the picked photo into the first free slot
                val index = photoUris.indexOfFirst { slot -> slot == null }
                if (index >= 0) {
                    photoUris[index] = it
                    updatePhotoViews()
                }
            }
        }

    private val interests = listOf(
        "Music", "Sports", "Travel", "Food", "Movies",
        "Camping", "Cooking", "Reading", "Gaming"
    )

    /**
     * Works as a single choice. The button whose text matches, ignoring case, is added and
     * coloured, and every other button's text is removed and greyed. Example: "music" selects the
     * "Music" button and adds "Music". With no match, every button ends up grey. The cast expects
     * the container to hold only Buttons.
     */
    fun selectInterest(interest: String) {
        for (i in 0 until binding.container.childCount) {
            val interestButton = binding.container.getChildAt(i) as Button
            val isSelected =
                interest.equals(interestButton.text.toString(), ignoreCase = true)
            if (isSelected) {
                selectedInterests.add(interestButton.text.toString())
                interestButton.setBackgroundColor(Color.parseColor("#007BFF")) // Selected Color
            } else {
                interestButton.setBackgroundColor(Color.LTGRAY) // Unselected Color
                selectedInterests.remove(interestButton.text.toString()) // Track selected interests
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FormViews.inflate(inflater, container, false)

        // Initialize SharedPreferences
        sharedPreferences = requireContext().getSharedPreferences("UserProfile", Context.MODE_PRIVATE)
        // "N/A" is the fallback when nothing is stored; onViewCreated treats that value as a
        // missing username. The field is then disabled, so the user can only read it.
        val userName = sharedPreferences.getString("username", "N/A")
        binding.longitudeInput.setText(userName)
        binding.longitudeInput.isEnabled = false

        binding.usernameInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Not used
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // Not used
            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Not used
            }
        })
        // Both watchers stay attached and are called in the order they were added.
        binding.usernameInput.addTextChangedListener(SetupTextWatcher(this, 0))

        // Rebuild interest buttons
        binding.container.removeAllViews()
        for (interest in interests) {
            val btn = Button(requireContext()).apply {
                text = interest
                setPadding(16, 8, 16, 8)
                setBackgroundColor(Color.LTGRAY) // Unselected Color
                setTextColor(Color.BLACK)
                // Inside apply, this is the new Button, so the listener gets the fragment, the
                // interest text and its own button.
                setOnClickListener(ClickActionListener(this@SetupFragment, interest, this))
            }
            binding.container.addView(btn)
        }

        // Category Spinner
        val preferenceOptions = resources.getStringArray(R.array.contentArray).toList()
        val genderOptions = resources.getStringArray(R.array.selector).toList()
        val dataAdapterCategory = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, preferenceOptions)
        dataAdapterCategory.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        binding.categorySpinner.setAdapter(dataAdapterCategory)
        binding.categorySpinner.setSelection(0)
        binding.categorySpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                SpinnerSelectionListener(this@SetupFragment, preferenceOptions, 1).onItemSelected(parent, view, position, id)
            }
            override fun onNothingSelected(parent: AdapterView<*>) {}
        }
        // Gender Spinner
        val dataAdapterGender = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, genderOptions)
        dataAdapterGender.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        binding.typeSpinner.setAdapter(dataAdapterGender)
        binding.typeSpinner.setSelection(0)
        binding.typeSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                SpinnerSelectionListener(this@SetupFragment, genderOptions, 0).onItemSelected(parent, view, position, id)
            }
            override fun onNothingSelected(parent: AdapterView<*>) {}
        }

        // Save & Profile
        binding.primaryButton.setOnClickListener {
            // emailInput holds the mobile number. The values are copied to the host only when the
            // number is non-empty and the host is a DisplayActivity. SetupClickListener(this, 0)
            // runs in either case, even after the error is set.
            val mobileNumber = binding.emailInput.text.toString()
            val longitude = binding.longitudeInput.text.toString()
            if (!mobileNumber.isNullOrEmpty()) {
                binding.emailInput.error = null
                val mainActivity = activity as? DisplayActivity
                mainActivity?.let {
                    it.mobileNumber = mobileNumber
                    it.longitude = longitude
                }
            } else {
                binding.emailInput.error = "Mobile Number Missing"
            }
            SetupClickListener(this, 0).onClick(it)
        }

        binding.emailInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Not used
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // Not used
            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // No action needed to handle this event
            }
        })
        binding.emailInput.addTextChangedListener(SetupTextWatcher(this, 1))
        // Each card gets its own SetupClickListener with flag 1.
        listOf(binding.statusCard, binding.timeCard, binding.locationCard, binding.photoCard).forEach { it.cardView.setOnClickListener(SetupClickListener(this, 1)) }

        binding.secondaryButton.setOnClickListener {
            // progressDialog stays null when onViewCreated returns early for a missing username,
            // and then dismiss() is skipped.
            progressDialog?.dismiss()
            requireActivity().onBackPressedDispatcher.onBackPressed()
        }

        // The scroll view is the root of the inflated layout and is returned as the fragment's
        // view.
        return binding.scrollView
    }

    /**
     * Compacts the slots first. Example: [a, null, c, null] becomes [a, c, null, null], so filled
     * cards always come before empty ones.
     */
    fun updatePhotoViews() {
        // Move the remaining photos to the front so no gaps are left
        val remaining = photoUris.filterNotNull()
        for (i in photoUris.indices) {
            photoUris[i] = remaining.getOrNull(i)
        }

        val cards = listOf(
            binding.statusCard,
            binding.timeCard,
            binding.locationCard,
            binding.photoCard
        )

        for (i in cards.indices) {
            val cardView = cards[i].cardView
            val imageView = cardView.findViewById<ImageView>(R.id.cardImage)
            val removeButton = cardView.findViewById<ImageButton>(R.id.removeCardImageButton)
            val uri = photoUris[i]

            if (uri != null) {
                // Set image and show remove button
                imageView.visibility = View.VISIBLE
                // The request is tied to the fragment's lifecycle, waits up to 10 s, and shows the
                // same drawable while loading and on failure.
                Glide.with(this)
                    .load(uri)
                    .circleCrop()
                    .timeout(10000)
                    .placeholder(R.drawable.smile)
                    .error(R.drawable.smile)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate()
                    .into(imageView)
                removeButton.visibility = View.VISIBLE
                // The listener captures index i. Clearing the slot and then calling
                // updatePhotoViews compacts again and re-registers every listener, so indices stay
                // current. Example: removing slot 0 of [a, c, null, null] gives [c, null, null,
                // null].
                removeButton.setOnClickListener {
                    // Clear image and hide remove button
                    photoUris[i] = null
                    imageView.setImageDrawable(null)
                    imageView.visibility = View.GONE
                    removeButton.visibility = View.GONE
                    removeButton.setOnClickListener(null)
                    updatePhotoViews()
                }
            } else {
                // Hide image and remove button
                imageView.visibility = View.GONE
                removeButton.visibility = View.GONE
                removeButton.setOnClickListener(null)
            }
        }
        // Update photoUriList to keep it in sync
        photoUriList.clear()
        photoUriList.addAll(photoUris.filterNotNull())
    }

    /**
     * Runs after onCreateView, so binding is set. The back button stays disabled and half
     * transparent for 5000 ms.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        sharedPreferences = requireContext().getSharedPreferences("UserProfile", Context.MODE_PRIVATE)
        binding.secondaryButton.isEnabled = false
        binding.secondaryButton.alpha = 0.5f
        binding.secondaryButton.postDelayed({
            binding.secondaryButton.isEnabled = true
            binding.secondaryButton.alpha = 1.0f
        }, 5000)

        val uid = sharedPreferences.getString("username", null)
        // A null, empty or "N/A" username stops here, with no card reset, no dialog and no
        // request.
        if (uid.isNullOrEmpty() || uid == "N/A") {
            Toast.makeText(requireContext(), "No username found.", Toast.LENGTH_SHORT).show()
            return
        }
        // Reset images before fetching new data to ensure consistency
        // Clear all photo URIs and update views
        val photoCards = listOf(
            binding.statusCard,
            binding.timeCard,
            binding.locationCard,
            binding.photoCard
        )
        // photoCards has four entries, like photoUris, so each index maps to the same card that
        // updatePhotoViews uses.
        photoUris.indices.forEach { idx ->
            photoUris[idx] = null
            photoUriList.clear()
            val cardView = photoCards[idx].cardView
            val imageView = cardView.findViewById<ImageView>(R.id.cardImage)
            val removeButton = cardView.findViewById<ImageButton>(R.id.removeCardImageButton)

            // Clear the image in the ImageView
            Glide.with(this).clear(imageView) // Clear the image
            imageView.setImageDrawable(null) // Set the image to null to hide the photo

            // Hide the imageView and removeButton
            imageView.visibility = View.GONE
            removeButton.visibility = View.GONE
        }
        photoUriList.clear()
        // Show loader before fetching data
        progressDialog = ProgressDialog(requireContext()).apply {
            setMessage("Loading profile...")
            setCancelable(false)
            show()
        }
        // Each call makes a new ProfileFetchCallback, so the request gets two separate instances.
        fun profileCallback() = ProfileFetchCallback(this)
        val request = ServerRequest(uid, profileCallback(), profileCallback(), 20, '\u0000')
        // Volley uses a 10000 ms timeout, one retry and a 1.0 backoff multiplier. The retry's
        // timeout grows to 10000 + 10000 × 1.0 = 20000 ms.
        request.setRetryPolicy(DefaultRetryPolicy(10000, 1, 1.0f))
        // The request is added to the queue that ContextHelper returns for this context.
        ContextHelper.getRequestQueue(requireContext()).add(request)
    }

}
