/*
 * Shows a dating profile preview. onCreate reads a user name from the fragment arguments.
 * onCreateView inflates the layout, collects its views into a binding and, if a name was found,
 * adds a profile request for that user to a lazily created Volley queue. bindProfile fills the
 * text fields and the photo pager from a DatingUserProfile. It reads binding, so it may only run
 * after onCreateView has set it.
 */
package com.dravatix

import app.dating.DatingUserProfile
import app.dating.DispatchClickListener
import app.dating.ImageAdapter
import app.dating.ProfileLoadListener
import app.dating.ServerRequest
import app.scan.TaskLambda
import app.ui.PreviewFmtBinding
import com.android.volley.RequestQueue

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

class PreviewFragment : Fragment() {
    private lateinit var binding: PreviewFmtBinding
    /**
     * The queue is only created when value is first read, which happens only when a request is
     * sent, and the value is cast to RequestQueue there.
     */
    private val requestQueue = lazy(TaskLambda(this, 4))
    var userName: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if(arguments != null) {
            val bundle = arguments
            val profile = bundle!!.getSerializable("profile") as? DatingUserProfile
            // userName stays null when there are no arguments or the key is absent, and
            // onCreateView then shows a toast instead of sending a request.
            userName = bundle.getString("localUserName")

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view: View = (inflater.inflate(R.layout.preview_fmt, container, false))
        // This builds the exception but does not throw it; each lookup below throws it with the
        // resource name, so a layout lacking any of these views fails as soon as it is inflated.
        val missingView = { id: Int ->
            NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
        }
        val back = view.findViewById<Button>(R.id.preview_back_button)
            ?: throw missingView(R.id.preview_back_button)
        val first = view.findViewById<LinearLayout>(R.id.first_sign)
            ?: throw missingView(R.id.first_sign)
        val second = view.findViewById<LinearLayout>(R.id.second_region)
            ?: throw missingView(R.id.second_region)
        // The inflated root itself must be a FrameLayout, or the cast throws ClassCastException;
        // first and second are looked up only so that their absence fails.
        val third = view as FrameLayout
        val name = view.findViewById<TextView>(R.id.preview_name)
            ?: throw missingView(R.id.preview_name)
        val bio = view.findViewById<TextView>(R.id.preview_bio)
            ?: throw missingView(R.id.preview_bio)
        val height = view.findViewById<TextView>(R.id.preview_height)
            ?: throw missingView(R.id.preview_height)
        val age = view.findViewById<TextView>(R.id.preview_age)
            ?: throw missingView(R.id.preview_age)
        val pref = view.findViewById<TextView>(R.id.preview_preference)
            ?: throw missingView(R.id.preview_preference)
        val vp = view.findViewById<ViewPager2>(R.id.full_scroll_vp)
            ?: throw missingView(R.id.full_scroll_vp)

        binding = PreviewFmtBinding().apply {
            this.backButton = back
            root = third
            nameText = name
            bioText = bio
            preferenceText = pref
            photoPager = vp
            heightText = height
            ageText = age
                    }


        if (userName != null) {
            val successListener = ProfileLoadListener(this@PreviewFragment);
            val errorListener = ProfileLoadListener(this@PreviewFragment);
            // The same listener class, built on this fragment, is passed for both the success and
            // the error callback.
            val request = ServerRequest(userName!!, successListener, errorListener, 20, '\u0000')
            (requestQueue.value as RequestQueue).add(request)
        } else {
            Toast.makeText(requireContext(), "Username missing", Toast.LENGTH_SHORT).show()
        }

        binding.backButton.text = "Back"
        binding.backButton.setOnClickListener(DispatchClickListener(this@PreviewFragment, 3))
        return binding.root
    }

    fun bindProfile(profile: DatingUserProfile) {
        binding.nameText.text = profile.name
        // An age of zero or less shows as an empty string instead of the number.
        binding.ageText.text = if (profile.age > 0) profile.age.toString() else ""
        binding.heightText.text = "Height: ${profile.height}"
        binding.preferenceText.text = "Preference: ${profile.preference}"
        binding.bioText.text = profile.bio
        val context = requireContext()
        val slideUrls = profile.photos
        val batchSize = 3
        // Stepping by batchSize with the end capped at size: 7 URLs give batches 0 to 2, 3 to 5
        // and 6 alone.
        for (i in slideUrls.indices step batchSize) {
            val batch = slideUrls.subList(i, (i + batchSize).coerceAtMost(slideUrls.size))
            // Preload each image of the batch
            for (url in batch) {
                val builder = Glide.with(context)
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                // preload fetches each image into memory without showing it, skipping the disk
                // cache.
                builder.preload()
            }
            // Wait a short time between batches
            Thread.sleep(100)
        }
        // An empty photo list skips the loop and gives an adapter with no pages.
        binding.photoPager.adapter = ImageAdapter(slideUrls)
        binding.photoPager.setCurrentItem(0)
    }

}
