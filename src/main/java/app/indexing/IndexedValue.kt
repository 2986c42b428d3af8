/*
 * Pairs a zero-based position with the element found there.
 */
package app.indexing

data class IndexedValue<out T>(public val index: Int, public val value: T)
