/*
 * Checks the request commands whose promises resolve with a value. The Bridge helper sends each
 * command, and resolvedValue decodes what the WebView was given. Answers come from default shared
 * preferences, the keyguard shadow, the clipboard and the intent the activity received. For SSO, a
 * browser intent is started, and its callback arrives later as a new intent. The two SSO tests
 * show both endings of one pending promise: it resolves when a matching callback intent arrives,
 * and it rejects with "canceled" when the activity resumes without one.
 */
package com.elrilio.android

import android.app.KeyguardManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.preference.PreferenceManager
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The promise requests the web app makes, each dispatched by name in JsBridgeClient.launchCommandJob. */
@RunWith(RobolectricTestRunner::class)
class BridgeRequestsTest {
    @Before
    fun keyStore() = stubs.registerAndroidKeyStore()

    private val ctx: Context get() = RuntimeEnvironment.getApplication()
    /**
     * Default shared preferences hold the diagnostics flag, installUUID and the
     * DEBUG_isDeviceRooted override read below.
     */
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(ctx)

    @Test
    fun appAndDeviceRequestsResolveWithTheirAnswers() {
        val bridge = Bridge()
        assertEquals(Bridge.resolved(), bridge.call("sendAppReady"))

        assertEquals(Bridge.resolved(), bridge.call("setBiometryEnabled", "true"))
        assertTrue(prefs.getBoolean("isDiagnosticsEnabled", false))

        // Resolves with the installUUID value stored in default prefs.
        val uuid = Bridge.resolvedValue(bridge.call("sendStringResult"))
        assertEquals(prefs.getString("installUUID", null), uuid)

        // commit() writes synchronously, so the next call already sees the override.
        prefs.edit().putBoolean("DEBUG_isDeviceRooted", true).commit()
        assertEquals("true", Bridge.resolvedValue(bridge.call("isDeviceRooted")))

        // The keyguard shadow is set to secure, so isDeviceSecure2 must answer true.
        shadowOf(ctx.getSystemService(KeyguardManager::class.java)).setIsDeviceSecure(true)
        assertEquals("true", Bridge.resolvedValue(bridge.call("isDeviceSecure2")))

        assertEquals(Bridge.resolved(), bridge.call("closeDiagnosticsScreen"))
    }

    @Test
    fun finishTaskFinishesTheActivity() {
        val bridge = Bridge()
        assertEquals(Bridge.resolved(), bridge.call("finishTask"))
        assertTrue(bridge.activity.isFinishing)
    }

    @Test
    fun sendCredentialsHandsOverTheCapturedAccountOnce() {
        val bridge = Bridge()
        // newIntent delivers the account as extras to the running activity.
        bridge.controller.newIntent(
            Intent().putExtra("accountUrl", "https://mail.example").putExtra("username", "ann").putExtra("password", "pw"),
        )
        val account = JSONObject(Bridge.resolvedValue(bridge.call("sendCredentials")))
        assertEquals("ann", account.getString("username"))
        assertEquals("pw", account.getString("password"))
        assertEquals("https://mail.example", account.getString("url"))
        // A second call resolves with no value, so the account is handed over only once.
        assertEquals(Bridge.resolved("again"), bridge.call("sendCredentials", "{}", "again"))
    }

    @Test
    fun sendBiometryStateResolvesWithTheSettings() {
        val bridge = Bridge()
        // Turning the popup on first makes isAutofillPopupEnabled true in the state.
        bridge.call("enableAutofillPopup")
        val state = JSONObject(Bridge.resolvedValue(bridge.call("sendBiometryState")))
        // Comparing as sets ignores order but fails on any missing or extra key. There are ten
        // keys.
        assertEquals(
            setOf(
                "biometryStatus", "hasBiometryBeenEnabledByUser", "isAutoFillEnabled", "isAutoFillSupported",
                "isAutoCapturingEnabled", "isAutofillPopupEnabled", "isKeyboardStyleAutoFillSupported",
                "isDeviceSecure", "isScreenshotEnabled", "isDiagnosticsEnabled",
            ),
            state.keys().asSequence().toSet(),
        )
        assertTrue(state.getBoolean("isAutofillPopupEnabled"))
    }

    @Test
    fun fillTfaCodeFromClipboardAnswersASixDigitCodeOrNull() {
        val bridge = Bridge()
        val clipboard = ctx.getSystemService(ClipboardManager::class.java)
        // Spaces inside the code are dropped, so "123 456" answers 123456. Text with no code, such
        // as hello, answers JSON null.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "123 456"))
        assertEquals("123456", JSONObject(Bridge.resolvedValue(bridge.call("fillTfaCodeFromClipboard"))).getString("tfaCode"))
        clipboard.setPrimaryClip(ClipData.newPlainText("", "hello"))
        assertTrue(JSONObject(Bridge.resolvedValue(bridge.call("fillTfaCodeFromClipboard"))).isNull("tfaCode"))
    }

    private val ssoRequest =
        """{"url":"https://sso.example/login?redirect_url=https://portal.example/personal","redirectUrlPrefix":"https://portal.example/personal"}"""

    @Test
    fun handleSSOWindowResolvesWithTheUrlTheCallbackIntentBrings() {
        val bridge = Bridge()
        bridge.call("handleSSOWindow", ssoRequest)
        // The SSO window opens through ACTION_VIEW with the redirect_url rewritten as asserted
        // below.
        val window = shadowOf(bridge.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, window.action)
        assertEquals("https://sso.example/login?redirect_url=://portal.example/personal", window.dataString)

        // The code keeps the prefix less "https" and matches the callback's data against it.
        bridge.controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("://portal.example/personal?code=42")))
        shadowOf(Looper.getMainLooper()).idle()
        // The resolved value is a JSON object whose url is the callback's full data, query
        // included.
        val result = JSONObject(Bridge.resolvedValue(shadowOf(bridge.client.webView).lastEvaluatedJavascript))
        assertEquals("://portal.example/personal?code=42", result.getString("url"))
    }

    @Test
    fun handleSSOWindowRejectsWhenTheWindowIsClosedWithoutACallback() {
        val bridge = Bridge()
        bridge.call("handleSSOWindow", ssoRequest)
        // Pausing and resuming with no callback intent in between counts as the window closed, and
        // the pending promise rejects.
        bridge.controller.pause().resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(
            "window.SPBridge.rejectPromiseById(\"p1\", \"canceled\")",
            shadowOf(bridge.client.webView).lastEvaluatedJavascript,
        )
    }
}
