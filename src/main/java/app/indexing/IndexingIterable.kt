package app.indexing

/**
 * Each iterator() call runs the factory again, so every walk restarts at index 0.
 */
class IndexingIterable <out T> (private val iteratorFactory: () -> Iterator<T>) : Iterable<IndexedValue<T>> {
    override fun iterator(): Iterator<IndexedValue<T>> {
        // built from an iterator, IndexingIterator yields IndexedValue items
        @Suppress("UNCHECKED_CAST")
        return IndexingIterator(iteratorFactory()) as Iterator<IndexedValue<T>>
    }
}
