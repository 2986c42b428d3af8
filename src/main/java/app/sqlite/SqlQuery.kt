package app.sqlite

/**
 * A simple query interface to provide a sql statement and bind arguments to
 * [SupportDatabase.query].
 */
interface SqlQuery {

    /**
     * The SQL query. This query can have placeholders(?) for bind arguments.
     *
     * @return The SQL query to send to the SQLite database.
     */
    val sql: String

    /**
     * Callback to bind the query parameters to the compiled statement.
     *
     * @param statement The compiled statement (a.k.a prepared statement) for the query.
     */
    fun bindTo(statement: SqlBinder)
}
