/*
 * List-valued multimap over a backing map of collections. get wraps the key's stored list, or a
 * new collection when the key is absent. The wrapper keeps RandomAccess when the list has it.
 * newCollection must therefore produce a List.
 */
package app.support;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.RandomAccess;

public class ListMultimapImpl<K, V> extends AbstractMultimap<Object, Object> implements ListMultimap<Object, Object> {
  @Override
  public final Collection wrapCollection(Object obj, Collection collection) {
    List list = (List) collection;
    if (list instanceof RandomAccess) {
      return new RandomAccessWrapper(this, obj, list, null);
    }
    return new CollectionWrapper(this, obj, list, null);
  }

  @Override
  public final List get(Object obj) {
    Collection collection = (Collection) this.backingMap.get(obj);
    if (collection == null) {
      // An absent key gets a fresh collection that this method does not put into the backing map.
      collection = newCollection();
    }
    return (List) wrapCollection(obj, collection);
  }

  public ListMultimapImpl(Map<K, Collection<V>> map) {
    super((Map) map);
  }
}
