package D1

/** transport-runtime's event store names, joined to the app's event store types. */
typealias i = persistence.EventStore
typealias a_2 = persistence.StoreConfig
typealias b_2 = persistence.PersistedEvent
typealias g_2<A, B> = sqlite.DbFunction
