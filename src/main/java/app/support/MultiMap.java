/*
 * Multimap contract: a key set, a map from each key to its value collection, and put, which
 * accepts nullable keys and values.
 */
package app.support;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

public interface MultiMap<K, V> {
  Set<K> keySet();

  Map<K, Collection<V>> asMap();

  boolean put(@NullableDecl K k, @NullableDecl V v);
}
