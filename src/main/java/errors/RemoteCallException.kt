package errors

import android.os.RemoteException

/** A RemoteException from a service call, rethrown unchecked (Maps' RuntimeRemoteException). */
class RemoteCallException(e: RemoteException) : RuntimeException(e)
