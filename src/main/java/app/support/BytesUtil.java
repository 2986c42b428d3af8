/*
 * Static helpers for bytes, arrays, strings and coroutine contexts. A Poly1305 tag is built on the
 * little-endian readUnsignedInt and writeLittleEndian helpers. Related byte helpers cover
 * overflow-checked concatenation, zigzag decoding, constant-time comparison and XOR over arrays or
 * ByteBuffers. Other helpers cover argument and range checks, null-filling and copying Object
 * arrays, comma-separated int lists, quote and control-character escaping, and an exception
 * listing missing field names. As a p7.c_2 implementation, d builds a CleanupRegistry and starts a
 * daemon thread over it.
 */
package app.support;

import app.client.CleanupRunnable;
import app.tasks.Arithmetic;
import app.tasks2.CleanupReference;
import app.tasks2.CleanupRegistry;
import b1.Intrinsics;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.CancellationException;

public class BytesUtil implements p7.c_2 {
  /**
   * Set lazily by the synchronized getInstance; it is a separate object from defaultInstance,
   * which the static initializer creates eagerly.
   */
  public static BytesUtil instance;
  public static final b0.j_2 conditionFalse;
  public static final BytesUtil defaultInstance;

  // Poly1305 one-time authenticator over data, using 26-bit limbs.
  public static byte[] poly1305Mac(byte[] key, byte[] data) {
    // Bytes 0..15 form r, the multiplier, and bytes 16..31 form s, which is added to the final
    // value.
    if (key.length != 32) {
      throw new IllegalArgumentException("The key length in bytes must be 32.");
    }
    // Each limb reads a 32-bit word at byte offsets 0, 3, 6, 9, 12 and shifts it by 0, 2, 4, 6, 8
    // bits, so limb k starts at bit 26k. The first mask keeps 26 bits (2^26 - 1); the second
    // applies the Poly1305 clamping of r.
    long r0 = (readUnsignedInt(key, 0) >> 0) & 67108863 & 67108863;
    long r1 = ((readUnsignedInt(key, 3) >> 2) & 67108863) & 67108611;
    long r2 = ((readUnsignedInt(key, 6) >> 4) & 67108863) & 67092735;
    long r3 = ((readUnsignedInt(key, 9) >> 6) & 67108863) & 66076671;
    long r4 = ((readUnsignedInt(key, 12) >> 8) & 67108863) & 1048575;
    // Products that land past the top limb are worth 2^130 times the limb, and 2^130 equals 5
    // modulo p = 2^130 - 5. Those terms therefore use r times 5 instead of r.
    long s1 = r1 * 5;
    long s2 = r2 * 5;
    long s3 = r3 * 5;
    long s4 = r4 * 5;
    // Sixteen data bytes plus one padding byte. With empty data the loop never runs, h stays 0 and
    // the tag is just s.
    byte[] block = new byte[17];
    long h0 = 0;
    long h1 = 0;
    long h2 = 0;
    long h3 = 0;
    long h4 = 0;
    int i = 0;
    while (i < data.length) {
      int min = Math.min(16, data.length - i);
      System.arraycopy(data, i, block, 0, min);
      // For a full block, the 1 sits at block[16] and enters m4 through << 24, which is bit 104 +
      // 24 = 128. For a 5-byte tail it lands at block[5], which is bit 40.
      block[min] = 1;
      // Bytes after the marker still hold the previous block, so a short final block must zero
      // them.
      if (min != 16) {
        Arrays.fill(block, min + 1, 17, (byte) 0);
      }
      long m0 = h0 + ((readUnsignedInt(block, 0) >> 0) & 67108863);
      long m1 = h1 + ((readUnsignedInt(block, 3) >> 2) & 67108863);
      long m2 = h2 + ((readUnsignedInt(block, 6) >> 4) & 67108863);
      long m3 = h3 + ((readUnsignedInt(block, 9) >> 6) & 67108863);
      long m4 = h4 + (((readUnsignedInt(block, 12) >> 8) & 67108863) | (block[16] << 24));
      // Multiplies the accumulator (h + m) by r modulo p limb by limb. Each d carries the overflow
      // of the one before it (>> 26) so the 64-bit sums stay in range.
      long d0 = m4 * s1 + (m3 * s2 + (m2 * s3 + (m1 * s4 + m0 * r0)));
      long d1 = m4 * s2 + (m3 * s3 + (m2 * s4 + (m1 * r0 + m0 * r1))) + (d0 >> 26);
      long d2 = m4 * s3 + (m3 * s4 + (m2 * r0 + (m1 * r1 + m0 * r2))) + (d1 >> 26);
      long d3 = m4 * s4 + (m3 * r0 + (m2 * r1 + (m1 * r2 + m0 * r3))) + (d2 >> 26);
      long d4 = m4 * r0 + (m3 * r1 + (m2 * r2 + (m1 * r3 + m0 * r4))) + (d3 >> 26);
      h4 = d4 & 67108863;
      // The carry out of the top limb is worth 2^130, so it folds back into limb 0 times 5.
      long carry = (d4 >> 26) * 5 + (d0 & 67108863);
      i += 16;
      h2 = d2 & 67108863;
      h3 = d3 & 67108863;
      h0 = carry & 67108863;
      h1 = (d1 & 67108863) + (carry >> 26);
    }
    // Propagates the carries once more, wrapping the top carry times 5 into limb 0, so every limb
    // ends at 26 bits before the final comparison.
    long carry2 = h2 + (h1 >> 26);
    long f2 = carry2 & 67108863;
    long carry3 = h3 + (carry2 >> 26);
    long f3 = carry3 & 67108863;
    long carry4 = h4 + (carry3 >> 26);
    long f4 = carry4 & 67108863;
    long carry0 = (carry4 >> 26) * 5 + h0;
    long f0 = carry0 & 67108863;
    long f1 = (h1 & 67108863) + (carry0 >> 26);
    // g = h + 5 - 2^130, which is h - p. The 2^130 is subtracted as 2^26 from the top limb; a
    // negative g4 means h was already below p.
    long g0 = f0 + 5;
    long g1 = f1 + (g0 >> 26);
    long g2 = f2 + (g1 >> 26);
    long g3 = f3 + (g2 >> 26);
    long g4 = f4 + (g3 >> 26) - 67108864L;
    // All ones when g4 is negative: keep h, otherwise take h - p.
    long keepH = g4 >> 63;
    long keepG = ~keepH;
    long sel1 = (f1 & keepH) | (g1 & 67108863 & keepG);
    long sel2 = (f2 & keepH) | (g2 & 67108863 & keepG);
    long sel3 = (g3 & 67108863 & keepG) | (f3 & keepH);
    // Packs the chosen 130-bit value into 32-bit words, dropping bits above 128, and adds the
    // matching word of s. Each word >> 32 carries into the next word.
    long word0 = readUnsignedInt(key, 16) + (((f0 & keepH) | (g0 & 67108863 & keepG) | (sel1 << 26)) & 4294967295L);
    long word1 = readUnsignedInt(key, 20) + (((sel1 >> 6) | (sel2 << 20)) & 4294967295L) + (word0 >> 32);
    long word2 = readUnsignedInt(key, 24) + (((sel2 >> 12) | (sel3 << 14)) & 4294967295L) + (word1 >> 32);
    // The carry out of word3 is discarded, so the tag is (value + s) mod 2^128.
    long word3 = (readUnsignedInt(key, 28) + (((sel3 >> 18) | (((g4 & keepG) | (f4 & keepH)) << 8)) & 4294967295L) + (word2 >> 32)) & 4294967295L;
    byte[] tag = new byte[16];
    writeLittleEndian(tag, word0 & 4294967295L, 0);
    writeLittleEndian(tag, word1 & 4294967295L, 4);
    writeLittleEndian(tag, word2 & 4294967295L, 8);
    writeLittleEndian(tag, word3, 12);
    return tag;
  }

  /**
   * Totals all lengths before allocating. Comparing i with MAX_VALUE minus the length avoids the
   * overflow that i + length could cause. For example, with i = 2147483000 a 1000-byte array
   * throws. No arguments give an empty array.
   */
  public static byte[] concatBytes(byte[]... arrays) throws GeneralSecurityException {
    int i = 0;
    for (byte[] array : arrays) {
      if (i > Integer.MAX_VALUE - array.length) {
        throw new GeneralSecurityException("exceeded size limit");
      }
      i += array.length;
    }
    byte[] result = new byte[i];
    int i2 = 0;
    for (byte[] array : arrays) {
      System.arraycopy(array, 0, result, i2, array.length);
      i2 += array.length;
    }
    return result;
  }

  /**
   * Writes only the low 32 bits of j into dest[i..i+3], lowest byte first; for example, 0x01020304
   * becomes 04 03 02 01.
   */
  public static void writeLittleEndian(byte[] dest, long j, int i) {
    int i2 = 0;
    while (i2 < 4) {
      dest[i + i2] = (byte) ((j & 255) | 0);
      i2++;
      j >>= 8;
    }
  }

  /**
   * Reads four bytes little-endian. The final mask undoes sign extension, so bytes FF FF FF FF
   * give 4294967295 rather than -1. The bytes at i+3 and below must exist.
   */
  public static long readUnsignedInt(byte[] src, int i) {
    return ((src[i] & 255) | ((src[i + 1] & 255) << 8) | ((src[i + 2] & 255) << 16) | ((src[i + 3] & 255) << 24)) & 4294967295L;
  }

  /**
   * Maps 0, 1, 2, 3 to 0, -1, 1, -2. For j = 3, -(1) is all ones and 3 >>> 1 is 1, and all ones
   * XOR 1 is -2.
   */
  public static long zigzagDecode64(long j) {
    return (-(j & 1)) ^ (j >>> 1);
  }

  public static int zigzagDecode32(int i) {
    return (-(i & 1)) ^ (i >>> 1);
  }

  static {
    defaultInstance = new BytesUtil();
    conditionFalse = new b0.j_2("CONDITION_FALSE", 3);
  }

  /**
   * Each call creates a new registry and starts a new daemon thread. A CleanupReference built from
   * the registry, its queue and its list is added to that list first. The runnable shares the same
   * queue and list. Being a daemon, the thread does not keep the JVM alive.
   */
  @Override
  public Object d(c7.b_2 componentContext) {
    CleanupRegistry cleanupRegistry = new CleanupRegistry();
    CleanupReference cleanupReference = new CleanupReference(cleanupRegistry, cleanupRegistry.queue, cleanupRegistry.references);
    cleanupRegistry.references.add(cleanupReference);
    CleanupRunnable cleanupRunnable = new CleanupRunnable(cleanupRegistry.queue, cleanupRegistry.references);
    Thread thread = new Thread(cleanupRunnable, "MlKitCleaner");
    thread.setDaemon(true);
    thread.start();
    return cleanupRegistry;
  }

  /**
   * Values below 1 throw; for example, 0 throws and 1 passes.
   */
  public static final void checkParallelism(int i) {
    boolean z = true;
    if (!(i >= 1)) {
      z = false;
    }
    if (!z) {
      throw new IllegalArgumentException(Arithmetic.concatWithInt("Expected positive parallelism level, but got ", i).toString());
    }
  }

  /**
   * Rejects only a toIndex above size; a value equal to size passes, as an exclusive end index.
   */
  public static final void checkRange(int i, int i2) {
    if (i > i2) {
      throw new IndexOutOfBoundsException("toIndex (" + i + ") is greater than size (" + i2 + ").");
    }
  }

  /**
   * Arrays.copyOf pads with nulls when i exceeds the length and truncates when it is smaller. A
   * negative i throws NegativeArraySizeException.
   */
  public static final Object[] copyOfSize(Object[] array, int i) {
    Intrinsics.i(array, "<this>");
    Object[] copyOf = Arrays.copyOf(array, i);
    Intrinsics.h(copyOf, "copyOf(...)");
    return copyOf;
  }

  public static final void clearAt(Object[] array, int i) {
    Intrinsics.i(array, "<this>");
    array[i] = null;
  }

  /**
   * Nulls the half-open range [i, i2); nothing happens when i >= i2.
   */
  public static final void clearRange(Object[] array, int i, int i2) {
    Intrinsics.i(array, "<this>");
    while (i < i2) {
      array[i] = null;
      i++;
    }
  }

  /**
   * Zero is allowed and gives an empty array; only negatives throw.
   */
  public static final Object[] newObjectArray(int i) {
    if (!(i >= 0)) {
      throw new IllegalArgumentException("capacity must be non-negative.".toString());
    }
    return new Object[i];
  }

  public static synchronized BytesUtil getInstance() {
    if (instance == null) {
      instance = new BytesUtil();
    }
    return instance;
  }

  /**
   * Looks up the element keyed by ma.v0_2.b_2.p and passes the exception to its f. A context
   * without that element is left untouched.
   */
  public static final void cancelWith(v9.f_2 coroutineContext, CancellationException cancellationException) {
    ma.v0_2 jobElement = coroutineContext.a(ma.v0_2.b_2.p);
    if (jobElement != null) {
      jobElement.f(cancellationException);
    }
  }

  /**
   * Throws the Throwable returned by Z only when the element exists and its d returns false.
   * Otherwise it returns normally.
   */
  public static final void ensureActive(v9.f_2 coroutineContext) {
    int i = ma.v0_2.e;
    ma.v0_2 jobElement = coroutineContext.a(ma.v0_2.b_2.p);
    if (jobElement != null && !jobElement.d()) {
      throw jobElement.Z();
    }
  }

  public static ma.n_2 newJob() {
    return new ma.y0_2(null);
  }

  /**
   * Backslash-escapes both quote kinds, the backslash, \n, \r, \b and \t. Every other character,
   * including other control characters, is copied as is. For example, a"b becomes a\"b.
   */
  public static final String escapeString(String str) {
    Intrinsics.i(str, "<this>");
    char[] charArray = str.toCharArray();
    Intrinsics.h(charArray, "toCharArray(...)");
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < charArray.length; i++) {
      char c = charArray[i];
      if (c == '\'') {
        sb.append("\\'");
      } else if (c == '\"') {
        sb.append("\\\"");
      } else if (c == '\\') {
        sb.append("\\\\");
      } else if (c == '\n') {
        sb.append("\\n");
      } else if (c == '\r') {
        sb.append("\\r");
      } else if (c == '\b') {
        sb.append("\\b");
      } else if (c == '\t') {
        sb.append("\\t");
      } else {
        sb.append(charArray[i]);
      }
    }
    String result = sb.toString();
    Intrinsics.h(result, "toString(...)");
    return result;
  }

  /**
   * Every element must be a Number; intValue truncates, so 2.7 is written as 2. The list [1, 2, 3]
   * becomes "1,2,3", and an empty list becomes "".
   */
  public static final String joinIntList(List list) {
    int size = list.size();
    if (size == 0) {
      return "";
    }
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < size; i++) {
      sb.append(String.valueOf(((Number) list.get(i)).intValue()));
      if (i < size - 1) {
        sb.append(",");
      }
    }
    String result = sb.toString();
    Intrinsics.h(result, "toString(...)");
    return result;
  }

  /**
   * StringTokenizer skips empty tokens, so "1,,2" gives [1, 2] and "" gives an empty list. Spaces
   * are not trimmed, so " 2" throws NumberFormatException.
   */
  public static final List parseIntList(String str) {
    ArrayList arrayList = new ArrayList();
    StringTokenizer tokenizer = new StringTokenizer(str, ",");
    while (tokenizer.hasMoreElements()) {
      String token = tokenizer.nextToken();
      Intrinsics.f(token);
      arrayList.add(Integer.valueOf(Integer.parseInt(token)));
    }
    return arrayList;
  }

  // Collects the names of fields whose bits are required but not set.
  public static final void throwMissingFields(int i, int i2, xa.e_2 descriptor) {
    Intrinsics.i(descriptor, "descriptor");
    ArrayList arrayList = new ArrayList();
    int i3 = 0;
    // i holds the bits present and i2 the bits required. For i = 0b101 and i2 = 0b111, the result
    // is 0b010, so only the name at index 1 is collected. Names come out in ascending field order.
    int i4 = (~i) & i2;
    while (i3 < 32) {
      if ((i4 & 1) != 0) {
        arrayList.add(((za.q1_2) descriptor).e[i3]);
      }
      i4 >>>= 1;
      i3++;
    }
    za.q1_2 descriptorImpl = (za.q1_2) descriptor;
    // Always throws, even when no bit is missing. The descriptor must be a za.q1_2 or the cast
    // fails.
    throw new va.c_2(arrayList, descriptorImpl.a);
  }

  public static final boolean constantTimeEquals(byte[] first, byte[] second) {
    if (first == null || second == null) {
      return false;
    }
    // Null or differing lengths return at once. Otherwise, XOR differences from every byte pair
    // are ORed together, so the loop's length never depends on where the first mismatch is. Two
    // empty arrays compare equal.
    if (first.length != second.length) {
      return false;
    }
    int diff = 0;
    for (int index = 0; index < first.length; index++) {
      diff |= first[index] ^ second[index];
    }
    return diff == 0;
  }

  public static final void xorBuffers(ByteBuffer output, ByteBuffer x, ByteBuffer y, int length) {
    // Each buffer needs length bytes remaining, and each position advances by length.
    if (!((length < 0 || x.remaining() < length || y.remaining() < length || output.remaining() < length) ? false : true)) {
      throw new IllegalArgumentException("That combination of buffers, offsets and length to xor result in out-of-bond accesses.");
    }
    // Relative get and put advance x, y and output. When the check fails, nothing has been read or
    // written yet.
    for (int index = 0; index < length; index++) {
      output.put((byte) (x.get() ^ y.get()));
    }
  }

  public static final byte[] xorBytes(byte[] first, int firstOffset, byte[] second, int secondOffset, int length) {
    // Written as length minus offset so the sum offset + length cannot overflow. For example, an
    // array of 10, length 4 and offset 7 gives 6 < 7, which throws.
    if (!((length < 0 || first.length - length < firstOffset || second.length - length < secondOffset) ? false : true)) {
      throw new IllegalArgumentException("That combination of buffers, offsets and length to xor result in out-of-bond accesses.");
    }
    byte[] result = new byte[length];
    for (int index = 0; index < length; index++) {
      result[index] = (byte) (first[index + firstOffset] ^ second[index + secondOffset]);
    }
    return result;
  }

  public static final byte[] xorBytes(byte[] first, byte[] second) {
    // Lengths must match; two empty arrays give an empty result.
    if (first.length != second.length) {
      throw new IllegalArgumentException("The lengths of x and y should match.");
    }
    return xorBytes(first, 0, second, 0, first.length);
  }
}
