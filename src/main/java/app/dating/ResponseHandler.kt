/*
 * Acts as a one-argument callback whose mode decides what target, view, button and item hold. Mode
 * 0 loads a circle-cropped avatar for a map marker, and mode 1 reacts to a Boolean sign-up check.
 * Mode 2 and the fallback branch handle the server's reply to a sent request by queuing a
 * notification request, and mode 4 sends a push when the reply reports success. Every branch
 * returns Unit; any mode other than 0, 1, 2 or 4, including 3, runs the fallback branch.
 */
package app.dating

import com.dravatix.R
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.dravatix.SignUpActivity
import com.dravatix.UserProfileDetailActivity
import com.dravatix.UserProfileDetailMapActivity
import com.google.android.gms.maps.model.Marker
import app.work2.ContextHelper
import text.StringUtils

class ResponseHandler(
    val target: Any?,
    val view: Any?,
    val button: Any?,
    val item: Any?,
    val mode: Int,
) : (Any?) -> Any {

    override fun invoke(response: Any?): Any {
        return when (mode) {
            0 -> {
                val imageUrl = response as String?
                val fragment: Fragment = target as NearbyUsersFragment
                // Nothing happens once the fragment is detached or has no context, so a late
                // response never starts a Glide load on it.
                if (fragment.isAdded && fragment.context != null) {
                    val imageView = view as ImageView

                    if (imageUrl != null && imageUrl.isNotEmpty()) {
                        val requestManager = Glide.with(fragment)
                        val bitmapRequest: RequestBuilder<Bitmap> = requestManager
                            .asBitmap()
                            .load(imageUrl)
                            .circleCrop()
                        // In this mode button carries the MapMarkerItem and item carries the
                        // Marker; a wrong type throws ClassCastException.
                        val mapMarkerItem = button as MapMarkerItem
                        val marker = item as Marker
                        bitmapRequest.into(BitmapTarget(mapMarkerItem, imageView, marker))
                    } else {
                        // A null or empty URL shows the placeholder instead of loading anything.
                        imageView.setImageResource(R.drawable.avatar_placeholder)
                    }
                }
                Unit
            }
            1 -> {
                val success = response as Boolean
                // False sends UserQueryRequest using view and button as strings. True runs the
                // pending action later.
                if (!success) {
                    val signUpActivity = target as SignUpActivity
                    // The query goes on the request queue of the activity's base context, with
                    // view and button cast to String. Its result is routed through
                    // SignUpResultHandler in mode 0.
                    ContextHelper.getRequestQueue(
                        signUpActivity.baseContext,
                    ).add(
                        UserQueryRequest(
                            view as String,
                            button as String,
                            CallbackDispatcher(SignUpResultHandler(signUpActivity, 0), 3), CompositeCallback(
                                2,
                            ),
                        ),
                    )
                } else {
                    // The retry task runs on the main thread after 1000 ms; item must be a
                    // BluetoothUuidAssigner.
                    Handler(Looper.getMainLooper()).postDelayed(BluetoothUuidRetryTask(item as BluetoothUuidAssigner, 0), 1000L)
                }

                Unit
            }
            2 -> {
                val responseMessage = response as String
                val userProfileDetailActivity = target as UserProfileDetailActivity
                // The success text is checked before "already exists", so a reply that contains
                // both counts as success.
                if (StringUtils.containsText(responseMessage, "successfully", true)) {
                    val user = view as UserProfile

                    val notificationCallback = NotificationResultLambda(
                        item as String,
                        userProfileDetailActivity,
                        user,
                        0,
                    )
                    // username!! throws if the profile has no username. The same
                    // NotificationResultLambda backs both handler arguments, with flag 0 here and
                    // 1 in the map branch.
                    val notificationRequest = ServerRequest(23, NotificationCountHandler(notificationCallback), NotificationCountHandler(notificationCallback), user.username!!)

                    // The button is disabled only on success; after "already exists" or any other
                    // reply it stays enabled.
                    ContextHelper.getRequestQueue(
                        userProfileDetailActivity,
                    ).add(
                        notificationRequest,
                    )

                    (button as Button).isEnabled = false
                } else if (StringUtils.containsText(responseMessage, "already exists", true)) {
                    Toast.makeText(userProfileDetailActivity, "Already sent a request.", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(
                        userProfileDetailActivity,
                        "Server response: $responseMessage",
                        Toast.LENGTH_LONG,
                    ).show()
                }
                Unit
            }
            4 -> {
                // The chatroom page's request back to the partner (view); on success the partner gets a push from item.
                if (StringUtils.containsText(response as String, "successfully", true)) {
                    // view is the recipient passed to sendPush, and item only appears inside the
                    // message text. A reply without the success text sends nothing.
                    network.PushSender.sendPush(target as com.dravatix.UserDetailChatroomActivity, view as String, "You have a new Chat Request from: $item")
                }
                Unit
            }
            else -> {
                // Mirrors mode 2 for UserProfileDetailMapActivity, passing 24 and
                // NotificationResponseListener where mode 2 passes 23 and
                // NotificationCountHandler.
                val responseMessage = response as String
                val userProfileDetailMapActivity =
                    target as UserProfileDetailMapActivity
                if (StringUtils.containsText(
                    responseMessage,
                    "successfully",
                    true,
                )
                ) {
                    val user = view as UserProfile

                    val notificationCallback = NotificationResultLambda(item as String, userProfileDetailMapActivity, user, 1)
                    val notificationRequest = ServerRequest(24, NotificationResponseListener(notificationCallback), NotificationResponseListener(notificationCallback), user.username!!)

                    ContextHelper.getRequestQueue(userProfileDetailMapActivity).add(notificationRequest)

                    (button as Button).isEnabled = false
                } else if (StringUtils.containsText(responseMessage, "already exists", true)) {
                    Toast.makeText(
                        userProfileDetailMapActivity,
                        "Already sent a request.",
                        Toast.LENGTH_SHORT,
                    ).show()
                } else {
                    Toast.makeText(
                        userProfileDetailMapActivity,
                        "Server response: $responseMessage",
                        Toast.LENGTH_LONG,
                    ).show()
                }
                Unit
            }
        }
    }
}
