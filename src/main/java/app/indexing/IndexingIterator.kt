/*
 * Iterates in one of two modes chosen by the constructor. Over an iterator, it wraps each element
 * with its position in an IndexedValue. Over an array, it returns the elements unchanged while
 * index tracks the next slot.
 */
package app.indexing

import util.Exceptions

internal class IndexingIterator : Iterator<Any?> {
    private var index = 0
    // 0: walks an iterator and yields IndexedValue items, 1: walks an array and yields its elements
    private val mode: Int
    private val source: Any

    constructor(iterator: Iterator<*>) {
        this.mode = 0
        this.source = iterator
    }

    constructor(array: Array<*>) {
        this.mode = 1
        this.source = array
    }

    override fun hasNext(): Boolean {
        return when (mode) {
            0 -> (source as Iterator<*>).hasNext()
            else -> index < (source as Array<*>).size
        }
    }

    override fun next(): Any? {
        return when (mode) {
            0 -> {
                val current = index
                index = current + 1
                // current turns negative only once index has overflowed past Int.MAX_VALUE; that
                // is reported instead of yielding a negative position.
                if (current < 0) {
                    Exceptions.throwIndexOverflow()
                }
                IndexedValue(current, (source as Iterator<*>).next())
            }
            else -> try {
                (source as Array<*>)[index++]
            } catch (e: ArrayIndexOutOfBoundsException) {
                // index++ has already run when the access throws, so this restores index to the
                // array size for later hasNext calls.
                index--
                throw NoSuchElementException(e.message)
            }
        }
    }
}
