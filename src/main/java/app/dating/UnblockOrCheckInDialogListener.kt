/*
 * Serves two different dialogs through one click listener, with action choosing how owner and
 * payload are cast. Action 0 sends a UserQueryRequest for the blocked user on the queue from
 * ContextHelper.newRequestQueue, closes the dialog and refreshes the activity's list. Any other
 * action uses which as an index into the offered places and checks in there.
 */
package app.dating

import android.content.DialogInterface
import com.google.android.gms.maps.model.LatLng
import app.work2.ContextHelper
import app.callbacks.ResultDispatcher
import com.dravatix.BlockedUsersActivity

/**
 * For 0, owner is a BlockedUsersActivity and payload a BlockedUser. Otherwise owner is a list
 * of name and LatLng pairs, and payload a NearbyUsersFragment.
 */
class UnblockOrCheckInDialogListener(private val action: Int, private val owner: Any?, private val payload: Any?) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (action) {
            0 -> {
                val p = BlockedUsersActivity.defaultValue
                val activity = owner as BlockedUsersActivity
                val blockedUser = payload as BlockedUser
                val username = activity.username
                val onSuccess = ActionLambda(0, activity, blockedUser)
                val onError = UnblockDialogLambda(activity, 1)
                val requestQueue = ContextHelper.newRequestQueue(activity)
                val successListener = ResultDispatcher(onSuccess, 5)
                val errorListener = ResultDispatcher(onError, 6)
                // The current user goes first and the blocked username second.
                requestQueue.add(UserQueryRequest(username, blockedUser.blockedUsername, successListener, errorListener))
                dialog.dismiss()
                // The refresh starts once the request is queued, without waiting for the unblock
                // response.
                activity.refreshBlockedUsers()
            }

            else -> {
                // The cast is unchecked, so a list with another element type fails only when an
                // element is read. which must be a list-item index; a button value such as
                // BUTTON_POSITIVE (-1) would throw IndexOutOfBoundsException.
                val places = owner as ArrayList<Pair<String, LatLng>>
                val fragment = payload as NearbyUsersFragment
                // which is the index of the tapped item, so it selects the matching place. first
                // is the name, second the location.
                NearbyUsersFragment.checkIn(fragment, places[which].second, places[which].first)
            }
        }
    }
}
