/*
 * One callback class serves several screens. invoke() shows or logs a message through the target
 * that kind names, and onResult() pops the setup screen's back stack on success. The target is
 * cast on every call, so pairing a kind with the wrong target throws ClassCastException.
 */
package app.work

import android.content.Context
import android.util.Log
import android.widget.Toast
import app.dating.BluetoothUuidAssigner
import com.dravatix.DatingFragment
import com.dravatix.SetupFragment
import kotlin.jvm.internal.Lambda
import util.ResultCallback

/** Message or result callback whose [kind] picks [target]: 1 DatingFragment, 5 SetupFragment, 6 BluetoothUuidAssigner, 7/8 a Context, 24 ProfileEditFragment. */
class ActionLambda(val target: Any?, val kind: Int, val context: Context? = null) :
    Lambda<Any?>(1), (Any?) -> Any?, ResultCallback {

    /**
     * Kind 24 toasts through the separate context parameter, so the fragment is only kept as
     * target.
     */
    constructor(fragment: app.dating.ProfileEditFragment, context: Context) : this(fragment, 24, context)

    /**
     * Always returns Unit. Unmatched kinds, including 5, only write a debug log line.
     */
    override fun invoke(message: Any?): Any? {
        when (kind) {
            1 -> Toast.makeText((target as DatingFragment).requireContext(), message as String, Toast.LENGTH_SHORT).show()
            6 -> {
                Log.e("SignUpActivity", "Bluetooth UUID check failed: $message")
                Toast.makeText((target as BluetoothUuidAssigner).activity, message as String, Toast.LENGTH_SHORT).show()
            }
            7, 8 -> Toast.makeText(target as Context, message as String, Toast.LENGTH_SHORT).show()
            24 -> Toast.makeText(context, "Error: $message", Toast.LENGTH_SHORT).show()
            else -> Log.d("ActionLambda", "Result: $message")
        }
        return Unit
    }

    override fun onResult(success: Boolean) {
        if (success) (target as SetupFragment).parentFragmentManager.popBackStack()
    }
}
