/*
 * Deletes the cached icon file for one URL through the adapter's cache, then resolves the callback
 * with null.
 */
package app.adapter

internal class DeleteIcon(
    private val url: String,
    private val callbackId: String,
    private val adapter: IconCacheAdapter
) {
    suspend fun deleteIcon() {
        adapter.iconCache.deleteFile(url)
        adapter.resolvePromise(callbackId, null)
    }
}
