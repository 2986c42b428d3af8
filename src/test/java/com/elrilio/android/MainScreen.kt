package com.elrilio.android

import android.content.Intent
import android.hardware.biometrics.BiometricManager
import android.os.Looper
import android.view.KeyEvent
import android.view.autofill.AutofillManager
import android.widget.Button
import androidx.core.view.children
import app.main.AppInfoProvider
import model.Credentials
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import pin.PinModule

internal const val USER = "ann@example.com"
internal const val MASTER = "correct horse"
internal const val PAGE = "https://appassets.androidplatform.net/assets/webapp/index.html#/login"

/** What the app asks of the web app to log in with the stored credentials, and to log out. */
internal const val LOGIN_JS = "window.Services.default.LoginService.login(\"$USER\", \"$MASTER\")"
internal const val LOGOUT_JS = "window.Services.default.LoginService.logout()"

/** Idles the main looper until the condition holds; the PIN work runs on a background thread. */
internal fun awaitUntil(what: String, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 30_000
    while (!condition()) {
        if (System.currentTimeMillis() > deadline) fail("Timed out waiting for $what")
        Thread.sleep(10)
        idle()
    }
}

/** Robolectric's phone has biometrics unless told otherwise. */
internal fun biometrics(available: Boolean) {
    val manager = RuntimeEnvironment.getApplication().getSystemService(BiometricManager::class.java)
    Shadow.extract<ShadowBiometricManager>(manager).setCanAuthenticate(available)
}

/** A PinModule as a new process would make it. */
internal fun freshPinModule(): PinModule {
    val context = RuntimeEnvironment.getApplication()
    return PinModule(context, AppInfoProvider(context))
}

/** A PIN created before the app starts, as an earlier run would have left it. */
internal fun storePin(pin: String = "1357") {
    check(freshPinModule().pinStore.createPin(pin, Credentials(USER, MASTER)))
}

/**
 * MainActivity running in Robolectric. Plays the user's part (keypad, buttons, back key) and the
 * web app's (page load, bridge commands, answers to the app's JavaScript promises).
 */
internal class MainScreen(intent: Intent? = null) {
    val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    val activity: MainActivity get() = controller.get()
    val component get() = activity.viewBinding.passwordManagerComponent
    val web get() = component.viewBinding.passwordManager
    val pinScreen get() = component.viewBinding.pinScreen
    val screen get() = component.currentScreen
    val title get() = pinScreen.binding.screenTitlePin.text.toString()
    val lastJs: String? get() = shadowOf(web.webView).lastEvaluatedJavascript
    private var promises = 0
    private val answered = HashSet<String>()

    fun text(id: Int): String = activity.getString(id)

    fun pageLoaded() {
        web.webInterface.onPageFinished(web.webView, PAGE)
        idle()
    }

    fun webCommand(command: String, data: String = "{}") {
        web.webInterface.executePromiseCommand(command, "p${++promises}", data)
        idle()
    }

    /** The web app's login succeeded (or a user logged in): it shares the credentials. */
    fun webSharesCredentials() = webCommand("shareLoginCredentials", """{"username":"$USER","password":"$MASTER"}""")

    /** The web app answers every promise the app is waiting on (such as isLoggedIn()). */
    fun webAnswers(value: String) {
        val bridge = web.webInterface.jsEvaluator
        fun unanswered() = bridge.pendingPromises.map { it.first }.filter { it !in answered }
        awaitUntil("a question to the web app") { unanswered().isNotEmpty() }
        unanswered().forEach {
            answered += it
            bridge.resolveNativePromise(it, value)
        }
        idle()
    }

    fun typePin(pin: String) {
        val keypad = pinScreen.binding.keyboardScaler.keyboard
        pin.forEach { digit -> keypad.children.first { (it as Button).text == digit.toString() }.performClick() }
        idle()
    }

    /** Types a PIN the app checks or stores in the background and waits for its answer. */
    fun typePinAndWait(pin: String) {
        typePin(pin)
        awaitUntil("the PIN to be handled") { component.progressDialog == null }
        idle()
    }

    /** The page loads, the web app logs in and the user creates a PIN, typed twice. */
    fun createPin(pin: String = "1357") {
        pageLoaded()
        webSharesCredentials()
        typePin(pin)
        typePinAndWait(pin)
    }

    /** Unlocks with the stored PIN; the web app, not yet logged in, logs in and says so. */
    fun unlock(pin: String = "1357") {
        typePin(pin)
        webAnswers("false")
        webSharesCredentials()
    }

    fun pressBack() {
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        idle()
    }

    /** Autofill is supported and not yet turned on, as on a new phone. */
    fun autofillOff() = shadowOf(component.context.getSystemService(AutofillManager::class.java)).setAutofillSupported(true)
}
