/*
 * Handles two bridge commands for a file-backed icon bitmap cache. handle switches to the IO
 * dispatcher and sends removals to DeleteIcon and additions to addIconToCache. Any exception from
 * either path becomes a rejected promise carrying the command name and message.
 */
package app.adapter

import android.content.Context
import app.cache.FileBitmapCache
import icon.BitmapDecoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal class IconCacheAdapter(context: Context) : Adapter() {

    override fun getCommands() = arrayListOf("removeFromCache","addToCache")

    override suspend fun handle(command: String, callbackId: String, json: String) {
        withContext(Dispatchers.IO) {
            try {
                when (command) {
                    "removeFromCache" -> {
                        val url = JSONObject(json).getString("url")
                        withContext(Dispatchers.Default) {
                            DeleteIcon(adapter = this@IconCacheAdapter, callbackId = callbackId, url = url).deleteIcon()
                        }
                    }
                    "addToCache" -> addIconToCache(callbackId, json)
                }
            } catch (ex: Exception) {
                rejectPromise(callbackId,"${command} IconCacheAdapterError: ${ex.message}")
            }
        }
    }

    internal val iconCache = FileBitmapCache(context = context)

    /**
     * Expects a url field that is itself a JSON string holding a domain, plus a base64 image in
     * result. A blank result resolves with null and leaves the cache untouched.
     */
    private suspend fun addIconToCache(callbackId: String, json: String){
        val obj = JSONObject(json)
        val urlString = obj.getString("url")
        val url = JSONObject(urlString)
        val domain = url.optString("domain")
        val base64 = obj.getString("result")
        if (base64.isBlank())
            return resolvePromise(callbackId, null)

        // The promise resolves only after the write returns, so a decode or write failure
        // propagates to the catch in handle and rejects instead.
        withContext(Dispatchers.Default) {
            val bitmap = BitmapDecoder.decode(base64)
            iconCache.writeBitmap(
                filename = domain,
                bitmap = bitmap
            )
            resolvePromise(callbackId, null)
        }
    }
}
