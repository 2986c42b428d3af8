/*
 * Keeps recently used bitmaps in memory under string keys, evicting the least recently used once
 * their total size passes an eighth of the app's maximum heap.
 */
package app.cache

import android.graphics.Bitmap
import android.util.LruCache

class BitmapCache {
    private val lruCache: BitmapLruCache

    init {
        val maxMemory = (Runtime.getRuntime().maxMemory() / 1024).toInt()

        val memoryDivisor = 8
        // Measured in kilobytes: a 256 MB heap gives 262144 / 8 = 32768 KB.
        val cacheSize = maxMemory / memoryDivisor

        lruCache = BitmapLruCache(cacheSize)
    }

    operator fun get(key: String): Bitmap? = lruCache.get(key)

    operator fun set(key: String, bitmap: Bitmap) {
        lruCache.put(key, bitmap)
    }

    class BitmapLruCache(maxSize: Int) : LruCache<String, Bitmap>(maxSize) {
        /**
         * Integer division makes any bitmap under 1024 bytes count as 0 KB.
         */
        override fun sizeOf(key: String, bitmap: Bitmap): Int {
            // The cache size will be measured in kilobytes rather than
            // number of items.
            return bitmap.byteCount / 1024
        }
    }
}
