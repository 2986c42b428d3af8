package com.elrilio.android

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.Button
import debugoverlay.EnableBiometryDialog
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
import screens.Screen
import java.time.Duration

/**
 * Issue 9, the intents MainActivity handles: deep links (only `/login` and `/register`), the
 * logout and autofill sign-in extras. Links come as the data `<scheme>://<route>`; the route is
 * opened after unlock, like a notification's redirectUrl.
 */
@RunWith(RobolectricTestRunner::class)
class IntentsTest {
    @Before
    fun keyStore() = stubs.registerAndroidKeyStore()

    private fun link(uri: String) = Intent(Intent.ACTION_VIEW, Uri.parse(uri))

    /** The app comes back to the front with [intent] (singleTask: onNewIntent, then onResume). */
    private fun WebAppSide.receives(intent: Intent) {
        controller.pause()
        controller.newIntent(intent)
        controller.resume()
        idle()
    }

    @Test
    fun registerLinkOpensItsRouteOnceUnlocked() {
        val app = WebAppSide.start()
        app.pageLoads()

        app.receives(link("elrilio://register?invitation=abc"))
        while (app.answersPromise("true")) Unit

        assertEquals(app.navigationTo("register?invitation=abc"), app.lastScript)
    }

    @Test
    fun linkToAnyOtherRouteIsIgnored() {
        val app = WebAppSide.start()
        app.pageLoads()

        app.receives(link("elrilio://accounts?id=1"))
        assertNull(app.component.urlFromIntent)
        while (app.answersPromise("true")) Unit

        assertFalse(app.lastScript!!.contains("redirect-mobile"))
    }

    @Test
    fun logoutExtraResetsTheWebApp() {
        val app = WebAppSide.start()
        app.pageLoads()
        app.component.showScreen(Screen.PIN)

        app.controller.pause()
        app.controller.newIntent(Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra("HANDLE_LOGOUT", true))

        assertEquals("window.Services.default.LoginService.logout()", app.lastScript)
        assertEquals(Screen.WEB_VIEW, app.component.currentScreen)
    }

    @Test
    fun capturedAccountStopsNavigatingToItsDetailsScreenAfterTenTries() {
        val app = WebAppSide.start(Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .putExtra("accountUrl", "example.com").putExtra("username", "ann").putExtra("password", "s3cret"))
        app.pageLoads()
        app.sends("shareLoginCredentials", """{"username":"$USER","password":"$MASTER"}""")
        assertTrue(app.answersPromise("true")) // isLoggedIn()

        // The web app stays on the accounts list: the app asks where it is and navigates again.
        var questions = 0
        while (questions < 100 && app.answersPromise("#/accounts")) {
            questions++
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        }
        assertEquals(20, questions)
        assertEquals(app.navigationTo("/account-details"), app.lastScript)
    }

    /** The autofill screen's sign-in: the web app logs in, the PIN is typed twice. */
    private fun autofillSignInCreatesThePin() =
        MainScreen(Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra("AUTO_FILL_LOGIN", true)).apply { createPin() }

    @Test
    fun autofillSignInReturnsToTheCallerAfterTheBiometryOffer() {
        val app = autofillSignInCreatesThePin()
        assertFalse(app.activity.isFinishing)

        val offer = app.activity.supportFragmentManager.findFragmentByTag("FingerprintAuthentication") as EnableBiometryDialog
        offer.requireView().findViewById<Button>(R.id.cancel_button).performClick()
        idle()

        assertTrue(app.activity.isFinishing)
    }

    @Test
    fun autofillSignInReturnsToTheCallerOnAPhoneWithoutBiometrics() {
        biometrics(false)
        val app = autofillSignInCreatesThePin()

        assertTrue(app.activity.isFinishing)
    }
}
