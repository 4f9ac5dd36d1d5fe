package app.constraints

import android.net.ConnectivityManager
import E0.s_2

val networkStateTag: String = s_2.f("NetworkStateTracker")

fun ConnectivityManager.getActiveNetworkState(): J0.d_2 {
    val activeNetworkInfo = this.activeNetworkInfo

    val isConnected = (activeNetworkInfo != null) && activeNetworkInfo.isConnected

    // This stays false when capabilities are null or a SecurityException is caught. The exception
    // is only logged.
    var isValidated = false
    try {
        val network = O0.i.a(this)
        val networkCapabilities = O0.h.a(this, network)
        if (networkCapabilities != null) {
            isValidated = O0.h.b(networkCapabilities, 16)
        }
    } catch (e: SecurityException) {
        s_2.d().c(
            networkStateTag,
            "Unable to validate active network",
            e
        )
    }

    // With no active network this is false, like isConnected.
    val isNotRoaming =
        activeNetworkInfo != null && !activeNetworkInfo.isRoaming

    return J0.d_2(
        isConnected,
        isValidated,
        this.isActiveNetworkMetered,
        isNotRoaming
    )
}
