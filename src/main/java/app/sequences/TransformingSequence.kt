package app.sequences

/**
 * A sequence which returns the results of applying the given [transformer] function to the values
 * in the underlying [source].
 */
class TransformingSequence<T, R>
constructor(val source: Sequence<T>, val transformer: (T) -> R) : Sequence<R> {
    /**
     * The transformer runs lazily, once per next() call. hasNext() never invokes it, so its
     * exceptions surface only from next().
     */
    override fun iterator(): Iterator<R> = object : Iterator<R> {
        val iterator = source.iterator()
        override fun next(): R {
            return transformer(iterator.next())
        }

        override fun hasNext(): Boolean {
            return iterator.hasNext()
        }
    }
}
