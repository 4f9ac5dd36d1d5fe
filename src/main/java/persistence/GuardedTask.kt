package persistence

import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard

/** transport-runtime's critical section. */
typealias GuardedTask = SynchronizationGuard.CriticalSection<Any?>
