/*
 * Exercises the promise commands the web app sends through the bridge client that MainActivity
 * wires into its WebView. Bridge builds and resumes the activity, then calls executePromiseCommand
 * with a command name, promise id and data string. It idles the main looper so posted work runs,
 * then returns the last JavaScript the WebView evaluated. resolved and resolvedValue check that
 * script. Each test then asserts a side effect: stored preferences, encrypted cryptor prefs,
 * keystore aliases, started intents, screen changes or the clipboard. Every test builds its own
 * Bridge and so works on a freshly set-up activity.
 */
package com.elrilio.android

import android.app.Activity
import android.content.ClipDescription
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.view.autofill.AutofillManager
import app.prefs.EncryptedPrefsStore
import com.elrilio.android.sdk.ui.views.PinScreen
import com.goterl.lazysodium.SodiumJava
import helpers.LocaleHelper
import java.io.File
import java.security.KeyStore
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import screens.Screen

/** MainActivity started, with the bridge client it wired; [call] runs a command the way the web app does. */
internal class Bridge(val controller: ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()) {
    /**
     * A getter, not a stored value. After the activity is recreated, as changeLocale does, it
     * returns the new instance, and component and client follow it.
     */
    val activity: MainActivity get() = controller.get()
    val component get() = activity.viewBinding.passwordManagerComponent
    val client get() = component.viewBinding.passwordManager.webInterface

    /** Sends the command and returns the JavaScript the WebView was last given. */
    fun call(command: String, data: String = "{}", id: String = "p1"): String {
        // Idling after the call runs any work posted to the main looper, so the result script has
        // been evaluated before it is read.
        client.executePromiseCommand(command, id, data)
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(client.webView).lastEvaluatedJavascript
    }

    companion object {
        /**
         * The exact script for a promise resolved with no value: resolved("a") gives
         * window.SPBridge.resolvePromiseById("a").
         */
        fun resolved(id: String = "p1") = "window.SPBridge.resolvePromiseById(\"$id\")"

        /** The value a promise was resolved with (the JS string literal decoded), or fails. */
        fun resolvedValue(js: String, id: String = "p1"): String {
            // Only a script resolving this id with one argument matches. Any other shape fails the
            // assert, with the script as the message.
            val prefix = "window.SPBridge.resolvePromiseById(\"$id\", "
            assertTrue(js, js.startsWith(prefix) && js.endsWith(")"))
            // Wraps the remaining argument in brackets and parses it as a one-element JSON array,
            // which decodes the JS string literal. A script ending in , "de") yields de.
            return JSONArray("[" + js.removePrefix(prefix).removeSuffix(")") + "]").getString(0)
        }
    }
}

@RunWith(RobolectricTestRunner::class)
class BridgeCommandsTest {
    /**
     * Runs before each test, because the biometry tests here look up keys through the
     * "AndroidKeyStore" provider.
     */
    @Before
    fun keyStore() = stubs.registerAndroidKeyStore()

    private val ctx: Context get() = RuntimeEnvironment.getApplication()

    /**
     * Reads an entry from the encrypted "cryptor_prefs" store. null means the entry is absent,
     * which the clearing tests assert.
     */
    private fun cryptor(key: String) = EncryptedPrefsStore.readString(ctx, key, "cryptor_prefs")

    @Test
    fun tryToCloseAppWarnsThenFinishesOnASecondCallWithinTwoSeconds() {
        val bridge = Bridge()
        // The first call only resolves and warns with a toast. It does not finish the activity.
        assertEquals(Bridge.resolved(), bridge.call("tryToCloseApp"))
        assertEquals(ctx.getString(R.string.PRESS_BACK_TO_EXIT), ShadowToast.getTextOfLatestToast())
        // Advancing the clock two seconds puts the next call outside the window, so it warns
        // again. The third call follows at once and finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        bridge.call("tryToCloseApp")
        assertFalse(bridge.activity.isFinishing)
        bridge.call("tryToCloseApp")
        assertTrue(bridge.activity.isFinishing)
    }

    @Test
    fun autoCapturingAndAutofillPopupSwitchesAreStored() {
        val bridge = Bridge()
        // Each assert passes a default opposite to the expected value, so a missing key fails the
        // check instead of passing by accident.
        val prefs = ctx.getSharedPreferences("passwordManagerAutofillSettings", Context.MODE_PRIVATE)
        bridge.call("disableAutoCapturing")
        assertFalse(prefs.getBoolean("PREFERENCES_AUTO_CAPTURING", true))
        bridge.call("enableAutoCapturing")
        assertTrue(prefs.getBoolean("PREFERENCES_AUTO_CAPTURING", false))
        bridge.call("enableAutofillPopup")
        assertTrue(prefs.getBoolean("PREFERENCES_LEGACY_POPUP", false))
        assertEquals(Bridge.resolved(), bridge.call("disableAutofillPopup"))
        assertFalse(prefs.getBoolean("PREFERENCES_LEGACY_POPUP", true))
    }

    @Test
    fun enableAutoFillOpensTheSystemAutofillSettingsAndDisableAutoFillResolves() {
        val bridge = Bridge()
        // The AutofillManager shadow reports autofill as supported before the command runs.
        shadowOf(ctx.getSystemService(AutofillManager::class.java)).setAutofillSupported(true)
        assertEquals(Bridge.resolved(), bridge.call("enableAutoFill"))
        val settings = shadowOf(bridge.activity).nextStartedActivity
        assertEquals(Settings.ACTION_REQUEST_SET_AUTOFILL_SERVICE, settings.action)
        // The request is aimed at this app's own package through a package: URI.
        assertEquals("package:com.elrilio.android", settings.dataString)
        // Back from the settings with no service chosen: the enable-autofill screen asks again.
        shadowOf(bridge.activity).receiveResult(settings, Activity.RESULT_CANCELED, null)
        assertEquals(Screen.ENABLE_AUTO_FILL, bridge.component.currentScreen)

        assertEquals(Bridge.resolved(), bridge.call("disableAutoFill"))
    }

    @Test
    fun disableBiometryRemovesTheBiometryBlobAndKey() {
        val bridge = Bridge()
        // The payload and the key are created directly, without the enable flow, so
        // disableBiometry is judged on stored state alone.
        EncryptedPrefsStore.writeString(ctx, "7f8ba60e-45ab-11ee-baa6-00155d42ff8b", "{}", "cryptor_prefs")
        val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        app.biometric.getOrCreateBiometryKey()
        // Confirms the key exists before the command, so its absence afterwards is due to
        // disableBiometry.
        assertTrue(keyStore.containsAlias("BiometryKey"))

        assertEquals(Bridge.resolved(), bridge.call("disableBiometry"))
        assertNull(cryptor("7f8ba60e-45ab-11ee-baa6-00155d42ff8b"))
        assertFalse(keyStore.containsAlias("BiometryKey"))
    }

    @Test
    fun clientLogoutClearsTheCryptorPrefsAndTheAutofillPreviewCache() {
        val bridge = Bridge()
        EncryptedPrefsStore.writeString(ctx, "6840d904-8f10-11ec-b109-00155d7fefa2", "salt", "cryptor_prefs")
        val cache = bridge.component.viewBinding.passwordManager.autofillCache
        // One account preview goes into the cache so that clearing it can be observed. The size
        // check confirms the write landed.
        cache.storage.putValue("auto-fill-cache-account", "a1", """{"id":"a1","title":"t","username":"u","url":"https://a.example"}""")
        assertEquals(1, cache.storage.getAllValues("auto-fill-cache-account").size)

        assertEquals(Bridge.resolved(), bridge.call("clientLogout"))
        assertNull(cryptor("6840d904-8f10-11ec-b109-00155d7fefa2"))
        assertTrue(cache.storage.getAllValues("auto-fill-cache-account").isEmpty())
    }

    @Test
    fun tfaIsRequiredAndLoginFailedShowTheWebView() {
        val bridge = Bridge()
        // Each command is sent from the PIN screen, so the switch to WEB_VIEW shows the command's
        // effect.
        bridge.component.showScreen(Screen.PIN)
        bridge.call("tfaIsRequired")
        assertEquals(Screen.WEB_VIEW, bridge.component.currentScreen)
        bridge.component.showScreen(Screen.PIN)
        bridge.call("loginFailed")
        assertEquals(Screen.WEB_VIEW, bridge.component.currentScreen)
    }

    @Test
    fun invitationSyncedAndUiReadyResolve() {
        val bridge = Bridge()
        // Each call uses its own id. The resolved script must echo that id, here a and then b.
        assertEquals(Bridge.resolved("a"), bridge.call("invitationSynced", "[]", "a"))
        assertEquals(Bridge.resolved("b"), bridge.call("uiReady", "{}", "b"))
    }

    @Test
    fun openNativeScreenAndOpenNativeBrowserStartTheirActivities() {
        val bridge = Bridge()
        // The data here is a bare screen name, not JSON. "security" opens the system security
        // settings.
        bridge.call("openNativeScreen", "security")
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, shadowOf(bridge.activity).nextStartedActivity.action)
        bridge.call("openNativeBrowserWithURL", """{"url":"example.com/help"}""")
        val browser = shadowOf(bridge.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("https://example.com/help", browser.dataString)
    }

    @Test
    fun changeLocaleStoresTheLanguageAndRecreatesTheActivityInIt() {
        val bridge = Bridge()
        val before = bridge.activity
        // The language is persisted and the activity recreated. bridge.activity already reads the
        // new instance here.
        bridge.call("changeLocale", """{"locale":"de"}""")
        assertEquals("de", LocaleHelper.getLanguage(ctx))
        assertNotSame(before, bridge.activity)
        assertEquals("de", bridge.activity.resources.configuration.locales[0].language)
        // getLocale resolves with the stored language, decoded by resolvedValue.
        assertEquals("de", Bridge.resolvedValue(bridge.call("getLocale")))
    }

    @Test
    fun clipboardCopyMarksTheClipSensitiveAndClearsItAfterTheGivenSeconds() {
        val bridge = Bridge()
        val clipboard = ctx.getSystemService(ClipboardManager::class.java)
        // clear is given in seconds: 1 means the text should be gone about a second after copying.
        bridge.call("clipboardCopy", """{"text":"s3cret","clear":1}""")
        val clip = clipboard.primaryClip!!
        assertEquals("s3cret", clip.getItemAt(0).text.toString())
        // The clip is flagged sensitive through EXTRA_IS_SENSITIVE in its description extras.
        assertTrue(clip.description.extras.getBoolean(ClipDescription.EXTRA_IS_SENSITIVE))
        // Real sleeps, not looper idling, so the clearing is timed by the wall clock. At 300 ms
        // the text is still there, and at about 1500 ms the clip text is empty.
        Thread.sleep(300)
        assertEquals("s3cret", clipboard.primaryClip!!.getItemAt(0).text.toString())
        Thread.sleep(1200)
        assertEquals("", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun downloadFileWritesTheDecodedPdfToTheChosenDocument() {
        val bridge = Bridge()
        val pdf = "%PDF-1.4 export".toByteArray()
        // The file travels base64-encoded with NO_WRAP, and the app must decode it before writing.
        val data = android.util.Base64.encodeToString(pdf, android.util.Base64.NO_WRAP)
        bridge.call("downloadFile", """{"data":"$data","fileName":"export.pdf","fileType":"application/pdf"}""")
        val request = shadowOf(bridge.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.action)
        assertEquals("application/pdf", request.type)
        assertEquals("export.pdf", request.getStringExtra(Intent.EXTRA_TITLE))

        val target = File(bridge.activity.cacheDir, "export.pdf")
        // Fakes the document picker returning a file URI in the cache dir. After idling, the file
        // must hold exactly the original bytes.
        shadowOf(bridge.activity).receiveResult(request, Activity.RESULT_OK, Intent().setData(Uri.fromFile(target)))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(pdf.contentEquals(target.readBytes()))
    }

    @Test
    fun storeCryptoKeysStoresTheSalt() {
        val bridge = Bridge()
        // The salt string is stored as given, not base64-decoded.
        assertEquals(Bridge.resolved(), bridge.call("storeCryptoKeys", """{"salt":"c2FsdA=="}"""))
        assertEquals("c2FsdA==", cryptor("6840d904-8f10-11ec-b109-00155d7fefa2"))
    }

    @Test
    fun shareLoginCredentialsStoresSaltUsernameAndPasswordHashThenOpensPinCreation() {
        val bridge = Bridge()
        bridge.call("shareLoginCredentials", """{"username":"ann@example.com","password":"pa55word","salt":"c2FsdDI="}""")
        assertEquals("c2FsdDI=", cryptor("6840d904-8f10-11ec-b109-00155d7fefa2"))
        assertEquals("ann@example.com", cryptor("fb2ef3e0-8f15-11ec-9e4f-00155d7fefa2"))
        // The password is kept as a libsodium pwhash string, base64-encoded.
        // crypto_pwhash_str_verify returns 0 only when pa55word matches that hash.
        val hash = java.util.Base64.getDecoder().decode(cryptor("08556033-7ed5-4af8-88c3-3eb2d32ac375"))
        val password = "pa55word".toByteArray()
        assertEquals(0, SodiumJava().crypto_pwhash_str_verify(hash, password, password.size.toLong()))
        // After the credentials are stored, the PIN screen opens in CREATE mode.
        assertEquals(Screen.PIN, bridge.component.currentScreen)
        assertEquals(PinScreen.ScreenType.CREATE, bridge.component.viewBinding.pinScreen.screenType)
    }

    @Test
    fun enableBiometryReachesEnableFingerprintAndChangePinOpensPinCreation() {
        val bridge = Bridge()
        val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        bridge.call("enableBiometry", """{"masterPassword":"pw"}""")
        // enableFingerprint made the key the biometric prompt's cipher is bound to.
        assertTrue(keyStore.containsAlias("BiometryKey"))
        // Enabling biometry leaves the web view on screen.
        assertEquals(Screen.WEB_VIEW, bridge.component.currentScreen)

        // changePin is called with a PIN already stored. It opens PIN creation and sets
        // pendingWebViewReturn.
        storePin()
        bridge.call("changePin", """{"masterPassword":"pw"}""")
        assertEquals(Screen.PIN, bridge.component.currentScreen)
        assertEquals(PinScreen.ScreenType.CREATE, bridge.component.viewBinding.pinScreen.screenType)
        assertTrue(bridge.component.pendingWebViewReturn)
    }

    @Test
    fun updateAccountsDecodesAndStoresTheAccounts() {
        val bridge = Bridge()
        bridge.call("updateAccounts", """{"accounts":[{"id":"a1","title":"Mail","username":"ann","password":"pw","url":"https://mail.example"}]}""")
        val storage = bridge.component.viewBinding.passwordManager.autofillCache.storage
        var stored: String? = null
        // The write can land after call returns, so the test polls up to 50 times at 20 ms, about
        // one second, before giving up.
        for (i in 0 until 50) {
            stored = storage.getValue("auto-fill-account-cache", "a1")
            if (stored != null) break
            Thread.sleep(20)
        }
        // Decoding with the AutoFillAccountV1 serializer checks the stored format as well as the
        // fields.
        val account = kotlinx.serialization.json.Json.decodeFromString(app.models.AutoFillAccountV1.serializer(), stored!!)
        assertEquals("ann", account.username)
        assertEquals("https://mail.example", account.url)
    }

    @Test
    fun aCommandSentWithoutDataSettlesItsPromise() {
        val bridge = Bridge()
        // Called with only the command and the id, relying on the data parameter's default.
        bridge.client.executePromiseCommand("sendAppReady", "p1")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Bridge.resolved(), shadowOf(bridge.client.webView).lastEvaluatedJavascript)
    }

    @Test
    fun aMailtoLinkOpensTheMailAppAndDoesNothingWithoutOne() {
        val bridge = Bridge()
        assertTrue(bridge.client.shouldOverrideUrlLoading(bridge.client.webView, "mailto:help@example.com"))
        assertEquals("mailto:help@example.com", shadowOf(bridge.activity).nextStartedActivity.dataString)

        // checkActivities(true) makes startActivity fail when no activity resolves the intent. The
        // mailto link must still be reported as handled, with no exception.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        assertTrue(bridge.client.shouldOverrideUrlLoading(bridge.client.webView, "mailto:help@example.com"))
    }

    @Test
    fun anUnknownCommandOrAPayloadThatIsNoJsonRejectsItsPromise() {
        // Each case uses a fresh Bridge, and the reject script must carry that call's id.
        val js = Bridge().call("noSuchCommand", "{}", "x")
        assertTrue(js, js.startsWith("window.SPBridge.rejectPromiseById(\"x\""))
        // removeNotification given the data string "7" must also reject, under id y.
        val notJson = Bridge().call("removeNotification", "7", "y")
        assertTrue(notJson, notJson.startsWith("window.SPBridge.rejectPromiseById(\"y\""))
    }
}
