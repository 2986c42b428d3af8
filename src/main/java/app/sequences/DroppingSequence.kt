package app.sequences

/**
 * A [Sequence] that can skip its first values.
 */
interface DroppingSequence<out T> : Sequence<T> {

    /**
     * Returns a sequence which skips the first [n] elements, lazily.
     */
    fun drop(n: Int): Sequence<T>

}
