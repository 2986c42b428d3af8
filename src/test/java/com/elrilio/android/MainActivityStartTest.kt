/*
 * Starts MainActivity with no intent and checks its first state. The bundled web app's index page
 * is loaded and a progress dialog shows until onPageFinished, after which the WEB_VIEW screen is
 * current. FLAG_SECURE is on the window unless the screenshotEnabled preference is true.
 */
package com.elrilio.android

import android.os.Looper
import android.view.WindowManager
import androidx.preference.PreferenceManager
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import screens.Screen

@RunWith(RobolectricTestRunner::class)
class MainActivityStartTest {
    @Before
    fun keyStore() = stubs.registerAndroidKeyStore()

    @Test
    fun startShowsProgressUntilThePageLoadsThenTheWebView() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val component = activity.viewBinding.passwordManagerComponent
        val web = component.viewBinding.passwordManager
        assertEquals("https://appassets.androidplatform.net/assets/webapp/index.html", shadowOf(web.webView).lastLoadedUrl)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // FLAG_SECURE keeps the window's content out of screenshots; it is set when no preference
        // says otherwise.
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0)

        // Calls the page-finished callback directly, as the WebView would. The idle lets the
        // resulting main-looper work run before the checks.
        web.webInterface.onPageFinished(web.webView, "https://appassets.androidplatform.net/assets/webapp/index.html#/login")
        shadowOf(Looper.getMainLooper()).idle()

        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(Screen.WEB_VIEW, component.currentScreen)
    }

    @Test
    fun screenshotsAllowedWhenThePreferenceSaysSo() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
            .edit().putBoolean("screenshotEnabled", true).commit()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The masked value is 0 only when the FLAG_SECURE bit is clear.
        assertEquals(0, activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE)
    }
}
