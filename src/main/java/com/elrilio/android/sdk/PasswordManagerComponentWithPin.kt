/*
 * Hosts the password manager web view, a PIN screen and an enable-autofill screen, and keeps
 * exactly one visible through showScreen while it answers the BridgeListener callbacks. The host
 * must assign mainActivity, options, listener, pinModule, viewBinding and progressDialogBuilder,
 * then call one setActivityResultHandler overload, before any callback runs, because these are
 * lateinit. A page load starts PIN unlock, which can go straight on to biometric unlock. Received
 * credentials start PIN creation when no username is stored. Enabling biometry encrypts a key with
 * an authenticated cipher and stores the ciphertext and IV in encrypted preferences under one
 * entry, which startPinUnlock, getMobileSettings and clearBiometryKey read or remove. Autofill and
 * capture flags are written to a shared preferences file that getMobileSettings reads back.
 */
package com.elrilio.android.sdk

import android.app.KeyguardManager
import android.content.ClipData
import android.content.ClipDescription
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.PersistableBundle
import android.util.AttributeSet
import android.util.Base64
import android.view.View
import android.view.autofill.AutofillManager
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.preference.PreferenceManager
import app.biometric.BiometricAuth
import app.biometric.BiometricCallback
import com.elrilio.android.R
import com.google.android.material.snackbar.Snackbar
import com.elrilio.android.sdk.ui.views.PinScreen
import config.BridgeListener
import app.main.AppInfoProvider
import app.ui.binding.EnableAutoFillBinding
import debugoverlay.EnableBiometryDialog
import helpers.ActivityResultHandlers
import helpers.ChromeHandler
import helpers.LocaleHelper
import helpers.WebChromeClientImpl
import model.CapturedAccount
import model.Credentials
import model.ExportFile
import model.MobileSettings
import pin.PinModule
import pin.handleOpenUrl
import progress.ProgressDialog
import screens.Screen
import security.BiometryResetHandler
import app.prefs.EncryptedPrefsStore
import java.nio.charset.Charset
import java.security.KeyStore
import java.security.UnrecoverableKeyException
import java.util.Timer
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlin.coroutines.Continuation
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Each override below is a BridgeListener callback; most that change a stored setting then call
 * notifyResume on the password manager view.
 */
class PasswordManagerComponentWithPin(context: Context, attrs: AttributeSet?) :
    FrameLayout(context, attrs, 0),
    BridgeListener {
    /**
     * Used to finish, recreate and start activities and as the host passed to BiometricAuth;
     * reading it before assignment throws UninitializedPropertyAccessException.
     */
    lateinit var mainActivity: FragmentActivity
    lateinit var options: AppInfoProvider
    /**
     * Assigned only by the setActivityResultHandler overloads; requestNotificationPermission,
     * saveFile and enableAutofill read it.
     */
    lateinit var activityResultHandlers: ActivityResultHandlers
    /**
     * Non-null only while a progress dialog is shown; showProgressDialog creates at most one and
     * dismissProgressDialog nulls it, so a repeated dismiss is a no-op.
     */
    var progressDialog: ProgressDialog? = null
    lateinit var pinModule: PinModule
    /**
     * Nulled by dismissPinDialog after dismissal, so calling that more than once, as
     * enableFingerprint does, is a no-op.
     */
    var pinDialog: EnableBiometryDialog? = null

    var pausedAt: Long = 0L

    // Set when the web app rejected the credentials; the PIN unlock is skipped while set
    var webAppNotReady: Boolean = false

    /**
     * True for two seconds after a first back press; a second press inside that window finishes
     * the activity.
     */
    var exitPending = false

    /**
     * When true, onBiometryDone clears it and reloads the web app instead of running the
     * notification and autofill routing.
     */
    var pendingWebViewReturn = false

    /**
     * Becomes true in onPageLoaded and is not reset anywhere in this class.
     */
    var urlLoaded = false

    /**
     * Set immediately before mainActivity.recreate() in changeLanguage.
     */
    var recreating = false

    /**
     * Mirrors the last value passed to showScreen.
     */
    var currentScreen = Screen.NONE

    /**
     * Host-side hooks consulted for root detection, autofill monitoring, screenshots, QR scanning
     * and session end.
     */
    lateinit var listener: Listener

    /**
     * When set, onBiometryDone clears it and finishes the activity after the notification and
     * autofill routing.
     */
    var loginFromAutoFill = false
    var urlFromIntent: String? = null
    var usernameFromIntent: String? = null

    /**
     * Handed out once by takeCapturedAccount, which clears it.
     */
    var capturedAccount: CapturedAccount? = null
    var fromCaptureFlow = false

    /**
     * The two suspend members are awaited from getMobileSettings and scanQrCode, so they may
     * suspend without blocking the caller's thread.
     */
    interface Listener {
        fun isDeviceRooted(): Boolean
        suspend fun isAutofillMonitoringEnabled(): Boolean
        fun onSessionEnded()
        fun onPinDismissed()
        fun isScreenshotEnabled(): Boolean
        suspend fun readQrCode(): String?
    }

    var enableScreenshotListener: ((Boolean) -> Unit)? = null

    // Continuation of the pending SSO sign-in
    var ssoContinuation: Continuation<String?>? = null
    var ssoRedirectUrl: String? = null

    /**
     * MainScope combines a SupervisorJob with the main dispatcher, so unlockApp, startPinUnlock
     * and handleOpenUrl run on the UI thread, and one failing child does not cancel the others.
     */
    val coroutineScope = MainScope()

    /**
     * Gives access to pinScreen, enableAutofillView and passwordManager, the three children that
     * showScreen toggles.
     */
    lateinit var viewBinding: EnableAutoFillBinding
    /**
     * Reused by showProgressDialog each time a new dialog is needed.
     */
    lateinit var progressDialogBuilder: ProgressDialog.Builder

    /**
     * Uses commit, which writes synchronously, so a following getMobileSettings call, which reads
     * this key with default false, sees the new value.
     */
    override fun setDiagnosticsEnabled(enabled: Boolean) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().run {
            putBoolean("isDiagnosticsEnabled", enabled)
            commit()
        }
    }

    /**
     * Builds the handlers around an activity and routes their two callbacks back into screen
     * switching; calling it again replaces both the handlers and the web view's chrome client.
     */
    fun setActivityResultHandler(activity: FragmentActivity) {
        activityResultHandlers =
            ActivityResultHandlers(
                activity,
                options.errorReporter,
            )
        activityResultHandlers.onShowWebView = { showScreen(Screen.WEB_VIEW) }
        activityResultHandlers.onCheckAutofill = { routeToAutofillOrWebView() }
        val chromeHandler = ChromeHandler(activity)
        viewBinding.passwordManager.webView.webChromeClient = WebChromeClientImpl(chromeHandler)
    }

    /**
     * Same wiring as the activity overload, with the fragment as the host for both
     * ActivityResultHandlers and ChromeHandler.
     */
    fun setActivityResultHandler(fragment: Fragment) {
        activityResultHandlers =
            ActivityResultHandlers(
                fragment,
                options.errorReporter,
            )
        activityResultHandlers.onShowWebView = { showScreen(Screen.WEB_VIEW) }
        activityResultHandlers.onCheckAutofill = { routeToAutofillOrWebView() }
        val chromeHandler = ChromeHandler(fragment)
        viewBinding.passwordManager.webView.webChromeClient = WebChromeClientImpl(chromeHandler)
    }

    /**
     * Writes false to the flag that getMobileSettings reads with default true, so auto-capture
     * stays on until this runs.
     */
    override fun disableAutoCapture() {
        context
            .getSharedPreferences("passwordManagerAutofillSettings", Context.MODE_MULTI_PROCESS)
            .edit()
            .putBoolean("PREFERENCES_AUTO_CAPTURING", false)
            .commit()
        viewBinding.passwordManager.notifyResume()
    }

    /**
     * Encrypts encryptionKey with the cipher from a successful biometric authentication and stores
     * it. When dismiss is true, success goes straight back to the web view; otherwise it continues
     * through onBiometryDone.
     */
    fun enableFingerprint(
        encryptionKey: String,
        dismiss: Boolean,
    ) {
        try {
            BiometricAuth.enableBiometry(
                mainActivity,
                object : BiometricCallback {
                    override fun onSuccess(result: BiometricPrompt.AuthenticationResult) {
                        // Without a crypto object there is no cipher to encrypt with, so success
                        // returns without storing anything.
                        val authenticatedCipher = result.cryptoObject?.cipher ?: return

                        // Store the encrypted value together with its IV
                        val encrypted =
                            authenticatedCipher.doFinal(encryptionKey.toByteArray(Charset.forName("UTF-8")))
                        // The IV is read from the cipher after doFinal and kept beside the
                        // ciphertext, because decryption needs the same IV; both are Base64
                        // without line wrapping inside one JSON object with keys ct and iv.
                        val iv = authenticatedCipher.iv
                        val cipherText = Base64.encodeToString(encrypted, Base64.NO_WRAP)
                        val encodedIv = Base64.encodeToString(iv, Base64.NO_WRAP)
                        val json = JSONObject()
                        json.putOpt("ct", cipherText)
                        json.putOpt("iv", encodedIv)
                        // This is the same entry and file name that startPinUnlock,
                        // getMobileSettings and clearBiometryKey use; its presence is what those
                        // methods treat as biometry being enabled.
                        EncryptedPrefsStore.writeString(
                            context,
                            "7f8ba60e-45ab-11ee-baa6-00155d42ff8b",
                            json.toString(),
                            "cryptor_prefs",
                        )

                        if (dismiss) {
                            viewBinding.passwordManager.notifyResume()
                            dismissPinDialog()
                            dismissProgressDialog()

                            showScreen(Screen.WEB_VIEW)
                        } else {
                            onBiometryDone()
                            dismissPinDialog()
                        }
                    }

                    override fun onError(
                        errorCode: Int,
                        err: CharSequence,
                    ) {
                        // Cancel and the negative button leave state unchanged; any other code is
                        // shown as a toast, reported, and then ends the flow through
                        // onBiometryDone.
                        when (errorCode) {
                            BiometricPrompt.ERROR_NEGATIVE_BUTTON -> { /* Ignore! / */ }

                            BiometricPrompt.ERROR_USER_CANCELED -> { /* Ignore! / */ }

                            else -> {
                                Toast
                                    .makeText(
                                        context,
                                        err,
                                        Toast.LENGTH_LONG,
                                    ).show()
                                options.errorReporter.captureMessage("Biometry error: $err")

                                if (dismiss) {
                                    viewBinding.passwordManager.notifyResume()
                                    dismissPinDialog()
                                    dismissProgressDialog()

                                    showScreen(Screen.WEB_VIEW)
                                }

                                onBiometryDone()
                            }
                        }
                    }
                },
            )
        } catch (e: UnrecoverableKeyException) {
            // An unrecoverable key makes the stored biometric setup unusable, so the key and
            // payload are cleared before the context is handed to BiometryResetHandler.
            clearBiometryKey()
            BiometryResetHandler.handle(context)
        } catch (e: Exception) {
            options.errorReporter.report(e)
            Toast
                .makeText(
                    context,
                    R.string.UNABLE_TO_ENABLE_FINGERPRINT,
                    Toast.LENGTH_LONG,
                ).show()
        } finally {
            // Runs as soon as enableBiometry returns or throws, independent of when the callback
            // methods above are invoked.
            dismissPinDialog()
            dismissProgressDialog()
            showScreen(Screen.WEB_VIEW)
        }
    }

    /**
     * Does nothing when no payload is stored. Otherwise it authenticates, decrypts the stored
     * ciphertext with the authenticated cipher, and unlocks the web app with the stored username
     * and the decrypted text as the password.
     */
    fun unlockWithBiometry() {
        val encryptedData = BiometricAuth.loadPayload(context, "cryptor_prefs")
        if (encryptedData != null) {
            val callback =
                object : BiometricCallback {
                    override fun onSuccess(result: BiometricPrompt.AuthenticationResult) {
                        val authenticatedCipher = result.cryptoObject?.cipher ?: return
                        // startPinUnlock only reaches this path after finding a stored username;
                        // if it is null by callback time, the !! below throws
                        // NullPointerException.
                        val username = pinModule.getStoredUsername()
                        val decrypted =
                            authenticatedCipher.doFinal(encryptedData.ciphertext)
                        val password =
                            String(
                                decrypted,
                                Charset.forName("UTF-8"),
                            )
                        val credentials =
                            Credentials(
                                username!!,
                                password,
                            )
                        // The unlock is launched in coroutineScope, so it runs on the main thread
                        // after the biometric callback returns.
                        coroutineScope
                            .launch { viewBinding.passwordManager.unlockApp(credentials) }
                    }

                    override fun onError(
                        errorCode: Int,
                        err: CharSequence,
                    ) {
                        when (errorCode) {
                            BiometricPrompt.ERROR_USER_CANCELED -> {
                                /* Ignore! */
                            }

                            // With no enrolled biometrics, the stored key and payload are removed
                            // and the PIN screen stops offering the biometric option.
                            BiometricPrompt.ERROR_NO_BIOMETRICS -> {
                                clearBiometryKey()
                                viewBinding.pinScreen.setBiometryEnabled(false)
                                BiometryResetHandler.handle(context)
                            }

                            BiometricPrompt.ERROR_NEGATIVE_BUTTON -> {
                                /* Ignore! / */
                            }

                            else -> {
                                // Any other code is only reported; the PIN screen stays up for
                                // manual entry.
                                options
                                    .errorReporter
                                    .captureMessage(
                                        "Biometry exception code: $errorCode - $err",
                                    )
                            }
                        }
                    }
                }
            // Same recovery as in enableFingerprint: an unrecoverable key clears stored biometry,
            // and any other failure is reported.
            try {
                BiometricAuth.authenticate(mainActivity, encryptedData, callback)
            } catch (e: UnrecoverableKeyException) {
                clearBiometryKey()
                BiometryResetHandler.handle(context)
            } catch (e: Exception) {
                options.errorReporter.report(e)
            }
        }
    }

    fun dismissPinDialog() {
        pinDialog?.let {
            it.dismiss()
            pinDialog = null
        }
    }

    fun dismissProgressDialog() {
        progressDialog?.let {
            it.dismiss()
            progressDialog = null
        }
    }

    /**
     * Shows the web view first, then calls notifyResume on it.
     */
    fun reloadWebApp() {
        showScreen(Screen.WEB_VIEW)

        viewBinding.passwordManager.notifyResume()
    }

    /**
     * Acts only while the PIN screen is not already visible, so repeated page loads do not restart
     * verification. With no stored username, or while webAppNotReady is set, it falls back to the
     * web view; otherwise it shows the PIN verify screen.
     */
    fun startPinUnlock() {
        if (viewBinding.pinScreen.visibility != View.VISIBLE) {
            val username = pinModule.getStoredUsername()
            if (username == null || webAppNotReady) {
                showScreen(Screen.WEB_VIEW)
                dismissProgressDialog()
            } else {
                showScreen(Screen.PIN)

                // showFingerprintOption: encrypted config exists (biometry was enabled before)
                val showFingerprintOption =
                    EncryptedPrefsStore.readString(context, "7f8ba60e-45ab-11ee-baa6-00155d42ff8b", "cryptor_prefs") != null
                // Only BIOMETRIC_STRONG counts, so a device that has only weaker biometrics is
                // treated as unavailable.
                val enableFingerprint =
                    BiometricManager.from(context).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG) ==
                        BiometricManager.BIOMETRIC_SUCCESS
                val encryptedData =
                    EncryptedPrefsStore.readString(context, "7f8ba60e-45ab-11ee-baa6-00155d42ff8b", "cryptor_prefs")
                // Example: strong biometry usable and a payload stored gives true; a payload
                // stored with nothing enrolled gives false, and the cleanup below runs.
                val fingerprintAvailable =
                    enableFingerprint &&
                        encryptedData != null

                viewBinding.pinScreen.show(
                    PinScreen.ScreenType.VERIFY,
                    Credentials(username, ""),
                    fingerprintAvailable,
                )

                // Biometry is no longer available but its data is still stored; clean up.
                if (!enableFingerprint && encryptedData != null) {
                    clearBiometryKey()
                    BiometryResetHandler.handle(context)
                }
                // Starts biometric unlock immediately whenever a payload was stored on entry,
                // before any PIN key is pressed.
                if (showFingerprintOption) {
                    unlockWithBiometry()
                }

                dismissProgressDialog()
            }
        }
    }

    /** Routes to autofill configuration or web view based on whether autofill is already set up. */
    fun routeToAutofillOrWebView() {
        val isAutofillSupported =
            context
                .getSystemService(
                    AutofillManager::class.java,
                ).isAutofillSupported
        // hasEnabledAutofillServices reports whether this app's own autofill service is enabled;
        // any exception is counted as not enabled.
        val autofillEnabled =
            try {
                context.getSystemService(AutofillManager::class.java).hasEnabledAutofillServices()
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        // Example: autofill supported but this app's service not enabled shows the setup screen;
        // an unsupported device, or one where the service is already enabled, shows the web view.
        if (isAutofillSupported && !autofillEnabled) {
            showScreen(Screen.ENABLE_AUTO_FILL)
        } else {
            showScreen(Screen.WEB_VIEW)
        }
    }

    /**
     * Notification permissions are only required on Android 13 devices and above.
     */
    fun requestNotificationPermission() {
        // On API 33 and above it routes at once if notifications are already enabled. It then
        // launches the runtime permission request only if the permission is not yet granted and no
        // rationale is due.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val isNotificationAlreadyGranted =
                NotificationManagerCompat
                    .from(context)
                    .areNotificationsEnabled()

            // If notifications are enabled, continue to the autofill settings or the web app
            if (isNotificationAlreadyGranted) {
                routeToAutofillOrWebView()
            }

            // The permission check and rationale query use the activity held by the handlers, not
            // mainActivity.
            val handlers = activityResultHandlers
            if (ContextCompat.checkSelfPermission(handlers.activity, "android.permission.POST_NOTIFICATIONS") !=
                PackageManager.PERMISSION_GRANTED
            ) {
                // When the system says a rationale should be shown, no request is launched here.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(
                        handlers.activity,
                        "android.permission.POST_NOTIFICATIONS",
                    )
                ) {
                    handlers.notificationPermissionLauncher.launch("android.permission.POST_NOTIFICATIONS")
                }
            }
        } else {
            // Check if the autofill is supported and configured or not
            // If not available we open the auto fill Settings
            // else we go directly to the Web app
            routeToAutofillOrWebView()
        }
    }

    /**
     * Removes the stored payload and the AndroidKeyStore entry named BiometryKey. Any failure is
     * reported instead of thrown, so callers always continue.
     */
    fun clearBiometryKey() {
        try {
            // Clear encrypted config value
            EncryptedPrefsStore
                .create(context, "cryptor_prefs")
                .edit()
                .run {
                    remove("7f8ba60e-45ab-11ee-baa6-00155d42ff8b")
                    commit()
                }

            // AndroidKeyStore must be loaded, with a null parameter, before entries can be read or
            // deleted.
            val keyStore = KeyStore.getInstance("AndroidKeyStore")
            keyStore.load(null)
            // The entry may be unreadable; it is deleted in any case.
            try {
                keyStore.getKey("BiometryKey", null)
            } catch (e: UnrecoverableKeyException) {
                // Remove Key
                keyStore.deleteEntry("BiometryKey")
            } finally {
                keyStore.deleteEntry("BiometryKey")
            }
        } catch (e: Exception) {
            options.errorReporter.report(e)
        }
    }

    /**
     * Clears the PIN module and PIN screen before logging the web app out, so startPinUnlock finds
     * no stored username afterwards and shows the web view.
     */
    fun resetWebApp() {
        showProgressDialog()
        pinModule.clear()
        viewBinding.pinScreen.resetPin()
        viewBinding.passwordManager.logout()
        viewBinding.pinScreen.clearKeyboardInput()
        showScreen(Screen.WEB_VIEW)

        dismissProgressDialog()
    }

    /**
     * Shows the appropriate screen. Hides other views.
     *
     * @param screen Screen enum value.
     */
    fun showScreen(screen: Screen) {
        // Each value leaves exactly one of the three children visible, except NONE, which hides
        // all of them; for example, PIN shows pinScreen and hides enableAutofillView and
        // passwordManager.
        currentScreen = screen
        when (screen) {
            Screen.NONE -> {
                viewBinding.pinScreen.visibility = View.GONE
                viewBinding.enableAutofillView.visibility = View.GONE
                viewBinding.passwordManager.visibility = View.GONE
            }

            Screen.WEB_VIEW -> {
                viewBinding.pinScreen.visibility = View.GONE
                viewBinding.enableAutofillView.visibility = View.GONE
                viewBinding.passwordManager.visibility = View.VISIBLE
            }

            Screen.PIN -> {
                viewBinding.pinScreen.visibility = View.VISIBLE
                viewBinding.enableAutofillView.visibility = View.GONE
                viewBinding.passwordManager.visibility = View.GONE
            }

            Screen.ENABLE_AUTO_FILL -> {
                viewBinding.enableAutofillView.visibility = View.VISIBLE
                viewBinding.pinScreen.visibility = View.GONE
                viewBinding.passwordManager.visibility = View.GONE
            }
        }
    }

    /**
     * Example: a press at time t arms exit; a second press before t plus 2000 ms finishes the
     * activity, and a later one just arms it again.
     */
    override fun onBackPressed() {
        if (exitPending) {
            mainActivity.finish()
        } else {
            exitPending = true
            Toast.makeText(context, R.string.PRESS_BACK_TO_EXIT, Toast.LENGTH_SHORT).show()
            // Posted to the main looper, so the reset happens on the UI thread that reads the
            // flag.
            Handler(Looper.getMainLooper()).postDelayed({ exitPending = false }, 2000L)
        }
    }

    /**
     * The null check prevents a second dialog from stacking on top of an already visible one.
     */
    fun showProgressDialog() {
        if (progressDialog == null) {
            progressDialogBuilder.setMessage(R.string.DIALOG_TITLE_PREPARE_WEB_APP)
            progressDialog = progressDialogBuilder.show()
        }
    }

    /**
     * The nullable id is asserted with !!, so a null argument throws before any snackbar is built.
     */
    fun showErrorSnackbar(errorMessageId: Int?) {
        val root: View = viewBinding.passwordManager
        val snackbar = Snackbar.make(root, root.resources.getText(errorMessageId!!), Snackbar.LENGTH_SHORT)
        val snackbarView = snackbar.view
        // Looks up the snackbar's own text view to recolour its message red.
        val textView: TextView = snackbarView.findViewById(R.id.snackbar_text)
        textView.setTextColor(Color.RED)
        snackbar.show()
    }

    /**
     * Notifies the listener, marks the page as loaded, and then runs startPinUnlock in the main
     * scope.
     */
    override fun onPageLoaded(url: String) {
        listener.onPinDismissed()
        urlLoaded = true
        coroutineScope.launch { startPinUnlock() }
    }

    /**
     * Clears webAppNotReady so the next startPinUnlock may show the PIN screen. A null credentials
     * value shows an error snackbar, and handleOpenUrl is launched in every case.
     */
    override fun onCredentialsReceived(credentials: Credentials?) {
        dismissProgressDialog()
        viewBinding.pinScreen.clearKeyboardInput()
        showScreen(Screen.WEB_VIEW)

        webAppNotReady = false

        if (credentials == null) {
            showErrorSnackbar(R.string.PROBLEM_GET_JS_CREDENTIALS)
        } else {
            // With a username already stored, the web view shown above stays visible; only the
            // first login enters PIN creation.
            if (pinModule.getStoredUsername() == null) {
                // Start with Pin creation flow
                showScreen(Screen.PIN)

                viewBinding.pinScreen.show(
                    PinScreen.ScreenType.CREATE,
                    credentials,
                )
            }
        }

        coroutineScope.launch { handleOpenUrl() }
    }

    /**
     * onCredentialsReceived is the only place in this class that clears the flag set here.
     */
    override fun onCredentialsRejected() {
        dismissProgressDialog()
        showScreen(Screen.WEB_VIEW)
        webAppNotReady = true
    }

    /**
     * KeyguardManager.isDeviceSecure is true when a PIN, pattern or password lock is set.
     */
    override fun isDeviceSecure2(): Boolean {
        val keyguardManager = context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        return keyguardManager.isDeviceSecure
    }

    override fun onSessionEnded() {
        listener.onSessionEnded()
    }

    /**
     * The debug preference wins whenever its key exists, even when it is false; only when it is
     * absent does the listener decide. Example: the key stored as false returns false without
     * asking the listener.
     */
    override fun isDeviceRooted(): Boolean {
        val debugValue =
            PreferenceManager.getDefaultSharedPreferences(context).takeIf { sharedPreferences ->
                sharedPreferences.contains("DEBUG_isDeviceRooted")
            }?.getBoolean("DEBUG_isDeviceRooted", false)
        return debugValue
            ?: listener.isDeviceRooted()
    }

    override fun onPinCancelled() {
        dismissProgressDialog()
        showScreen(Screen.WEB_VIEW)
    }

    /**
     * Clears stored biometry, then calls notifyResume on the web view.
     */
    override fun onBiometryReset() {
        clearBiometryKey()

        viewBinding.passwordManager.notifyResume()
    }

    /**
     * Ends a biometry setup or error flow. It either reloads the web app for a pending return, or
     * requests notification permission, which also routes to autofill setup or the web view, and
     * then finishes the activity for an autofill login.
     */
    fun onBiometryDone() {
        if (pendingWebViewReturn) {
            pendingWebViewReturn = false
            reloadWebApp()
        } else {
            requestNotificationPermission()

            dismissPinDialog()

            if (loginFromAutoFill) {
                loginFromAutoFill = false
                mainActivity.finish()
            }
        }
    }

    /**
     * finishAndRemoveTask also removes the task from the recent-apps list.
     */
    override fun finishTask() {
        mainActivity.finishAndRemoveTask()
    }

    // On the main thread: readQrCode starts the scanner through the activity's result launcher.
    override suspend fun scanQrCode(): String? = listener.readQrCode()

    /**
     * Sets the flag that getMobileSettings reads with default false.
     */
    override fun enableLegacyPopup() {
        context
            .getSharedPreferences("passwordManagerAutofillSettings", Context.MODE_MULTI_PROCESS)
            .edit()
            .putBoolean("PREFERENCES_LEGACY_POPUP", true)
            .commit()
        viewBinding.passwordManager.notifyResume()
    }

    override fun disableLegacyPopup() {
        context
            .getSharedPreferences("passwordManagerAutofillSettings", Context.MODE_MULTI_PROCESS)
            .edit()
            .putBoolean("PREFERENCES_LEGACY_POPUP", false)
            .commit()
        viewBinding.passwordManager.notifyResume()
    }

    /**
     * Counterpart of disableAutoCapture; stores true under the same key.
     */
    override fun enableAutoCapture() {
        context
            .getSharedPreferences("passwordManagerAutofillSettings", Context.MODE_MULTI_PROCESS)
            .edit()
            .putBoolean("PREFERENCES_AUTO_CAPTURING", true)
            .commit()
        viewBinding.passwordManager.notifyResume()
    }

    /**
     * Hands the account out once; a second call returns null until a new account is captured.
     */
    override fun takeCapturedAccount(): CapturedAccount? {
        val account = capturedAccount
        capturedAccount = null
        return account
    }

    /**
     * Generates a random UUID on the first call and commits it, so every later call returns the
     * same string.
     */
    override fun getInstallUuid(): Any {
        var installId = PreferenceManager.getDefaultSharedPreferences(context).getString("installUUID", null)
        if (installId == null) {
            installId = UUID.randomUUID().toString()
            PreferenceManager.getDefaultSharedPreferences(context).edit().run {
                putString("installUUID", installId)
                commit()
            }
        }
        return installId
    }

    /**
     * The decoded bytes are placed on the shared handlers object before the create-document intent
     * is launched. A decoding or launch failure is reported instead of thrown.
     */
    override fun saveFile(file: ExportFile) {
        val handlers = activityResultHandlers
        try {
            val intent = Intent("android.intent.action.CREATE_DOCUMENT")
            intent.type = file.mimeType
            intent.putExtra("android.intent.extra.TITLE", file.fileName)
            intent.putExtra("android.provider.extra.INITIAL_URI", Environment.DIRECTORY_DOWNLOADS)
            // PDF content arrives Base64 encoded, anything else as text
            if (file.mimeType == "application/pdf") {
                // For PDF, content is Base64 decoded with Base64.DEFAULT; invalid Base64 throws
                // IllegalArgumentException, which is then reported.
                handlers.fileBytes = Base64.decode(file.content, Base64.DEFAULT)
            } else {
                handlers.fileBytes = file.content.toByteArray(Charset.forName("utf-8"))
            }
            handlers.createDocumentLauncher.launch(intent)
        } catch (e: Exception) {
            handlers.errorReporter.report(e)
        }
    }

    /**
     * Opens the system security settings screen from the view's context.
     */
    override fun openSecuritySettings(action: String?) {
        val settingsIntent = Intent("android.settings.SECURITY_SETTINGS")
        context.startActivity(settingsIntent)
    }

    /**
     * Opens the SSO page in a Custom Tab and suspends until ssoContinuation is resumed; the result
     * is whatever value it is resumed with. A second call replaces the stored continuation.
     */
    override suspend fun authenticateWithSSOWindow(
        ssoUrl: String,
        callbackUrl: String,
    ): String? {
        val authUri =
            ssoUrl
                .replace("redirect_url=https", "redirect_url=")
                .toUri()
        ssoRedirectUrl = callbackUrl.replace("https", "")

        val intent =
            CustomTabsIntent
                .Builder()
                .setShareState(CustomTabsIntent.SHARE_STATE_OFF)
                .build()
        return suspendCoroutine { continuation ->
            ssoContinuation = continuation
            intent.launchUrl(context, authUri)
        }
    }

    /**
     * Copies value with a sensitive flag and, when clearAfterSeconds is positive, schedules a
     * clear task under the same label; null or zero leaves the clip in place. Example: 30 becomes
     * 30000 ms.
     */
    override fun copyToClipboard(
        value: String,
        clearAfterSeconds: Long?,
    ) {
        val clipboardManager =
            context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The same label is given to the clip and to ClipboardClearTask, so the task can recognise
        // its own clip.
        val label =
            this@PasswordManagerComponentWithPin.resources
                .getString(R.string.ENABLE_AUTOFILL_TITLE, this@PasswordManagerComponentWithPin.resources.getString(R.string.app_name))
        if (clearAfterSeconds != null && clearAfterSeconds > 0) {
            // Each call creates a new Timer, with its own background thread, for the delayed
            // clear.
            Timer().schedule(ClipboardClearTask(clipboardManager, label), TimeUnit.SECONDS.toMillis(clearAfterSeconds))
        }
        val clipData = ClipData.newPlainText(label, value)
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            // EXTRA_IS_SENSITIVE asks the system to hide the clip's content in clipboard previews.
            clipData.description.extras =
                PersistableBundle().apply {
                    putBoolean(ClipDescription.EXTRA_IS_SENSITIVE, true)
                }
        } else {
            clipData.description.extras =
                PersistableBundle().apply {
                    putBoolean(ClipDescription.EXTRA_IS_SENSITIVE, true)
                }
        }
        clipboardManager.setPrimaryClip(clipData)
    }

    /**
     * Applies the locale to the activity's base context, tears down the web view, marks
     * recreating, and recreates the activity so the new locale takes effect.
     */
    override fun changeLanguage(tag: String) {
        val context = mainActivity.baseContext

        LocaleHelper.setLocale(context, tag)

        this@PasswordManagerComponentWithPin.viewBinding.passwordManager.removeAllViews()
        this@PasswordManagerComponentWithPin.viewBinding.passwordManager.webView.destroy()
        recreating = true
        mainActivity.recreate()
    }

    /**
     * Builds a snapshot of device and app settings. Defaults when unset: auto-capture true, legacy
     * popup false, diagnostics false. easyUnlock is true on API 30 and above.
     */
    override suspend fun getMobileSettings(): MobileSettings {
        val isAutofillEnabled =
            try {
                context.getSystemService(AutofillManager::class.java).hasEnabledAutofillServices()
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        val autoCapturing =
            context
                .getSharedPreferences("passwordManagerAutofillSettings", Context.MODE_MULTI_PROCESS)
                .getBoolean("PREFERENCES_AUTO_CAPTURING", true)
        val isAutofillSupported =
            context
                .getSystemService(AutofillManager::class.java)
                .isAutofillSupported
        val legacyPopup =
            context
                .getSharedPreferences("passwordManagerAutofillSettings", Context.MODE_MULTI_PROCESS)
                .getBoolean("PREFERENCES_LEGACY_POPUP", false)
        val isEasyUnlockSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R

        val fingerprintEnabled =
            EncryptedPrefsStore.readString(context, "7f8ba60e-45ab-11ee-baa6-00155d42ff8b", "cryptor_prefs") != null

        val biometryAvailable =
            BiometricManager.from(context).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG)
        // Example: BIOMETRIC_ERROR_NONE_ENROLLED maps to "not-enrolled"; any code not listed, such
        // as BIOMETRIC_STATUS_UNKNOWN, maps to "unknown".
        val biometryState =
            when (biometryAvailable) {
                BiometricManager.BIOMETRIC_SUCCESS -> "available"
                BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE -> "hardware-not-available"
                BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE -> "no-hardware"
                BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED -> "not-enrolled"
                BiometricManager.BIOMETRIC_ERROR_SECURITY_UPDATE_REQUIRED -> "security-vulnerability"
                else -> "unknown"
            }

        // Awaits the listener's suspend answer before the result is assembled.
        val autofillMonitoring = listener.isAutofillMonitoringEnabled()
        // The nullable cast means a missing keyguard service yields false instead of throwing.
        val isPasscodeSet =
            (context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager?)?.isDeviceSecure ?: false
        val isDiagnosticsEnabled =
            PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isDiagnosticsEnabled", false)

        return MobileSettings(
            biometryState = biometryState,
            fingerprintEnabled = fingerprintEnabled,
            isAutofillEnabled = isAutofillEnabled,
            isAutofillSupported = isAutofillSupported,
            autoCapturing = autoCapturing,
            legacyPopup = legacyPopup,
            easyUnlock = isEasyUnlockSupported,
            isPasscodeSet = isPasscodeSet,
            autofillMonitoring = autofillMonitoring,
            isDiagnosticsEnabled = isDiagnosticsEnabled,
            isScreenshotEnabled = listener.isScreenshotEnabled(),
        )
    }

    /**
     * disableAutofillServices only has an effect when this app's service is the current autofill
     * service.
     */
    override fun disableAutofill() {
        val autofillManager = context.getSystemService(AutofillManager::class.java)
        autofillManager.disableAutofillServices()

        viewBinding.passwordManager.notifyResume()
    }

    override fun enableAutofill() {
        activityResultHandlers.launchAutofillSettings()
    }

    /**
     * Only the exact tag "es-rMX" is rewritten, to "es-MX"; every other tag is returned unchanged.
     */
    override fun getLocale(): String =
        LocaleHelper
            .currentLocale(context)
            .let { if (it == "es-rMX") "es-MX" else it }

    override fun closeDiagnosticsScreen() {
    }

    override fun openUrlInBrowser(url: String?) {
        if (url == null) return

        val validUrl =
            if (url.startsWith("http://") || url.startsWith("https://")) {
                url
            } else {
                "https://$url"
            }

        val browserIntent =
            Intent(Intent.ACTION_VIEW).apply {
                data = validUrl.toUri()
            }
        mainActivity.startActivity(browserIntent)
    }

    companion object {
        const val NO_REQUEST_CODE = 0

        @JvmField
        val INACTIVITY_TIMEOUT_MILLIS = TimeUnit.MINUTES.toMillis(5)
    }
}
