package app.sequences

/**
 * Returns a sequence that wraps the given iterator.
 */
fun <T> Iterator<T>.asSequence(): Sequence<T> {
    // The lambda returns this same iterator each time, so a second traversal continues where the
    // first stopped.
    val sequence = Sequence<T> { this }
    return if (sequence !is WrappedSequence<*>) WrappedSequence(sequence) else sequence
}
