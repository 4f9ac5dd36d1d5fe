/*
 * Supplies what an SQLiteOpenHelper needs: the callback's version, and the creation and upgrade
 * steps that ConfiguredDatabaseHelper forwards unchanged.
 */
package database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/** What a configured database is created and upgraded with. */
interface DatabaseCallback {
    /**
     * Used as the helper's version; a value higher than the stored database's makes the next open
     * call onUpgrade.
     */
    val version: Int
    fun onCreate(db: SQLiteDatabase)
    fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int)
}

/** How to open a database: its file name, where, its callback and options. */
class DatabaseConfig(
    val context: Context,
    val name: String?,
    val corruptionHandler: DatabaseCallback,
    val noBackup: Boolean,
    val allowRecovery: Boolean,
    val walEnabled: Boolean
)

/** An SQLiteOpenHelper that hands creation and upgrades to [callback]. */
class ConfiguredDatabaseHelper(
    context: Context,
    name: String?,
    val dbRef: Any?,
    val callback: DatabaseCallback,
    val allowDataLossOnRecovery: Boolean
) : SQLiteOpenHelper(context, name, null, callback.version) {
    /**
     * Runs only when the database file has no version yet; SQLiteOpenHelper calls it inside a
     * transaction.
     */
    override fun onCreate(db: SQLiteDatabase) = callback.onCreate(db)

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) =
        callback.onUpgrade(db, oldVersion, newVersion)
}
