/*
 * Declares the callbacks a native screen implements for the web app's bridge: session and
 * navigation events, autofill and capture toggles, clipboard, files, settings and browser
 * launches, plus queries the bridge waits for. Exactly two members have empty default bodies, so
 * implementers may skip them; every other member must be implemented.
 */
package config

import model.CapturedAccount
import model.Credentials
import model.ExportFile
import model.MobileSettings

/**
 * What the web app's bridge (webbridge.JsBridgeClient) asks of the native screen.
 */
interface BridgeListener {
    fun onBackPressed()
    fun onBiometryReset()
    fun onSessionEnded()
    fun disableAutoCapture()
    fun enableAutoCapture()
    fun disableAutofill()
    fun enableAutofill()
    fun enableLegacyPopup()
    fun disableLegacyPopup()
    fun onCredentialsRejected()
    fun onPinCancelled()
    fun changeLanguage(tag: String)
    fun copyToClipboard(value: String, clearAfterSeconds: Long?)
    fun saveFile(file: ExportFile)
    fun openSecuritySettings(action: String?)
    fun onCredentialsReceived(credentials: Credentials?)
    fun openUrlInBrowser(url: String?)
    fun onPageLoaded(url: String)
    fun closeDiagnosticsScreen()
    fun setDiagnosticsEnabled(enabled: Boolean)
    fun takeCapturedAccount(): CapturedAccount?
    suspend fun scanQrCode(): String?
    fun getInstallUuid(): Any
    /**
     * This and the other suspend members must be called from a coroutine, and the caller waits for
     * the screen to answer.
     */
    suspend fun getMobileSettings(): MobileSettings
    suspend fun authenticateWithSSOWindow(ssoUrl: String, callbackUrl: String): String?
    fun isDeviceRooted(): Boolean
    fun isDeviceSecure2(): Boolean
    fun finishTask()
    fun getLocale(): String

    // The web app reports these; the screen has nothing to do for them.
    fun onInvitationsSynced() {}
    fun onAppReady() {}
}
