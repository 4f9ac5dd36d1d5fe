/*
 * Hands out map delegate factories: initialize does nothing, and each getCreator call builds a new
 * Creator.
 */
package loader

import android.content.Context
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.dynamic.IObjectWrapper
import remote.Creator
import remote.MapFragmentDelegate

/** Loads the maps service (here the in-process stand-in maps SDK) and hands out its creator. */
object MapsLoader {
    @JvmStatic
    fun initialize(context: Context) {
    }

    @JvmStatic
    @Throws(GooglePlayServicesNotAvailableException::class)
    fun getCreator(context: Context): Creator {
        return object : Creator {
            /**
             * Every call returns a fresh delegate object that implements no members and is never
             * null.
             */
            override fun newMapFragmentDelegate(activity: IObjectWrapper): MapFragmentDelegate = object : MapFragmentDelegate {}
        }
    }
}
