/*
 * Checks the favicon bridge commands end to end: WebApp sends addToCache with a domain and a
 * Base64 PNG, the test reads the bitmap back through FileBitmapCache under that domain, and
 * removeFromCache then deletes the file.
 */
package app.adapter

import app.cache.FileBitmapCache
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class IconCacheAdapterTest {
    @Before
    fun keyStore() = stubs.registerAndroidKeyStore()

    @Test
    fun addToCacheStoresTheIconAndRemoveFromCacheDeletesIt() {
        val web = WebApp()
        val context = RuntimeEnvironment.getApplication()
        val icons = FileBitmapCache(context)
        val file = File(icons.getCacheDirectory(context), "example.com")
        // addToCache takes the url as an object holding domain, while removeFromCache takes the
        // domain as a plain string.
        web.resolve("addToCache", """{"url":{"domain":"example.com"},"result":"$RED_2X2_PNG"}""")
        assertEquals(2, icons.readBitmap("example.com")?.width)
        web.resolve("removeFromCache", """{"url":"example.com"}""")
        assertFalse(file.exists())
    }

    private companion object {
        // A 2×2 red PNG, Base64 as the web app sends a fetched favicon.
        const val RED_2X2_PNG =
            "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR4nGP4z8AARAwQCgAf7gP9i18U1AAAAABJRU5ErkJggg=="
    }
}
