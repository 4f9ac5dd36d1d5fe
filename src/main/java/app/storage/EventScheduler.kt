package app.storage

import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler
import persistence.EventStore

/** Stores events and schedules their upload. */
class EventScheduler(val eventStore: EventStore, val workScheduler: WorkScheduler)
