package q3

import com.google.android.gms.tasks.TaskCompletionSource

/** A Firebase messaging job whose completion source [b] is finished when its task completes. */
class A_2(@JvmField val b: TaskCompletionSource<Void?>)
