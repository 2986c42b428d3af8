/*
 * Backs a compact chained hash table. A power-of-two bucket array, as narrow as a byte, short or
 * int array, holds entry indices plus one, with 0 meaning empty. Each int in entries packs the
 * high hash bits above the mask with the next link below it. findEntry walks a bucket's chain
 * through getElement and setElement and unlinks the match. A synchronized, lazily created
 * ModelRegistry is also looked up by a fixed library key.
 */
package app.support;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

public final class HashTableUtil {
  public static ModelRegistry registry;

  public static synchronized LibraryEntry getBarcodeScanningEntry() {
    if (registry == null) {
      registry = new ModelRegistry();
    }
    return (LibraryEntry) registry.get("play-services-mlkit-barcode-scanning");
  }

  // Uses the narrowest array type that can hold the table's indices.
  public static Object newTable(int i) {
    // Accepts only powers of two from 2 to 2^30. For example, 256 gives a byte[], 65536 gives a
    // short[], 131072 gives an int[], and 100 throws.
    if (i < 2 || i > 1073741824 || Integer.highestOneBit(i) != i) {
      StringBuilder sb = new StringBuilder(52);
      sb.append("must be power of 2 between 2^1 and 2^30: ");
      sb.append(i);
      throw new IllegalArgumentException(sb.toString());
    } else if (i <= 256) {
      return new byte[i];
    } else {
      if (i <= 65536) {
        return new short[i];
      }
      return new int[i];
    }
  }

  public static int getElement(Object table, int i) {
    if (table instanceof byte[]) {
      // Byte and short values are masked to read back unsigned, so a stored 200 reads as 200
      // rather than -56.
      return ((byte[]) table)[i] & 255;
    }
    if (table instanceof short[]) {
      return ((short[]) table)[i] & 65535;
    }
    return ((int[]) table)[i];
  }

  /**
   * The narrowing casts keep only the low bits, so values must fit the array's width and be read
   * back through getElement.
   */
  public static void setElement(Object table, int i, int i2) {
    if (table instanceof byte[]) {
      ((byte[]) table)[i] = (byte) i2;
    } else if (table instanceof short[]) {
      ((short[]) table)[i] = (short) i2;
    } else {
      ((int[]) table)[i] = i2;
    }
  }

  // Finds the matching entry, unlinks it from its bucket chain and returns its index, or -1 if absent.
  public static int findEntry(@NullableDecl Object key, @NullableDecl Object value, int mask, Object table, int[] entries, Object[] keys, @NullableDecl Object[] values) {
    // Example: with mask 7 and hash 43, the bucket is 3 and the bits kept for comparison are 40.
    int hash = CollectionSupport.hashOf(key);
    int bucket = mask & hash;
    int element = getElement(table, bucket);
    if (element == 0) {
      return -1;
    }
    int hashBits = hash & (~mask);
    int previous = -1;
    while (true) {
      // Stored links are one-based, so subtracting 1 gives the array index, and a link of 0 ends
      // the chain.
      int index = element - 1;
      int entry = entries[index];
      // The cheap hash-bit test runs before equals. A null values array matches on the key alone.
      if ((entry & (~mask)) == hashBits && ObjectEquivalence.equal(key, keys[index]) && (values == null || ObjectEquivalence.equal(value, values[index]))) {
        int next = entry & mask;
        // Removing the head rewrites the bucket slot. Otherwise, only the previous entry's link
        // bits are replaced and its hash bits are kept.
        if (previous == -1) {
          setElement(table, bucket, next);
        } else {
          entries[previous] = next | (entries[previous] & (~mask));
        }
        return index;
      }
      element = entry & mask;
      if (element == 0) {
        return -1;
      }
      previous = index;
    }
  }
}
