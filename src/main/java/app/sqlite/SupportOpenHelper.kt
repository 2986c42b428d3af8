package app.sqlite

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import java.io.Closeable
import java.io.File

/**
 * Opens and manages a [SupportDatabase].
 */
interface SupportOpenHelper : Closeable {

    /**
     * Redeclared so implementers close every database opened through this helper.
     */
    override fun close()

    /**
     * Ensures and returns a writable database instance.
     *
     * @return A writable instance of [SupportDatabase]
     */
    fun getWritableDatabase(): SupportDatabase

    /**
     * Returns the name of the database.
     *
     * @return The database name.
     */
    fun getDatabaseName(): String?

    /**
     * Sets whether write ahead logging should be used or not.
     *
     * @param enabled `true` if write ahead logging should be enabled, `false`if it should
     * be disabled.
     */
    fun setWriteAheadLoggingEnabled(enabled: Boolean)

    /**
     * A Factory class that can instantiate a [SupportOpenHelper] to open a database.
     */
    fun interface Factory {
        /**
         * Creates a new instance of SupportOpenHelper which can create database connections.
         *
         * @param configuration Configuration for the database such as name and version.
         * @return An SupportOpenHelper which can be used to open a database.
         */
        fun create(configuration: Configuration): SupportOpenHelper
    }

    /**
     * Callback class used by [SupportOpenHelper] to handle database creation, upgrade and open
     * events.
     */
    abstract class Callback(@JvmField val version: Int) {
        /**
         * Called when the database connection is being configured.
         *
         * @param db The database.
         */
        abstract fun onConfigure(db: SupportDatabase)

        /**
         * Called when the database is created for the first time.
         *
         * @param db The database.
         */
        abstract fun onCreate(db: SupportDatabase)

        /**
         * Called when the database needs to be upgraded.
         *
         * @param db The database.
         * @param oldVersion The old database version.
         * @param newVersion The new database version.
         */
        abstract fun onUpgrade(db: SupportDatabase, oldVersion: Int, newVersion: Int)

        /**
         * Called when the database needs to be downgraded.
         *
         * @param db The database.
         * @param oldVersion The old database version.
         * @param newVersion The new database version.
         */
        abstract fun onDowngrade(db: SupportDatabase, oldVersion: Int, newVersion: Int)

        /**
         * Called when the database has been opened.
         *
         * @param db The database.
         */
        abstract fun onOpen(db: SupportDatabase)

        /**
         * Best-effort removal of a database file; it never throws and returns without action when
         * there is no file.
         */
        fun deleteDatabaseFile(fileName: String) {
            // An in-memory database has no file on disk to delete.
            if (fileName.equals(":memory:", ignoreCase = true)) {
                return
            }
            // A name made only of whitespace or control characters (every char at or below ' ')
            // names no file.
            if (fileName.trim { it <= ' ' }.isEmpty()) {
                return
            }
            // SQLiteDatabase.deleteDatabase also removes the journal, -shm and -wal files next to
            // the database.
            try {
                SQLiteDatabase.deleteDatabase(File(fileName))
            } catch (e: Exception) {
                // Deletion failures are ignored.
            }
        }
    }

    /**
     * Container for SupportOpenHelper configuration parameters.
     */
    class Configuration(
        @JvmField val context: Context,
        @JvmField val databaseName: String?,
        @JvmField val callback: Callback,
        @JvmField val useNoBackupDirectory: Boolean,
        @JvmField val allowDataLossRecovery: Boolean
    )
}
