/*
 * Checks that localStorageSet, localStorageGet and localStorageRemove, sent through WebApp, act on
 * the named SharedPreferences file, so a value set by the bridge can be read straight from that
 * file.
 */
package app.adapter

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LocalStorageAdapterTest {
    @Before
    fun keyStore() = stubs.registerAndroidKeyStore()

    @Test
    fun setGetAndRemoveWorkOnTheSdkPreferences() {
        val web = WebApp()
        val prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("password_manager_sdk_local_storage", Context.MODE_PRIVATE)
        web.resolve("localStorageSet", """{"key":"region","value":"eu"}""")
        assertEquals("eu", prefs.getString("region", null))
        assertEquals("eu", web.resolve("localStorageGet", """{"key":"region"}"""))
        web.resolve("localStorageRemove", """{"key":"region"}""")
        assertNull(prefs.getString("region", null))
        // After removal the get resolves with JSON null, which WebApp returns as Kotlin null
        // rather than an empty string.
        assertNull(web.resolve("localStorageGet", """{"key":"region"}"""))
    }
}
