package messaging

import com.google.android.gms.tasks.TaskCompletionSource

/** A Firebase messaging job whose [taskCompletionSource] is finished when its task completes. */
class BindRequest(@JvmField val taskCompletionSource: TaskCompletionSource<Void?>)
