/*
 * Drives the web app inside its WebView from native code. Most calls build a JavaScript expression
 * on window.Services.default and run it with evaluateJavascript without reading any result. The
 * suspend queries go through webInterface's jsEvaluator and return the evaluated value. The
 * lateinit members must be set before any of these functions runs. The listener fields are
 * nullable callbacks that start out null.
 */
package com.elrilio.android.sdk

import android.content.Context
import android.util.AttributeSet
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.FrameLayout
import app.autofill.AutofillCache
import app.main.AppInfoProvider
import app.models.AutoFillAccountV1
import model.Credentials
import org.json.JSONObject
import webbridge.JsBridgeClient

/**
 * The web component: a FrameLayout holding the WebView that runs the web app. MainActivity sets
 * it up; the native side calls the web app through the functions below.
 */
class PasswordManagerComponent(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    /**
     * Reading any of these before it is set throws UninitializedPropertyAccessException, so setup
     * must assign them before the first call.
     */
    lateinit var options: AppInfoProvider
    lateinit var webView: WebView
    lateinit var webInterface: JsBridgeClient
    lateinit var autofillCache: AutofillCache

    var enableScreenshotListener: ((Boolean) -> Unit)? = null
    var enableBiometryListener: ((String) -> Unit)? = null
    var logoutListener: (() -> Unit)? = null
    var changePinListener: ((String) -> Unit)? = null
    var updateAccountsListener: ((List<AutoFillAccountV1>) -> Unit)? = null

    /**
     * Prefixes a call with the LoginService path. For example, "logout()" becomes
     * window.Services.default.LoginService.logout().
     */
    private fun loginService(call: String) = "window.Services.default.LoginService.$call"

    fun notifyResume() {
        webView.evaluateJavascript("window.Services.default.MobileService.notifyResume()", null)
    }

    fun navigateTo(route: String) {
        webInterface.navigateToRoute(route)
    }

    fun unlockApp(credentials: Credentials) {
        // JSONObject.quote wraps each value in double quotes and escapes it, so a quote or
        // backslash in the username or password stays inside the JavaScript string literal.
        webView.evaluateJavascript(
            loginService("login(${JSONObject.quote(credentials.username)}, ${JSONObject.quote(credentials.password)})"),
            null,
        )
    }

    fun logout() {
        webView.evaluateJavascript(loginService("logout()"), null)
    }

    suspend fun isUnlocked(): Boolean = webInterface.isUserLoggedIn()

    suspend fun isLoginTokenAvailable(): Boolean =
        webInterface.jsEvaluator.createContinuation(loginService("isLoginTokenAvailable()"), true).toBoolean()

    suspend fun getCurrentScreen(): String =
        webInterface.jsEvaluator.createContinuation("window.location.hash", true)

    suspend fun loginWithPairingId(pairingId: String) {
        webInterface.jsEvaluator.createContinuation(loginService("loginWithPairingId(${JSONObject.quote(pairingId)})"), true)
    }

    fun startSsoLogin(script: String, callback: ValueCallback<String>?) {
        // The script runs exactly as given, and its result goes to callback when one is passed.
        webView.evaluateJavascript(script, callback)
    }
}
