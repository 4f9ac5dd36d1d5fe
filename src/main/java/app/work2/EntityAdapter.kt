package app.work2

import androidx.room.RoomDatabase

/** An entity adapter of [database]; [kind] picks the entity. */
class EntityAdapter(val database: RoomDatabase, val kind: Int)
