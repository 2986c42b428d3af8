/*
 * Drives MainActivity through MainScreen to check the biometric flow from start to finish.
 * Enabling biometry stores the master password encrypted under the keystore alias BiometryKey. A
 * later start prompts and injects the login JavaScript. A no-biometrics error or the
 * disableBiometry command removes both the stored payload and the key. The helpers read the
 * encrypted prefs entry and the key directly, so the assertions check stored state, not just the
 * UI. Enabling runs in one activity that is then destroyed, and a fresh MainScreen stands for the
 * next app start, reading what the first left behind.
 */
package com.elrilio.android

import android.util.Base64
import android.view.View
import android.widget.Button
import androidx.biometric.BiometricPrompt
import androidx.biometric.SystemBiometricPrompt
import app.prefs.EncryptedPrefsStore
import debugoverlay.EnableBiometryDialog
import java.security.Key
import java.security.KeyStore
import java.security.Security
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadows.ShadowToast
import screens.Screen

/**
 * Biometric unlock through MainActivity, on Robolectric's phone, which has biometrics. The system's
 * prompt answers through the callback the app handed it: a success unlocks the app's own cipher
 * (SystemBiometricPrompt), an error comes from Robolectric's ShadowBiometricPrompt.
 */
@RunWith(RobolectricTestRunner::class)
class BiometricUnlockTest {
    /**
     * Runs before each test, because both these helpers and the app look up keys through the
     * provider named "AndroidKeyStore".
     */
    @Before
    fun keyStore() = stubs.registerAndroidKeyStore()

    private val context get() = RuntimeEnvironment.getApplication()

    /**
     * The tests read null here as no biometry payload stored, which the disable and reset tests
     * assert.
     */
    private fun payload(): String? = EncryptedPrefsStore.readString(context, "7f8ba60e-45ab-11ee-baa6-00155d42ff8b", "cryptor_prefs")

    /**
     * load(null) must run before any lookup. getKey returns null once the alias has been deleted,
     * and the disable tests rely on that.
     */
    private fun biometryKey(): Key? = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }.getKey("BiometryKey", null)

    /** What the stored {ct, iv} decrypts to with the BiometryKey. */
    private fun storedMasterPassword(): String {
        // payload()!! throws if biometry was never enabled, so callers must run an enabling flow
        // first.
        val json = JSONObject(payload()!!)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        // GCM with a 128-bit tag. The IV must be the one stored beside the ciphertext, or doFinal
        // fails the authentication check instead of returning text.
        cipher.init(Cipher.DECRYPT_MODE, biometryKey(), GCMParameterSpec(128, Base64.decode(json.getString("iv"), Base64.NO_WRAP)))
        return String(cipher.doFinal(Base64.decode(json.getString("ct"), Base64.NO_WRAP)))
    }

    /** An earlier run: PIN, login, biometry turned on from the web app's settings. */
    private fun enableBiometryFromTheWebApp(): MainScreen {
        storePin()
        val app = MainScreen()
        app.pageLoaded()
        app.unlock()
        app.webCommand("enableBiometry", """{"masterPassword":"$MASTER"}""")
        // Enabling waits on the system prompt. Succeeding it releases the app's cipher so the
        // password can be encrypted, and idle() lets the posted work finish before the payload is
        // read.
        SystemBiometricPrompt.succeed(app.activity)
        idle()
        return app
    }

    /** Biometry was turned on in an earlier run; the app starts again. */
    private fun restartWithBiometry(): MainScreen {
        // Destroying the first activity before building a second imitates a restart, with the
        // prefs entry and the keystore key left behind.
        enableBiometryFromTheWebApp().controller.pause().stop().destroy()
        return MainScreen().apply { pageLoaded() }
    }

    @Test
    fun enableBiometryFromTheWebAppStoresTheMasterPasswordUnderTheBiometryKey() {
        val app = enableBiometryFromTheWebApp()
        assertEquals(MASTER, storedMasterPassword())
        assertEquals(Screen.WEB_VIEW, app.screen)
    }

    @Test
    fun pinCreationOffersBiometryWhenThePhoneHasIt() {
        val app = MainScreen()
        app.createPin()

        val offer = app.activity.supportFragmentManager.findFragmentByTag("FingerprintAuthentication") as EnableBiometryDialog
        offer.requireView().findViewById<Button>(R.id.enable_button).performClick()
        SystemBiometricPrompt.succeed(app.activity)
        idle()

        assertEquals(MASTER, storedMasterPassword())
        assertEquals(Screen.WEB_VIEW, app.screen)
    }

    @Test
    fun aPinThatCannotBeStoredLogsOutWithoutOfferingBiometry() {
        val app = MainScreen()
        app.pageLoaded()
        app.webSharesCredentials()
        app.typePin("1357")
        // Removed between the first and the second PIN entry, so the second entry runs with no
        // keystore provider. removeProvider affects the whole JVM, not just this activity.
        Security.removeProvider("AndroidKeyStore") // the keystore fails
        app.typePinAndWait("1357")

        // A storage failure ends in the logout script with the web view shown, and no biometry
        // offer dialog is added.
        assertEquals(LOGOUT_JS, app.lastJs)
        assertEquals(Screen.WEB_VIEW, app.screen)
        assertNull(app.activity.supportFragmentManager.findFragmentByTag("FingerprintAuthentication"))
    }

    @Test
    fun biometryUnlocksAtPageLoadAndFromThePinScreensButton() {
        val app = restartWithBiometry()
        // After a restart with biometry on, the PIN screen shows with the biometry icon visible.
        assertEquals(Screen.PIN, app.screen)
        assertEquals(View.VISIBLE, app.pinScreen.binding.biometryIconButton.visibility)

        // The prompt starts by itself
        SystemBiometricPrompt.succeed(app.activity)
        idle()
        assertEquals(LOGIN_JS, app.lastJs)

        app.webCommand("uiReady") // other JavaScript in between, so the next login shows
        // Kept to prove that tapping the icon starts a new prompt instead of reusing the one from
        // page load.
        val firstPrompt = ShadowBiometricPrompt.getCurrentPrompt()
        app.pinScreen.binding.biometryIconButton.performClick()
        idle()
        assertNotSame(firstPrompt, ShadowBiometricPrompt.getCurrentPrompt())
        SystemBiometricPrompt.succeed(app.activity)
        idle()
        assertEquals(LOGIN_JS, app.lastJs)
    }

    @Test
    fun biometricsRemovedFromThePhoneTurnBiometryOff() {
        val app = restartWithBiometry()
        // Reports to the current prompt that no biometrics are enrolled. The app must then delete
        // both payload and key, hide the icon and show the reset toast.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.ERROR_NO_BIOMETRICS, "No biometrics enrolled")
        idle()

        assertNull(payload())
        assertNull(biometryKey())
        assertEquals(View.GONE, app.pinScreen.binding.biometryIconButton.visibility)
        assertEquals(app.text(R.string.BIOMETRY_RESET), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun disableBiometryFromTheWebAppClearsKeyAndPayload() {
        // disableBiometry needs no payload data. Both the prefs entry and the keystore alias must
        // be gone afterwards.
        enableBiometryFromTheWebApp().webCommand("disableBiometry")

        assertNull(payload())
        assertNull(biometryKey())
    }
}
