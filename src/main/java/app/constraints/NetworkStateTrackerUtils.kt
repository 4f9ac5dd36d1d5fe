/*
 * Builds a NetworkState snapshot from the ConnectivityManager's active network: connection, a
 * capability check, metering and roaming.
 */
package app.constraints

import android.net.ConnectivityManager
import androidx.work.Logger
import androidx.work.impl.constraints.NetworkState
import androidx.work.impl.utils.getActiveNetworkCompat

val networkStateTag: String = Logger.tagWithPrefix("NetworkStateTracker")

fun ConnectivityManager.getActiveNetworkState(): NetworkState {
    val activeNetworkInfo = this.activeNetworkInfo

    // With no active network info, both isConnected and, below, isNotRoaming come out false.
    val isConnected = (activeNetworkInfo != null) && activeNetworkInfo.isConnected

    var isValidated = false
    try {
        val network = this.getActiveNetworkCompat()
        val networkCapabilities = this.getNetworkCapabilities(network)
        if (networkCapabilities != null) {
            isValidated = networkCapabilities.hasCapability(16)
        }
    } catch (e: SecurityException) {
        Logger.get().error(
            networkStateTag,
            "Unable to validate active network",
            e
        )
    }

    val isNotRoaming =
        activeNetworkInfo != null && !activeNetworkInfo.isRoaming

    // Metered is read straight from the manager, whether or not the info object exists.
    return NetworkState(
        isConnected,
        isValidated,
        this.isActiveNetworkMetered,
        isNotRoaming
    )
}
