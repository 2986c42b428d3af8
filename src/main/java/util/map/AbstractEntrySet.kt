/*
 * Entry-set base that answers contains and remove through the preferences object of its
 * implementing class, removing by the key's index only after checking it isn't frozen.
 */
package util.map

import app.indexing.IndexedEntrySet

abstract class AbstractEntrySet<E : Map.Entry<K, V>, out K, out V> :
  IndexedEntrySet<E>() {
  final override fun contains(element: E): Boolean {
    // The implementing class must also implement PreferencesProvider; otherwise this cast throws
    // ClassCastException.
    val preferences = (this as PreferencesProvider).preferences
    return preferences.containsEntry(element)
  }

  final override fun remove(element: E): Boolean {
    val preferences = (this as PreferencesProvider).preferences
    preferences.checkNotFrozen()
    val i = preferences.indexOf(element.key)
    // Only removes the entry when the stored value matches the entry's value.
    return if (i >= 0 && preferences.table!![i] == element.value) {
      preferences.removeAt(i)
      true
    } else {
      false
    }
  }
}
