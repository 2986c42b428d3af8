/*
 * Immutable list over the first length slots of an array held without copying; slots beyond length
 * are ignored. EMPTY is the shared zero-length instance. get checks the index against length, and
 * copyIntoArray copies those slots into dest at i and returns the next free index.
 */
package app.support;

public final class ImmutableArrayList<E> extends ImmutableList<E> {
  public static final ImmutableArrayList<Object> EMPTY = new ImmutableArrayList<>(new Object[0], 0);
  public final transient Object[] elements;
  public final transient int length;

  @Override
  public final int copyIntoArray(Object[] dest, int i) {
    System.arraycopy(this.elements, 0, dest, i, this.length);
    return i + this.length;
  }

  @Override
  public final E get(int i) {
    CollectionSupport.checkIndex(i, this.length);
    return (E) this.elements[i];
  }

  @Override
  public final int size() {
    return this.length;
  }

  @Override
  public final Object[] internalArray() {
    return this.elements;
  }

  @Override
  public final int internalArrayStart() {
    return 0;
  }

  @Override
  public final int internalArrayEnd() {
    return this.length;
  }

  public ImmutableArrayList(Object[] elements, int i) {
    this.elements = elements;
    this.length = i;
  }
}
