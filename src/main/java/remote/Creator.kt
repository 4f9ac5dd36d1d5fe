/*
 * Declares the delegate factory; creating a delegate may throw RemoteException or return null.
 */
package remote

import android.os.RemoteException
import com.google.android.gms.dynamic.IObjectWrapper

/** Makes the map service's delegates. */
interface Creator {
    @Throws(RemoteException::class)
    fun newMapFragmentDelegate(activity: IObjectWrapper): MapFragmentDelegate?
}

/** The map service's side of a map fragment. */
interface MapFragmentDelegate
