/*
 * Persists transport events in SQLite. A private open helper builds the schema on first open, db
 * hands out the writable database, and inTransaction runs a DbFunction with commit or rollback.
 * recordLogEventDropped keeps one running counter per log source and reason. loadEvents turns a
 * TransportContext into its row id through findContextId, then reads up to a limit of event rows.
 * tryWithCursor owns every cursor it is given and closes it once the step has run.
 */
package persistence

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Base64
import app.storage.EventStoreTask
import app.work2.DelegatingAdapter
import com.google.android.datatransport.Encoding
import com.google.android.datatransport.runtime.TransportContext
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped
import com.google.android.datatransport.runtime.time.Clock
import com.google.android.datatransport.runtime.time.WallTimeClock
import com.google.android.datatransport.runtime.util.PriorityMapping
import inject.InstanceHolder
import providers.ValueProvider
import sqlite.DbFunction

/** The SQLite store of transport events, their payloads and metadata, and the dropped-event counts. */
class EventStore(
    context: Context,
    val config: StoreConfig = StoreConfig.DEFAULT,
    val wallClock: Clock = WallTimeClock(),
    val packageNameProvider: ValueProvider = DelegatingAdapter(InstanceHolder(context))
) {
    private val helper = object : SQLiteOpenHelper(context, DB_NAME, null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL("CREATE TABLE transport_contexts (_id INTEGER PRIMARY KEY, backend_name TEXT NOT NULL, priority INTEGER NOT NULL, next_request_ms INTEGER NOT NULL, extras TEXT)")
            // Indexes contexts on the same three columns that findContextId filters on.
            db.execSQL("CREATE UNIQUE INDEX contexts_backend_priority_extras on transport_contexts(backend_name, priority, extras)")
            // Deleting a context row removes its events through ON DELETE CASCADE, and each
            // event's metadata and payload chunks cascade in turn.
            db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, context_id INTEGER NOT NULL, transport_name TEXT NOT NULL, timestamp_ms INTEGER NOT NULL, uptime_ms INTEGER NOT NULL, payload_encoding TEXT, payload BLOB NOT NULL, code INTEGER, num_attempts INTEGER NOT NULL, inline BOOLEAN NOT NULL DEFAULT 1, product_id INTEGER, FOREIGN KEY (context_id) REFERENCES transport_contexts(_id) ON DELETE CASCADE)")
            db.execSQL("CREATE INDEX events_backend_id on events(context_id)")
            db.execSQL("CREATE TABLE event_metadata (_id INTEGER PRIMARY KEY, event_id INTEGER NOT NULL, name TEXT NOT NULL, value TEXT NOT NULL, FOREIGN KEY (event_id) REFERENCES events(_id) ON DELETE CASCADE)")
            db.execSQL("CREATE TABLE event_payloads (sequence_num INTEGER NOT NULL, event_id INTEGER NOT NULL, bytes BLOB NOT NULL, FOREIGN KEY (event_id) REFERENCES events(_id) ON DELETE CASCADE, PRIMARY KEY (sequence_num, event_id))")
            // The (log_source, reason) key allows one counter row per pair, which
            // recordLogEventDropped updates in place.
            db.execSQL("CREATE TABLE log_event_dropped (log_source VARCHAR(45) NOT NULL, reason INTEGER NOT NULL, events_dropped_count BIGINT NOT NULL, PRIMARY KEY(log_source, reason))")
            db.execSQL("CREATE TABLE global_log_event_state (last_metrics_upload_ms BIGINT PRIMARY KEY)")
            // Seeds the single state row with the creation time, so the last metrics upload counts
            // from when the store was created.
            db.execSQL("INSERT INTO global_log_event_state VALUES (?)", arrayOf<Any>(wallClock.time))
        }

        override fun onConfigure(db: SQLiteDatabase) {
            // SQLite leaves foreign keys off by default, and without this the cascades above never
            // fire.
            db.setForeignKeyConstraintsEnabled(true)
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }

    /**
     * Each access asks the helper, which opens the database on first use and returns the open
     * instance after that.
     */
    val db: SQLiteDatabase
        get() = helper.writableDatabase

    fun inTransaction(function: DbFunction): Any? {
        val database = db
        // If function throws, setTransactionSuccessful is skipped, so endTransaction rolls back
        // and the exception propagates. Otherwise the step's result is committed and returned.
        database.beginTransaction()
        try {
            val result = function.apply(database)
            database.setTransactionSuccessful()
            return result
        } finally {
            database.endTransaction()
        }
    }

    /**
     * The check and the write share one transaction. For example, a stored 5 plus count 3 leaves
     * 8, while a new pair is inserted holding 3.
     */
    fun recordLogEventDropped(count: Long, reason: LogEventDropped.Reason, logSource: String) {
        inTransaction(object : DbFunction {
            override fun apply(database: Any?): Any? {
                val sqlDb = database as SQLiteDatabase
                // rawQuery binds only strings, and the INTEGER column's affinity lets the reason
                // number sent as text match the stored integer.
                val args = arrayOf(logSource, reason.number.toString())
                val exists = tryWithCursor(
                    sqlDb.rawQuery("SELECT 1 FROM log_event_dropped WHERE log_source = ? AND reason = ?", args),
                    object : DbFunction {
                        override fun apply(database: Any?): Any? = (database as Cursor).count > 0
                    }
                ) as Boolean
                if (exists) {
                    sqlDb.execSQL(
                        "UPDATE log_event_dropped SET events_dropped_count = events_dropped_count + ? WHERE log_source = ? AND reason = ?",
                        arrayOf<Any>(count, logSource, reason.number)
                    )
                } else {
                    sqlDb.execSQL(
                        "INSERT INTO log_event_dropped (log_source, reason, events_dropped_count) VALUES (?, ?, ?)",
                        arrayOf<Any>(logSource, reason.number, count)
                    )
                }
                return null
            }
        })
    }

    fun loadEvents(database: SQLiteDatabase, transportContext: TransportContext, limit: Int): MutableList<PersistedEvent> {
        val events = ArrayList<PersistedEvent>()
        // An unknown context returns the empty list without querying events.
        val contextId = findContextId(database, transportContext) ?: return events
        // At most limit rows, in no defined order. The cursor goes to EventStoreTask together with
        // the events list.
        tryWithCursor(
            database.query(
                "events",
                arrayOf("_id", "transport_name", "timestamp_ms", "uptime_ms", "payload_encoding", "payload", "code", "inline", "product_id"),
                "context_id = ?",
                arrayOf(contextId.toString()),
                null,
                null,
                null,
                limit.toString()
            ),
            EventStoreTask(this, events, transportContext, 2)
        )
        return events
    }

    companion object {
        const val DB_NAME = "com.google.android.datatransport.events"

        @JvmField
        val DEFAULT_ENCODING: Encoding = Encoding.of("proto")

        /**
         * The cursor is closed even when the step throws, so a cursor passed in needs no other
         * close.
         */
        @JvmStatic
        fun tryWithCursor(cursor: Cursor, function: DbFunction): Any? {
            try {
                return function.apply(cursor)
            } finally {
                cursor.close()
            }
        }

        /**
         * Renders ids for an SQL IN list: ids 4 and 7 give "(4, 7)", and no events give "()".
         */
        @JvmStatic
        fun toIdList(events: Iterable<PersistedEvent>): String =
            events.joinToString(", ", "(", ")") { it.id.toString() }

        @JvmStatic
        fun findContextId(database: SQLiteDatabase, transportContext: TransportContext): Long? {
            val selection = StringBuilder("backend_name = ? and priority = ?")
            // Priority is matched as its PriorityMapping integer, sent as text.
            val args = arrayListOf(transportContext.backendName, PriorityMapping.toInt(transportContext.priority).toString())
            val extras = transportContext.extras
            // NULL never matches "= ?", so absent extras need the separate "is null" test.
            if (extras != null) {
                selection.append(" and extras = ?")
                // Flag 0 is Base64.DEFAULT, and the stored text must equal this encoding exactly
                // for the match to hold.
                args.add(Base64.encodeToString(extras, 0))
            } else {
                selection.append(" and extras is null")
            }
            return tryWithCursor(
                database.query("transport_contexts", arrayOf("_id"), selection.toString(), args.toTypedArray(), null, null, null),
                object : DbFunction {
                    override fun apply(database: Any?): Any? {
                        val cursor = database as Cursor
                        // Only the first matching row's id is used, and no match yields null.
                        return if (cursor.moveToNext()) cursor.getLong(0) else null
                    }
                }
            ) as Long?
        }
    }
}
