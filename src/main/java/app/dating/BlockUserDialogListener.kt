/*
 * Handles a dialog button press that blocks a user: it dismisses the dialog, queues a request
 * naming the local and blocked usernames, shows a confirmation toast, then runs the removal
 * callback.
 */
package app.dating

import android.content.Context
import android.content.DialogInterface
import android.widget.Toast
import app.callbacks.DispatchCallback
import app.listeners.BlockRequestListener
import app.work2.ContextHelper

class BlockUserDialogListener(
    val host: ExploreFragment,
    val context: Context?,
    val username: String,
    val displayName: String,
    val callback: ProfileRemoveAction
) : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, i: Int) {
        val fragment = host
        val blockedUser = username
        val name = displayName
        val action = callback
        di.dismiss()
        // The context must be non-null by now, or !! throws a NullPointerException after the
        // dialog has already been dismissed.
        val ctx = context!!
        val localUser = fragment.username
        ContextHelper.getRequestQueue(ctx).add(
            UserQueryRequest(
                localUser,
                blockedUser,
                DispatchCallback(7, ctx, blockedUser),
                BlockRequestListener(ctx, 3),
                3,
                false
            )
        )
        Toast.makeText(ctx, "Blocked $name", Toast.LENGTH_SHORT).show()
        // The removal callback runs right after the request is queued, without waiting for its
        // reply.
        action.invoke()
    }
}
