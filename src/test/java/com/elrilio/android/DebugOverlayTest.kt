/*
 * Drives MainActivity through the WebAppSide helper with the shouldDisplayDebugOverlay preference
 * set, then clicks each overlay control and checks its effect: the JavaScript last evaluated,
 * snackbar and toast text, stored preferences or a posted notification. startWithOverlay stores
 * the preference before the activity starts and waits for the page load before it hands back the
 * overlay, found among the component's children. Where a button asks the web app something, idle()
 * runs first so the question is pending, and answersPromise then settles it with the given value.
 */
package com.elrilio.android

import android.app.Notification
import android.app.NotificationManager
import android.view.View
import androidx.preference.PreferenceManager
import debugoverlay.DebugOverlay
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Issue 10 (and 8's test notification), the debug overlay: shown over the main screen when the
 * `shouldDisplayDebugOverlay` preference is set, each button doing its job.
 */
@RunWith(RobolectricTestRunner::class)
class DebugOverlayTest {
    /**
     * Runs before each test, so the key store stub is registered before any activity is started.
     */
    @Before
    fun keyStore() = stubs.registerAndroidKeyStore()

    /**
     * Getters rather than stored values, so each use reads the application Robolectric sets up for
     * the current test.
     */
    private val context get() = RuntimeEnvironment.getApplication()
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * Looks only at the component's direct children. singleOrNull gives null when there is no
     * overlay and also when two are attached, so a duplicated overlay fails the non-null checks
     * too.
     */
    private fun WebAppSide.overlay(): DebugOverlay? =
        (0 until component.childCount).map { component.getChildAt(it) }.filterIsInstance<DebugOverlay>().singleOrNull()

    /** MainActivity started with the overlay on and the page loaded. */
    private fun startWithOverlay(): Pair<WebAppSide, DebugOverlay> {
        // commit() writes synchronously, before the activity is started on the next line.
        prefs.edit().putBoolean("shouldDisplayDebugOverlay", true).commit()
        val app = WebAppSide.start()
        app.pageLoads()
        // The !! fails the test at once if the overlay is missing or attached twice.
        return app to app.overlay()!!
    }

    @Test
    fun noOverlayWithoutThePreference() {
        // No preference is written here, so the key is absent in the fresh application and no
        // overlay child appears.
        assertNull(WebAppSide.start().overlay())
    }

    @Test
    fun overlayShowsOverTheMainScreenUntilClosed() {
        val (app, overlay) = startWithOverlay()
        // The root-mock button starts in its unset state, which it labels as null.
        assertEquals("Root mock: null", overlay.viewBinding.overlayActionAltButton.text.toString())

        overlay.viewBinding.closeButton.performClick()

        // Closing detaches the overlay from the component, so the lookup by type finds nothing.
        assertNull(app.overlay())
    }

    @Test
    fun debugButtonTogglesThePanel() {
        val (_, overlay) = startWithOverlay()
        val panel = overlay.viewBinding.panel
        // The panel starts INVISIBLE, not GONE, and each click on the debug button flips it.
        assertEquals(View.INVISIBLE, panel.visibility)

        overlay.viewBinding.overlayAltButton.performClick()
        assertEquals(View.VISIBLE, panel.visibility)

        overlay.viewBinding.overlayAltButton.performClick()
        assertEquals(View.INVISIBLE, panel.visibility)
    }

    @Test
    fun buttonsDrivingTheWebAppRunTheirScripts() {
        val (app, overlay) = startWithOverlay()
        val b = overlay.viewBinding

        // Passing false means the spinner does not animate. idle() lets the selection listener run
        // before the script is read; entry 4 is the one that navigates to /settings.
        b.routeSpinner.setSelection(4, false)
        idle()
        assertEquals(app.navigationTo("/settings"), app.lastScript)

        // These clicks have no idle() before their checks, so each script is already evaluated
        // when the click returns.
        b.componentClickButton.performClick()
        assertEquals("window.callWhenNativeBackButton()", app.lastScript)

        b.componentActionButton.performClick()
        assertEquals("window.Services.default.LoginService.logout()", app.lastScript)

        b.overlayActionButton.performClick()
        assertEquals("window.Services.default.LoginService.login(\"tester@mail.example\", \"PASSWORD_PLACEHOLDER\")", app.lastScript)

        b.componentMenuButton.performClick()
        // Only the prefix is fixed; the rest of the call's arguments are not checked.
        assertTrue(app.lastScript!!.startsWith("window.Services[\"default\"].MobileService.executeNativeCall('handleSSOWindow'"))

        // The typed text becomes the pairing id, and this button needs idle() before its script
        // appears.
        b.emailInput.setText("pairing-42")
        b.overlayCommandButton.performClick()
        idle()
        assertTrue(app.lastScript!!.contains("LoginService.loginWithPairingId(\"pairing-42\")"))
    }

    @Test
    fun loggedInAndVaultButtonsShowTheWebAppsAnswer() {
        val (app, overlay) = startWithOverlay()

        // The isLoggedIn() answer comes back as a snackbar, while the vault answer below goes to a
        // toast: its label joined to the value with no space.
        overlay.viewBinding.overlayButton.performClick()
        idle()
        assertTrue(app.lastScript!!.contains("LoginService.isLoggedIn()"))
        app.answersPromise("true")
        assertEquals(listOf("IsLoggedIn: true"), app.snackbarTexts())

        overlay.viewBinding.overlayExtraButton.performClick()
        idle()
        assertTrue(app.lastScript!!.contains("LoginService.isLoginTokenAvailable()"))
        app.answersPromise("true")
        assertEquals("Vault unlockedtrue", ShadowToast.getTextOfLatestToast())

        // A settled promise is forgotten; one the page rejects with a plain string shows the error.
        val bridge = app.web.webInterface.jsEvaluator
        // Both earlier questions were answered, so the bridge holds no pending promise.
        assertTrue(bridge.pendingPromises.isEmpty())
        overlay.viewBinding.overlayExtraButton.performClick()
        idle()
        // single() requires exactly one new question. Rejecting it with a JSON string literal,
        // quotes included, shows that text verbatim after "Error: ".
        bridge.rejectNativePromise(bridge.pendingPromises.single().first, "\"no token\"")
        idle()
        assertEquals("Error: \"no token\"", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun currentScreenAndRegionButtonsAskTheWebApp() {
        val (app, overlay) = startWithOverlay()

        overlay.viewBinding.overlayMenuButton.performClick()
        idle()
        assertTrue(app.lastScript!!.contains("window.location.hash"))
        app.answersPromise("#/accounts")
        assertEquals(listOf("Current screen: #/accounts"), app.snackbarTexts())

        overlay.viewBinding.overlayToggleAltButton.performClick()
        idle()
        assertTrue(app.lastScript!!.startsWith("window.setRegion('deu')"))
        // An empty answer is enough for the region toast.
        app.answersPromise("")
        assertEquals("Region set!", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun rootMockButtonCyclesTheRootCheckThroughFalseTrueAndUnset() {
        val (app, overlay) = startWithOverlay()
        val button = overlay.viewBinding.overlayActionAltButton

        // Each click moves the mock through false, true and unset. false and true are stored under
        // DEBUG_isDeviceRooted, and unset removes the key.
        button.performClick()
        assertEquals("Root mock: false", button.text.toString())
        // With the mock at false, the app answers the web app's isDeviceRooted query from it: the
        // promise with id root resolves to the string false.
        app.sends("isDeviceRooted", promiseId = "root")
        assertEquals("window.SPBridge.resolvePromiseById(\"root\", \"false\")", app.lastScript)

        button.performClick()
        assertEquals("Root mock: true", button.text.toString())
        assertTrue(prefs.getBoolean("DEBUG_isDeviceRooted", false))

        button.performClick()
        assertEquals("Root mock: null", button.text.toString())
        assertFalse(prefs.contains("DEBUG_isDeviceRooted"))
    }

    @Test
    fun reviewCountResetButtonZeroesTheCount() {
        // A non-zero count is stored before start so that the reset is visible. The -1 default
        // below tells a missing key apart from a real 0.
        prefs.edit().putInt("review_count", 3).commit()
        val (_, overlay) = startWithOverlay()

        overlay.viewBinding.overlayToggleButton.performClick()

        assertEquals(0, prefs.getInt("review_count", -1))
    }

    @Test
    fun captureAutofillSwitchStoresThePreference() {
        val (_, overlay) = startWithOverlay()
        // The switch starts unchecked because the key is absent, and one click stores true.
        assertFalse(overlay.viewBinding.captureAutofillSwitch.isChecked)

        overlay.viewBinding.captureAutofillSwitch.performClick()

        assertTrue(prefs.getBoolean("DEBUG_shouldCaptureAutofillData", false))
    }

    @Test
    fun testNotificationButtonPostsOneNow() {
        val (_, overlay) = startWithOverlay()

        overlay.viewBinding.testNotificationButton.performClick()

        // single() also asserts that exactly one notification was posted.
        val posted = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Title", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        // The tap opens MainActivity with redirectUrl /settings, the same extra a local
        // notification's tap carries.
        val opens = shadowOf(posted.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, opens.component!!.className)
        assertEquals("/settings", opens.getStringExtra("redirectUrl"))
    }
}
