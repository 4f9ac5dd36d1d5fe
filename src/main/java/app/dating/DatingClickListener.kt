/*
 * Routes clicks on the dating screen to one behavior, chosen by the action code given at
 * construction. The behaviors are going back to setup, confirming a chat request, the age filter,
 * previewing or reporting the current profile, confirming a block, and skipping. Every branch that
 * needs fragment.currentProfile silently does nothing when it is null, except blocking, which
 * shows a toast. Confirmed chat and block choices are passed on to UserDialogClickListener with
 * codes 1 and 0. Skipping saves the rejected list to shared preferences as a JSON array before
 * swiping the top card away.
 */
package app.dating

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.fragment.app.commit
import com.dravatix.AbuseReportActivity
import com.dravatix.DatingFragment
import com.dravatix.PreviewFragment
import com.dravatix.R
import com.dravatix.SetupFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.yuyakaido.android.cardstackview.CardStackView
import org.json.JSONArray

/**
 * Each button gets its own instance with a fixed action, and any code outside 0 to 5 falls to the
 * skip branch.
 */
class DatingClickListener(
    val fragment: DatingFragment,
    val action: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when(action) {
            0 -> {
                // Returns to Setup
                fragment.parentFragmentManager.commit {
                    replace(R.id.dating_fragment_container, SetupFragment())
                    // The back-stack entry lets the back action return to the dating screen.
                    addToBackStack(null)
                }
            }
            1 -> {
                // Send chat request
                val profile = fragment.currentProfile
                if (profile != null) {
                    val builder = MaterialAlertDialogBuilder(fragment.requireContext())
                    builder.setTitle("Send Chat Request")
                    builder.setMessage("Do you want to send a chat request to ${profile.name}?")
                    // Code 1 here and code 0 in the block branch tell UserDialogClickListener
                    // which confirmed action to carry out for this profile.
                    builder.setPositiveButton("Yes", UserDialogClickListener(fragment, profile, 1))
                    builder.setNegativeButton("No", null)
                    builder.show()
                }
            }
            2 -> {
                // Age filter
                fragment.showAgeFilterDialog()
            }
            3 -> {
                // Preview
                val profile = fragment.currentProfile
                if (profile != null) {
                    val bundle = Bundle().apply {
                        // putSerializable requires the profile type to implement Serializable so
                        // the preview can read it from its arguments.
                        putSerializable("profile", profile)
                        putString("localUserName", fragment.username)
                    }
                    fragment.parentFragmentManager.commit {
                        replace(R.id.dating_fragment_container,
                            PreviewFragment().apply { arguments = bundle })
                        addToBackStack(null)
                    }
                }
            }
            4 -> {
                // Report
                val profile = fragment.currentProfile
                if (profile != null) {
                    val intent = Intent(fragment.requireContext(), AbuseReportActivity::class.java)
                    intent.putExtra("reported_username", profile.name)
                    fragment.startActivity(intent)
                    Toast.makeText(
                        fragment.requireContext(),
                        "Reporting ${profile.name} for abuse...",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            5 -> {
                // Block
                val profile = fragment.currentProfile
                if (profile == null) {
                    Toast.makeText(
                        fragment.requireContext(),
                        "No profile selected to block.",
                        Toast.LENGTH_SHORT
                    ).show()
                } else if (fragment.isLoading) {
                    // Taken whenever fragment.isLoading is true, so no block dialog opens while
                    // the fragment is loading.
                    Toast.makeText(
                        fragment.requireContext(),
                        "${profile.name} is already blocked.",
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    val builder = MaterialAlertDialogBuilder(fragment.requireContext())
                    builder.setTitle("Block User")
                    builder.setMessage("Do you want to block ${profile.name}? " +
                            "You can unblock them later in your Blocked Users List.")
                    builder.setPositiveButton("Block", UserDialogClickListener(fragment, profile, 0))
                    builder.setNegativeButton("Cancel", null)
                    builder.show()
                }
            }
            else -> {
                // Skip — adds the profile to the rejected list
                val profile = fragment.currentProfile
                if (profile != null) {
                    val rejected = fragment.rejectedUsers
                    // The contains check keeps each name in the list once. A repeated skip of the
                    // same profile writes nothing, but the toast and swipe below still run.
                    if (!rejected.contains(profile.name)) {
                        rejected.add(profile.name)
                        // The whole list is serialized each time, for example ["a","b"], replacing
                        // the stored value under rejectedUsersKey.
                        val json = JSONArray(rejected)
                        val sp = fragment.sharedPreferences
                        // apply() saves asynchronously, and the in-memory list is already updated,
                        // so later reads in this session see the new name.
                        sp.edit()
                            .putString(fragment.rejectedUsersKey, json.toString())
                            .apply()
                        Log.d("DatingFragment", "Saved rejected users: $rejected")
                        Log.d("DatingFragment", "Added ${profile.name} to rejected list")
                    }
                    Toast.makeText(
                        fragment.requireContext(),
                        "${profile.name} skipped",
                        Toast.LENGTH_SHORT
                    ).show()
                    val cardMgr = fragment.manager
                    // Swipes only while cards remain. With 5 profiles and topPosition 5 the stack
                    // is used up, so no swipe is made.
                    if (cardMgr.topPosition < fragment.profiles.size) {
                        (fragment.binding.cardStackView as CardStackView).swipe()
                    }
                }
            }
        }
    }
}
