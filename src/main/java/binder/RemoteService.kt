/*
 * Implementations supply the binder that transactions go to and the parcels they send.
 */
package binder

import android.os.IBinder
import android.os.Parcel

/** A binder proxy: the remote binder and a parcel to call it with. */
interface RemoteService {
    val remote: IBinder
    fun obtainParcel(): Parcel
}
