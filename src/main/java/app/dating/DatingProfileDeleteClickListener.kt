/*
 * Dialog button handler that sends a ServerRequest for username. Both its outcomes go through one
 * DatingToggleCallback, which also holds the switch. The dialog closes immediately rather than
 * waiting for the reply, so any switch update happens later in that callback.
 */
package app.dating

import android.content.DialogInterface
import android.widget.Toast
import com.google.android.material.switchmaterial.SwitchMaterial
import app.work2.ContextHelper
import com.android.volley.DefaultRetryPolicy

class DatingProfileDeleteClickListener(
    val username: String,
    val fragment: ProfileEditFragment,
    val toggle: SwitchMaterial
) : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, i: Int) {
        val name = username
        val host = fragment
        // With an empty username nothing is sent and a toast is shown. The dialog is dismissed in
        // either case.
        if (name.isNotEmpty()) {
            val context = host.requireContext()
            val cb = DatingToggleCallback(host, toggle)
            // One callback serves both the success and the error listener.
            val listener = UserDeleteHandler(cb)
            val errorListener = UserDeleteHandler(cb)
            val request = ServerRequest(name, listener, errorListener)
            // Volley adds timeout times multiplier on a retry, so with 1.0 the single retry waits
            // 10000 ms after a first 5000 ms attempt.
            request.setRetryPolicy(DefaultRetryPolicy(5000, 1, 1.0f))
            ContextHelper.getRequestQueue(context).add(request)
        } else {
            Toast.makeText(host.requireContext(), "Username not found.", Toast.LENGTH_SHORT).show()
        }
        di.dismiss()
    }
}
