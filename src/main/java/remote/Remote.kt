/*
 * Proxies calls to a remote binder; each parcel that obtainParcel hands out already starts with
 * the descriptor.
 */
package remote

import android.os.IBinder
import android.os.Parcel
import binder.RemoteService

/** Callbacks a remote service is called with. */
interface RemoteCallbacks

/** A proxy of a remote binder whose calls start with [descriptor]. */
class RemoteStub(override val remote: IBinder, val descriptor: String) : RemoteCallbacks, RemoteService {
    override fun obtainParcel(): Parcel {
        val parcel = Parcel.obtain()
        // The receiving side checks this token first, so it must come before any arguments.
        parcel.writeInterfaceToken(descriptor)
        return parcel
    }
}
