/*
 * Supplies a bitmap icon for a domain through three tiers: an in-memory cache preloaded at
 * construction from the files in the disk cache directory, the disk cache itself, and a JSON
 * document fetched from the CDN at environmentUrls.cdnUrl. Lookups go memory, then disk, then
 * network, and a network result is written to disk under the domain name so that a later call
 * finds it there. IP addresses are refused, and every failure reaches callers as ErrorDetails with
 * the code icon_service_unable_to_get_icon.
 */
package icon

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import app.cache.BitmapCache
import app.cache.FileBitmapCache
import app.exceptions.ErrorDetails
import app.models.EnvironmentUrls
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.regex.Pattern

class IconService(context: Context, private val environmentUrls: EnvironmentUrls) : IconProvider {
    private val iconStorage: FileBitmapCache = FileBitmapCache(context)
    private val memoryCache: BitmapCache = BitmapCache()
    private val httpClient: OkHttpClient = OkHttpClient()

    init {
        // On startup read all stored bitmaps into memory cache.
        val storedIcons: Map<String, Bitmap> = iconStorage.getCacheDirectory(context).listFiles()?.let { files ->
            val icons = LinkedHashMap<String, Bitmap>()
            // Each file name becomes the key, matching the domain name that getIconByDomain passes
            // to writeBitmap; a file that throws IOException is skipped after its stack trace is
            // printed.
            for (file in files) {
                var stream: FileInputStream? = null
                try {
                    stream = FileInputStream(file)
                    icons[file.name] = BitmapFactory.decodeStream(stream)
                } catch (e: IOException) {
                    e.printStackTrace()
                } finally {
                    // Closing in finally releases the stream whether decoding succeeded or threw.
                    stream?.close()
                }
            }
            icons
        } ?: emptyMap()
        storedIcons.forEach { (domain, bitmap) ->
            memoryCache[domain] = bitmap
        }
    }

    override suspend fun getIconByDomain(domain: String): Bitmap {
        try {
            val ipPattern: Pattern = Pattern.compile("^(25[0-5]|2[0-4][0-9]|[0-1]?[0-9]{1,2})\\.(25[0-5]|2[0-4][0-9]|[0-1]?[0-9]{1,2})\\.(25[0-5]|2[0-4][0-9]|[0-1]?[0-9]{1,2})\\.(25[0-5]|2[0-4][0-9]|[0-1]?[0-9]{1,2})$")
            if (ipPattern.matcher(domain).matches()) {
                throw ErrorDetails(
                    "Can't provide icons for IP addresses",
                    "icon_service_unable_to_get_icon"
                )
            }
            memoryCache[domain]?.let { return it }
            // Fall back to the icon stored on disk before asking the server.
            if (File(iconStorage.getCacheDirectory(iconStorage.context), domain).exists()) {
                // If the file exists but readBitmap yields null, the lookup falls through to the
                // network.
                iconStorage.readBitmap(domain)?.let { return it }
            }
            // The blocking OkHttp execute call runs on the IO dispatcher, so the caller's thread
            // is not held during the request.
            return withContext(Dispatchers.IO) {
                val request = Request.Builder()
                    .url("${environmentUrls.cdnUrl}/icons/$domain.json")
                    .get()
                    .build()
                val response = httpClient
                    .newCall(request)
                    .execute()
                // Only status 200 counts as success; any other code closes the response and fails.
                return@withContext if (response.code == 200) {
                    val bodyString = response.body?.string()
                    if (bodyString != null) {
                        val iconBase64 = JSONObject(bodyString).optString("defaultIcon")
                        val bitmap = BitmapDecoder.decode(iconBase64)
                        // Only the disk cache is updated here; memoryCache gets entries only from
                        // the preload in init.
                        iconStorage.writeBitmap(domain, bitmap)
                        return@withContext bitmap
                    } else {
                        throw ErrorDetails(
                            "Unable to get icon from CDN.",
                            "icon_service_unable_to_get_icon"
                        )
                    }
                } else {
                    response.close()
                    throw ErrorDetails(
                        "Unable to get icon from CDN.",
                        "icon_service_unable_to_get_icon"
                    )
                }
            }
        } catch (e: Exception) {
            // Everything caught, including the ErrorDetails thrown above, is rethrown as a new
            // ErrorDetails that keeps only the message text and uses the same code.
            throw ErrorDetails(e.message.toString(), "icon_service_unable_to_get_icon")
        }
    }
}
