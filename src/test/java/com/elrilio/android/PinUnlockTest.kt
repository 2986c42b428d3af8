/*
 * Drives MainActivity through the MainScreen helper, with biometrics reported unavailable, across
 * the PIN lifecycle. It covers creating a PIN (rule checks, the repeat step, back and mismatch),
 * unlocking with it, wrong-attempt warnings and the reset on the third, logout, the inactivity
 * lock, changing the PIN, and the PIN screen's hidden settings. Tests that need an existing PIN
 * call storePin before MainScreen is built, so the activity starts in VERIFY mode. Stored results
 * are read back through freshPinModule, a new PinModule, so they come from storage rather than
 * from the running component.
 */
package com.elrilio.android

import android.content.Intent
import android.provider.Settings
import androidx.preference.PreferenceManager
import com.elrilio.android.sdk.PasswordManagerComponentWithPin
import com.elrilio.android.sdk.ui.views.PinScreen.ScreenType
import debugoverlay.PinSettingsDialog
import model.Credentials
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
import screens.Screen

/** The PIN lock on the main screen, driven through MainActivity as it runs on a phone without biometrics. */
@RunWith(RobolectricTestRunner::class)
class PinUnlockTest {
    @Before
    fun keyStore() = stubs.registerAndroidKeyStore()

    @Before
    fun noBiometrics() = biometrics(available = false)

    /**
     * Page loaded and credentials shared with no PIN stored: the state that leads to PIN creation.
     */
    private fun firstLogin() = MainScreen().apply {
        pageLoaded()
        webSharesCredentials()
    }

    /**
     * For tests that stored a PIN first. unlock types 1357, answers the isLoggedIn question with
     * false and then shares the credentials.
     */
    private fun unlocked() = MainScreen().apply {
        pageLoaded()
        unlock()
    }

    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())

    @Test
    fun firstLoginCreatesThePinOnceItIsRepeated() {
        val app = firstLogin()
        assertEquals(Screen.PIN, app.screen)
        assertEquals(ScreenType.CREATE, app.pinScreen.screenType)

        // The first entry only moves the screen to its confirm title; nothing is stored until the
        // repeat matches.
        app.typePin("1357")
        assertEquals(app.text(R.string.PIN_SCREEN_CONFIRM_PIN), app.title)
        app.typePinAndWait("1357")

        assertEquals(USER, app.component.pinModule.getStoredUsername())
        val pinModule = freshPinModule()
        assertTrue(pinModule.isPinValid("1357"))
        assertEquals(Credentials(USER, MASTER), pinModule.pinCredentials())
        // No biometry, and autofill unsupported: straight on to the web app
        assertEquals(Screen.WEB_VIEW, app.screen)
    }

    @Test
    fun aPinBreakingARuleIsRefusedWithItsRuleMarked() {
        val app = firstLogin()
        val unique = app.pinScreen.binding.pinVerificationUnique
        val continuous = app.pinScreen.binding.pinVerificationContinuous

        app.typePin("1234")
        assertEquals(ScreenType.CREATE, app.pinScreen.screenType)
        assertEquals(app.text(R.string.PIN_VALIDATION_DOESNT_MEET_CRITERIA), app.title)
        assertTrue(continuous.text.startsWith("\u2717"))
        assertTrue(unique.text.startsWith("\u2713"))

        app.typePin("1111")
        assertEquals(ScreenType.CREATE, app.pinScreen.screenType)
        assertTrue(unique.text.startsWith("\u2717"))
        assertTrue(continuous.text.startsWith("\u2713"))
    }

    @Test
    fun aDifferentRepeatStartsOver() {
        val app = firstLogin()
        app.typePin("1357")
        // A different repeat returns to the create step, and no username is stored.
        app.typePin("1358")

        assertEquals(ScreenType.CREATE, app.pinScreen.screenType)
        assertEquals(app.text(R.string.PIN_SCREEN_NOT_SAME_PIN), app.title)
        assertNull(app.component.pinModule.getStoredUsername())
    }

    @Test
    fun backOrTheRepeatPinButtonOnTheRepeatStepReturnsToTheFirstStep() {
        val app = firstLogin()
        app.typePin("1357")
        // Back on the confirm step returns to the create step instead of leaving the PIN screen.
        app.pressBack()

        assertEquals(Screen.PIN, app.screen)
        assertEquals(ScreenType.CREATE, app.pinScreen.screenType)
        assertEquals(app.text(R.string.PIN_SCREEN_CREATE_PIN), app.title)

        app.typePin("2468")
        app.pinScreen.binding.repeatPinBtn.performClick()
        assertEquals(ScreenType.CREATE, app.pinScreen.screenType)
        // The repeat-PIN button also drops the first entry held in pendingPin.
        assertNull(app.pinScreen.pendingPin)
    }

    @Test
    fun enableAutofillScreenFollowsPinCreationAndItsButtonsWork() {
        val app = MainScreen()
        // With autofill reported supported and off, the enable-autofill screen follows PIN
        // creation. Without this, the flow goes straight to the web view.
        app.autofillOff()
        app.createPin()
        assertEquals(Screen.ENABLE_AUTO_FILL, app.screen)
        val buttons = app.component.viewBinding.enableAutofillView.binding

        buttons.enableAutoFillButton.performClick()
        val settings = shadowOf(app.activity).nextStartedActivityForResult.intent
        assertEquals(Settings.ACTION_REQUEST_SET_AUTOFILL_SERVICE, settings.action)
        // The settings request names this app's package, so the system can offer it as the
        // autofill service.
        assertEquals("package:com.elrilio.android", settings.dataString)

        buttons.learnMore.performClick()
        val browser = shadowOf(app.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("https://help.example.com/password_manager/3/1033/getting_started_app", browser.dataString)

        buttons.enableAutoFillSkipButton.performClick()
        assertEquals(Screen.WEB_VIEW, app.screen)
    }

    @Test
    fun theRightPinLogsTheWebAppInWithTheStoredCredentials() {
        // The PIN is stored before the activity exists, so the page load leads to the VERIFY
        // screen showing the stored user.
        storePin()
        val app = MainScreen()
        app.pageLoaded()
        assertEquals(Screen.PIN, app.screen)
        assertEquals(ScreenType.VERIFY, app.pinScreen.screenType)
        assertEquals(USER, app.pinScreen.binding.userEmail.text.toString())

        app.typePin("1357")
        // The app evaluates the login script with the stored credentials only after isLoggedIn()
        // answers false.
        app.webAnswers("false") // isLoggedIn(): not yet
        assertEquals(LOGIN_JS, app.lastJs)

        app.webSharesCredentials()
        assertEquals(Screen.WEB_VIEW, app.screen)
    }

    @Test
    fun aWrongPinSaysSoAndTheSecondWarnsOfTheLastAttempt() {
        storePin()
        val app = MainScreen()
        app.pageLoaded()

        // typePinAndWait is needed because the PIN check runs in the background and the title
        // changes only after it.
        app.typePinAndWait("2468")
        assertEquals(app.text(R.string.PIN_SCREEN_INCORRECT_PIN), app.title)
        app.typePinAndWait("2468")
        assertEquals(app.text(R.string.PIN_SCREEN_LAST_ATTEMPT), app.title)
        assertEquals(Screen.PIN, app.screen)
        // Two wrong attempts leave the stored PIN untouched.
        assertTrue(freshPinModule().isPinValid("1357"))
    }

    @Test
    fun theThirdWrongPinResetsTheApp() {
        storePin()
        val app = MainScreen()
        app.pageLoaded()
        // The third wrong PIN clears the stored user and PIN and logs the web app out.
        repeat(3) { app.typePinAndWait("2468") }

        assertNull(app.component.pinModule.getStoredUsername())
        assertFalse(freshPinModule().isPinValid("1357"))
        assertEquals(LOGOUT_JS, app.lastJs)
        assertEquals(Screen.WEB_VIEW, app.screen)
    }

    @Test
    fun theLogoutButtonResetsTheApp() {
        storePin()
        val app = MainScreen()
        app.pageLoaded()
        app.pinScreen.binding.logoutBtn.performClick()

        assertNull(app.component.pinModule.getStoredUsername())
        assertEquals(LOGOUT_JS, app.lastJs)
        assertEquals(Screen.WEB_VIEW, app.screen)
    }

    @Test
    fun comingBackAfterFiveMinutesAwayAsksForThePin() {
        storePin()
        val app = unlocked()

        // A pause and resume right away stays within the timeout: the app only asks isLoggedIn(),
        // and the web view stays.
        app.controller.pause().resume()
        app.webAnswers("true") // isLoggedIn(): still logged in
        assertEquals(Screen.WEB_VIEW, app.screen)

        app.controller.pause()
        // Moves the pause time back by the timeout plus 1_000 ms, so at resume the time away
        // exceeds the timeout by a second and the VERIFY screen is shown.
        app.component.pausedAt -= PasswordManagerComponentWithPin.INACTIVITY_TIMEOUT_MILLIS + 1_000
        app.controller.resume()
        assertEquals(Screen.PIN, app.screen)
        assertEquals(ScreenType.VERIFY, app.pinScreen.screenType)
    }

    @Test
    fun changePinCreatesTheNewPinThenReturnsToTheWebView() {
        storePin()
        val app = unlocked()
        app.autofillOff() // the first login's autofill offer must not follow a PIN change

        // changePin with the master password opens the create step; the stored credentials carry
        // over to the new PIN.
        app.webCommand("changePin", """{"masterPassword":"$MASTER"}""")
        assertEquals(Screen.PIN, app.screen)
        assertEquals(ScreenType.CREATE, app.pinScreen.screenType)
        app.typePin("2580")
        app.typePinAndWait("2580")

        assertEquals(Screen.WEB_VIEW, app.screen)
        val pinModule = freshPinModule()
        assertFalse(pinModule.isPinValid("1357"))
        assertTrue(pinModule.isPinValid("2580"))
        assertEquals(Credentials(USER, MASTER), pinModule.pinCredentials())
    }

    @Test
    fun theBackKeyLeavesAPinChangeForTheWebView() {
        storePin()
        val app = unlocked()
        app.webCommand("changePin", """{"masterPassword":"$MASTER"}""")
        // Back during a PIN change returns to the web view and keeps the old PIN.
        app.pressBack()

        assertEquals(Screen.WEB_VIEW, app.screen)
        assertTrue(freshPinModule().isPinValid("1357"))

        // The change left behind is over: after a logout, the next login's PIN creation stays
        app.webCommand("clientLogout")
        app.webSharesCredentials()
        app.pressBack()
        assertEquals(Screen.PIN, app.screen)
    }

    @Test
    fun thePinSettingsCheckboxTurnsDiagnosticsOn() {
        storePin()
        val app = MainScreen()
        app.pageLoaded()
        app.pinScreen.binding.pinScreenSettingsButton.performClick()
        idle()

        // The dialog is found by its fragment tag; its binding is non-null while it is shown.
        val dialog = app.activity.supportFragmentManager.findFragmentByTag("PinScreenSettings") as PinSettingsDialog
        val checkBox = dialog.binding!!.checkBox
        assertFalse(checkBox.isChecked)
        checkBox.performClick()
        assertTrue(prefs.getBoolean("isDiagnosticsEnabled", false))
    }

    @Test
    fun tenTapsOnTheLogoToggleAutofillCapture() {
        storePin()
        val app = MainScreen()
        app.pageLoaded()
        val logo = app.pinScreen.binding.pinScreenLogo

        // Only the tenth tap toggles the flag and shows the toast, and ten more taps switch it
        // back off.
        repeat(9) { logo.performClick() }
        assertFalse(prefs.getBoolean("DEBUG_shouldCaptureAutofillData", false))
        logo.performClick()
        assertTrue(prefs.getBoolean("DEBUG_shouldCaptureAutofillData", false))
        assertEquals("Saving autofill structure set to: true", ShadowToast.getTextOfLatestToast())
        repeat(10) { logo.performClick() }
        assertFalse(prefs.getBoolean("DEBUG_shouldCaptureAutofillData", false))
    }
}
