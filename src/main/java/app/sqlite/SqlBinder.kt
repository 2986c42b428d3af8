package app.sqlite

import java.io.Closeable

/**
 * An interface to map the specific bind arguments to appropriate prepared statement methods.
 */
interface SqlBinder : Closeable {
    /**
     * bind null to given 1-based index.
     *
     * @param index The 1-based index to bind the argument to.
     */
    fun bindNull(index: Int)

    /**
     * bind double to given 1-based index.
     *
     * @param index 1-based index
     * @param value value to bind
     */
    fun bindDouble(index: Int, value: Double)

    /**
     * bind long to given 1-based index.
     *
     * @param index 1-based index
     * @param value value to bind
     */
    fun bindLong(index: Int, value: Long)

    /**
     * bind blob to given 1-based index.
     *
     * @param index 1-based index
     * @param value value to bind
     */
    fun bindBlob(index: Int, value: ByteArray)

    /**
     * bind string to given 1-based index.
     *
     * @param index 1-based index
     * @param value value to bind
     */
    fun bindString(index: Int, value: String)
}
