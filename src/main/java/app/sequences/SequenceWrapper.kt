package app.sequences

/**
 * Lets this Sequence be used wherever an Iterable is expected, such as in for loops.
 */
class SequenceWrapper(
    val sequence: Sequence<Any>,
) : Iterable<Any> {
    /** Returns an iterator over the elements of this object. */
    override fun iterator(): Iterator<Any> = sequence.iterator()
}
