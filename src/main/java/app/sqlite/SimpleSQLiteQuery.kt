/*
 * Holds one fixed SQL string and binds no arguments itself, because bindTo does nothing. Its
 * companion ArgBinder binds an array of values to a SqlBinder, choosing the setter by each value's
 * Kotlin type, for callers that supply arguments separately.
 */
package app.sqlite

import android.annotation.SuppressLint

/**
 * A query object holding a plain SQL string.
 */
class SimpleSQLiteQuery : SqlQuery {
    private val query: String

    /**
     * Creates an SQL query with the sql string.
     *
     * @param query The query string.
     */
    constructor(query: String) {
        this.query = query
    }

    override val sql: String
        get() = query

    override fun bindTo(statement: SqlBinder) {}

    companion object ArgBinder {
        @SuppressLint("SyntheticAccessor")
        fun bind(statement: SqlBinder, bindArgs: Array<Any?>?) {
            // A null array binds nothing and leaves the statement untouched.
            if (bindArgs == null) return
            bindArgs.forEachIndexed { index, arg ->
                val position = index + 1
                when (arg) {
                    is ByteArray -> {
                        statement.bindBlob(position, value = arg)
                    }
                    is Double -> {
                        statement.bindDouble(position, value = arg)
                    }
                    is Float -> {
                        // Float widens to Double, and Byte, Int and Short widen to Long, because
                        // the binder has only Double and Long numeric setters.
                        statement.bindDouble(position, value = arg.toDouble())
                    }
                    is Byte -> {
                        statement.bindLong(position, value = arg.toLong())
                    }
                    is Int -> {
                        statement.bindLong(position, value = arg.toLong())
                    }
                    is Long -> {
                        statement.bindLong(position, value = arg)
                    }
                    is Short -> {
                        statement.bindLong(position, value = arg.toLong())
                    }
                    is String -> {
                        statement.bindString(position, value = arg)
                    }
                    is Boolean -> {
                        // Booleans are stored as integers: true binds 1 and false binds 0.
                        statement.bindLong(position, value = if (arg) 1L else 0L)
                    }
                    null -> {
                        statement.bindNull(position)
                    }
                    else -> {
                        // Any other type, such as a Char or a List, ends binding with an
                        // exception, after the earlier elements have already been passed to the
                        // binder.
                        throw IllegalArgumentException(
                            "Cannot bind $arg at index $position" +
                                " Supported types: Null, ByteArray, Float, Double, Long, Int, Short, Byte, String"
                        )
                    }
                }
            }
        }
    }
}
