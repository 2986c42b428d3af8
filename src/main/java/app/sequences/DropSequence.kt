package app.sequences

/**
 * A sequence that skips the first [count] values of the underlying [source] and returns the rest.
 */
class DropSequence<T>(
    val source: Sequence<T>, 
    val count: Int
) : Sequence<T>, DroppingSequence<T> {

    init {
        require(count >= 0) { "count must be non-negative, but was $count." }
    }

    /**
     * Drops are merged rather than nested. For example, count 2 followed by drop(3) gives count 5
     * over the same source.
     */
    override fun drop(n: Int): Sequence<T> {
        val newCount = count + n
        // A negative sum means the count overflowed, so the skips are chained instead
        return if (newCount < 0)
            DropSequence(this, n)
        else
            DropSequence(
                source,
                newCount
            )
    }

    /**
     * Each iterator has its own counter, so every traversal skips again.
     */
    override fun iterator(): Iterator<T> = object : Iterator<T> {
        var left = count
        val iterator = source.iterator()

        // Stops early on a short source. For example, count 5 over 3 values yields nothing.
        private fun drop() {
            while (left > 0 && iterator.hasNext()) {
                iterator.next()
                left--
            }
        }

        override fun hasNext(): Boolean {
            drop()
            return iterator.hasNext()
        }

        override fun next(): T {
            drop() // Skip the remaining leading values before yielding the next one
            return iterator.next()
        }
    }
}
