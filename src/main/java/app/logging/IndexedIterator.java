/*
 * Bidirectional iterator over a ReadOnlyList that tracks one index. cursor points at the element
 * next() would return; next() reads it and advances, previous() steps back and reads, so
 * alternating the two returns the same element.
 */
package app.logging;

import java.util.NoSuchElementException;

public final class IndexedIterator<E> extends ReadOnlyListIterator<Object> {
    /**
     * The size is read once in the constructor, and hasNext compares against it rather than the
     * list's current size.
     */
    public final int end;
    public int cursor;
    public final ReadOnlyList<E> list;

    /**
     * The start index may be 0 through size inclusive; anything else throws
     * IndexOutOfBoundsException. For example, size 3 with index 3 gives hasNext false, while
     * previous returns get(2).
     */
    public IndexedIterator(ReadOnlyList<E> list, int index) {
        int size = list.size();
        if (index >= 0 && index <= size) {
            this.end = size;
            this.cursor = index;
            this.list = list;
            return;
        }
        throw new IndexOutOfBoundsException(IndexChecks.positionMessage(index, size, "index"));
    }

    @Override
    public final boolean hasNext() {
        return this.cursor < this.end;
    }

    @Override
    public final boolean hasPrevious() {
        return this.cursor > 0;
    }

    @Override
    public final int nextIndex() {
        return this.cursor;
    }

    @Override
    public final int previousIndex() {
        return this.cursor - 1;
    }

    @Override
    public final Object next() {
        if (hasNext()) {
            int i = this.cursor;
            this.cursor = i + 1;
            return this.list.get(i);
        }
        throw new NoSuchElementException();
    }

    @Override
    public final Object previous() {
        if (hasPrevious()) {
            int i = this.cursor - 1;
            this.cursor = i;
            return this.list.get(i);
        }
        throw new NoSuchElementException();
    }
}
