package scheduling

import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler
import persistence.EventStore

/** What the uploader works on: the event store and the store of dropped-event counts. */
class Uploader(val eventStore: EventStore, val clientHealthMetricsStore: EventStore)

/** What schedules upload work for every context that has stored events. */
class WorkInitializer(val store: EventStore, val scheduler: WorkScheduler)
