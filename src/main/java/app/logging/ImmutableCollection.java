/*
 * Base for read-only collections. The six mutating methods it overrides always throw
 * UnsupportedOperationException. Both toArray forms are built on four hooks a subclass supplies:
 * copyInto, firstIndex, lastIndex and internalArray.
 */
package app.logging;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.AbstractCollection;
import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

public abstract class ImmutableCollection<E> extends AbstractCollection<E> implements Serializable {
    /**
     * toArray() passes this array, so an empty collection returns this shared zero-length array
     * itself and a non-empty one gets a new Object[].
     */
    public static final Object[] EMPTY_ARRAY = new Object[0];

    @Override
    @Deprecated
    public final boolean add(E e) {
        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    public final boolean addAll(Collection<? extends E> collection) {
        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    public final void clear() {
        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    public final boolean remove(Object obj) {
        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    public final boolean removeAll(Collection<?> collection) {
        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    public final boolean retainAll(Collection<?> collection) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final Object[] toArray() {
        return toArray(EMPTY_ARRAY);
    }

    @Override
    @SuppressWarnings("unchecked")
    public final <T> T[] toArray(T[] tArr) {
        Objects.requireNonNull(tArr);
        int size = size();
        int length = tArr.length;
        T[] newArray;
        // When the caller's array is too small and a backing array exists, the range from
        // firstIndex (inclusive) to lastIndex (exclusive) is copied into a new array of the
        // caller's runtime type, and copyInto is skipped. Otherwise a new array of exactly size
        // elements is made.
        if (length < size) {
            Object[] internalArray = internalArray();
            if (internalArray != null) {
                return (T[]) Arrays.copyOfRange(internalArray, firstIndex(), lastIndex(), tArr.getClass());
            }
            newArray = (T[]) Array.newInstance(tArr.getClass().getComponentType(), size);
            tArr = newArray;
        } else if (length > size) {
            // Per the Collection contract, the slot right after the elements is set to null. For
            // example, two elements in a length-5 array null index 2, and later slots keep their
            // contents.
            tArr[size] = null;
        }
        copyInto(tArr);
        return tArr;
    }

    abstract int copyInto(Object[] objArr);

    abstract int firstIndex();

    @NullableDecl
    abstract Object[] internalArray();

    abstract int lastIndex();
}
