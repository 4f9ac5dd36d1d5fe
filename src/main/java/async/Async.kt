package async

/** Play services task callbacks under the names the callers use. */
typealias DataCallback = com.google.android.gms.tasks.OnCompleteListener<Any?>
typealias DataResult = com.google.android.gms.tasks.Task<Any?>
typealias DataSink = com.google.android.gms.tasks.OnTokenCanceledListener
