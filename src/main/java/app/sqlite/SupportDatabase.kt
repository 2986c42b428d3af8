package app.sqlite

import android.database.Cursor
import android.os.CancellationSignal
import java.io.Closeable

/**
 * An interface to map the most important methods of a SQLite database.
 */
interface SupportDatabase : Closeable {

    /**
     * Begins a transaction.
     */
    fun beginTransaction()

    /**
     * Ends a transaction.
     */
    fun endTransaction()

    /**
     * Marks the current transaction as successful.
     */
    fun setTransactionSuccessful()

    /**
     * Temporarily ends the transaction to let other threads run.
     */
    fun yieldIfContended()

    /**
     * True if the current thread has a transaction pending.
     *
     * @return True if the current thread is in a transaction.
     */
    fun inTransaction(): Boolean

    /**
     * Returns true if the database is opened as read only.
     *
     * @return True if database is opened as read only.
     */
    fun isReadOnly(): Boolean

    /**
     * Returns a boolean to indicate whether the database connection is open.
     *
     * @return `true` if the database connection is open.
     */
    fun isOpen(): Boolean

    /**
     * Runs the given query.
     *
     * @param query The query object.
     *
     * @return A [Cursor] object over the result.
     */
    fun query(query: SqlQuery): Cursor

    /**
     * Runs the given query, which can be canceled through [cancellationSignal].
     *
     * @param query The query object.
     * @param cancellationSignal A signal that can be used to cancel the operation in progress.
     *
     * @return A [Cursor] object over the result.
     */
    fun queryWithSignal(query: SqlQuery, cancellationSignal: CancellationSignal?): Cursor

    /**
     * Executes an SQL statement that does not return values.
     *
     * @param sql SQL statement to be executed.
     */
    fun execSQL(sql: String)

    /**
     * Compiles an sql statement into a [SqlStatement] for later execution.
     *
     * @param sql The sql statement
     *
     * @return [SqlStatement] object holding the compiled statement
     */
    fun compileStatement(sql: String): SqlStatement
}
