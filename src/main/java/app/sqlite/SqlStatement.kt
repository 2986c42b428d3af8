package app.sqlite

/**
 * Represents a compiled statement.
 */
interface SqlStatement : SqlBinder {

    /**
     * Executes this statement and returns the number of affected rows.
     */
    fun executeUpdateDelete(): Int

    /**
     * Executes this statement and returns the ID of the inserted row.
     */
    fun executeInsert(): Long
}
