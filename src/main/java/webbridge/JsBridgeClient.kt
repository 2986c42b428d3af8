/*
 * Connects a web app running in a WebView to native Android code in both directions. JavaScript
 * calls executePromiseCommand with a command name, a promise id and a JSON payload. The call is
 * posted to the main thread, launched as a coroutine, and routed first to the promise commands in
 * launchCommandJob, then to dispatchCommand, and last to handlerRegistry. Results go back by
 * evaluating script that resolves or rejects the promise with the same id on window.SPBridge. The
 * listener must be assigned before any command or page-finished event arrives, and the optional
 * callbacks run only when set.
 */
package webbridge

import android.content.ActivityNotFoundException
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.content.ContextCompat
import androidx.webkit.WebViewAssetLoader
import app.models.AutoFillAccountV1
import app.models.AutoFillData
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString
import app.json.JsonConfig
import app.webview.NativePromiseBridge
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import config.BridgeListener
import app.main.AppInfoProvider
import model.Credentials
import model.CryptoKeys
import model.ExportFile
import app.adapter.AdapterGroup
import app.adapter.CryptoAdapter
import app.adapter.IconCacheAdapter
import app.adapter.LocalStorageAdapter
import app.adapter.StorageAdapter

/**
 * JavaScript bridge between the web app and the native side.
 */
class JsBridgeClient(
    val webView: WebView,
    private val appInfo: AppInfoProvider,
) : WebViewClient() {

    /**
     * Set once by onPageFinished and never cleared; while it is false, isUserLoggedIn answers
     * false without running any script.
     */
    private var pageLoaded = false
    /**
     * Used by isUserLoggedIn to run a script and wait for its string result.
     */
    internal val jsEvaluator: NativePromiseBridge = NativePromiseBridge()

    internal val cryptoAdapter: CryptoAdapter = CryptoAdapter()

    /**
     * Built from the WebView's context at construction, like the other adapters.
     */
    internal val storageAdapter = StorageAdapter(webView.context)

    internal val localStorageAdapter = LocalStorageAdapter(webView.context)

    internal val iconCacheAdapter = IconCacheAdapter(webView.context)

    /** The adapters that answer the commands dispatchCommand does not know. */
    val handlerRegistry = AdapterGroup()

    /**
     * Listener to handle notifications about the bridge in the app.
     */
    lateinit var listener: BridgeListener

    /**
     * Callback invoked with the accounts sent by the web app.
     */
    var accountsCallback: ((List<AutoFillAccountV1>) -> Unit)? = null

    /**
     * Callback invoked when a logout command is received.
     */
    var logoutCallback: (() -> Unit)? = null

    /**
     * Callback used to schedule a local notification.
     */
    var notificationScheduler: ((title: String, content: String, timeMs: Long, redirectUrl: String) -> Unit)? =
        null

    /**
     * Callback used to remove a specific local notification by ID.
     */
    var notificationRemover: ((id: Int) -> Unit)? = null

    /**
     * Callback used to remove all local notifications.
     */
    var notificationsClearedCallback: (() -> Unit)? = null

    /**
     * Callback invoked with the master password when biometry is enabled.
     */
    var biometryCallback: ((String) -> Unit)? = null

    var biometryEnabledCallback: ((Boolean) -> Unit)? = null

    /**
     * Callback invoked with the master password when the PIN is changed.
     */
    var pinCallback: ((String) -> Unit)? = null

    /**
     * Callback that receives the salt sent by the web app.
     */
    var cryptoKeysCallback: ((CryptoKeys) -> Unit)? = null

    /**
     * Callback that receives a shared account's username and password.
     */
    var shareCredentialsCallback: ((Credentials) -> Unit)? = null

    /**
     * Executes one command sent from JavaScript.
     *
     * @param command The bridge command that identifies the requested action.
     * @param data The JSON payload sent with the command.
     * @return `false` for an unknown command, otherwise `true`.
     */
    private fun dispatchCommand(command: String?, data: String): Boolean {
        // A null command is reported but counted as handled, so the caller resolves the promise
        // instead of passing it to the adapters.
        if (command == null) {
            appInfo.errorReporter.captureMessage("Android Bridge: No command was defined.")
            return true
        }

        // Each branch below returns true, so launchCommandJob resolves the promise with no value.
        // A JSONException from an unguarded JSONObject(data) escapes instead and makes
        // launchCommandJob reject the promise.
        when (command) {
            "tryToCloseApp" -> {
                listener.onBackPressed()
                return true
            }
            "disableBiometry" -> {
                listener.onBiometryReset()
                return true
            }
            "clientLogout" -> {
                // The listener is told first, then the optional logout callback runs.
                listener.onSessionEnded()
                logoutCallback?.invoke()
                return true
            }
            "disableAutoCapturing" -> {
                listener.disableAutoCapture()
                return true
            }
            "disableAutoFill" -> {
                listener.disableAutofill()
                return true
            }
            "updateAccounts" -> {
                // A decode failure is reported and swallowed: the accounts callback is not called,
                // but the web app still sees a resolved promise.
                try {
                    val result = JsonConfig.json.decodeFromString<AutoFillData>(data)
                    val accounts = result.accounts
                    accountsCallback?.invoke(accounts)
                } catch (e: Exception) {
                    appInfo.errorReporter.report(e)
                }
                return true
            }
            "enableAutofillPopup" -> {
                listener.enableLegacyPopup()
                return true
            }
            "tfaIsRequired" -> {
                listener.onCredentialsRejected()
                return true
            }
            "removeNotification" -> {
                val payload = JSONObject(data)
                // optInt gives 0 when id is missing or not numeric, and that 0 is passed on as the
                // id.
                val id = payload.optInt("id")
                notificationRemover?.invoke(id)
                return true
            }
            "invitationSynced" -> {
                // Parsed only to check that the payload is a JSON array. Anything else throws, so
                // the listener is not called and the promise is rejected.
                JSONArray(data)
                listener.onInvitationsSynced()
                return true
            }
            "uiReady" -> {
                // Accepted with no action, so the promise simply resolves.
                return true
            }
            "changeLocale" -> {
                // optString gives an empty string when locale is absent, and that value is passed
                // on unchanged.
                val locale = JSONObject(data).optString("locale")
                listener.changeLanguage(locale)
                return true
            }
            "scheduleNotification" -> {
                val payload = JSONObject(data)
                val title = payload.optString("title")
                val content = payload.optString("content")
                // A missing at becomes 0. The redirect URL comes from the nested userInfo object
                // and falls back to empty when either userInfo or redirectUrl is missing.
                val at = payload.optLong("at")
                val redirectUrl = payload.optJSONObject("userInfo")?.optString("redirectUrl").orEmpty()
                notificationScheduler?.invoke(title, content, at, redirectUrl)
                return true
            }
            "clipboardCopy" -> {
                val payload = JSONObject(data)
                val text = payload.optString("text")
                // clear becomes 0 when absent and is forwarded to the listener as it is.
                val clear = payload.optLong("clear")
                listener.copyToClipboard(text, clear)
                return true
            }
            "removeAllNotifications" -> {
                notificationsClearedCallback?.invoke()
                return true
            }
            "enableAutoCapturing" -> {
                listener.enableAutoCapture()
                return true
            }
            "loginFailed" -> {
                listener.onPinCancelled()
                return true
            }
            "downloadFile" -> {
                val payload = JSONObject(data)
                // Missing fields become empty strings instead of failing the command.
                val file = ExportFile(
                    payload.optString("data"),
                    payload.optString("fileName"),
                    payload.optString("fileType"),
                )
                listener.saveFile(file)
                return true
            }
            "disableAutofillPopup" -> {
                listener.disableLegacyPopup()
                return true
            }
            "storeCryptoKeys" -> {
                try {
                    // A missing or empty salt ends the branch early with the promise still
                    // resolved. Malformed JSON is reported and also leads to a resolved promise.
                    val salt = JSONObject(data).optString("salt")
                    if (salt.isEmpty()) return true
                    cryptoKeysCallback?.invoke(CryptoKeys(salt))
                } catch (e: JSONException) {
                    appInfo.errorReporter.report(e)
                }
                return true
            }
            "enableBiometry" -> {
                // enableBiometry and changePin share the same masterPassword parsing and differ
                // only in which callback receives the password.
                readMasterPassword(data, biometryCallback)
                return true
            }
            "openNativeScreen" -> {
                listener.openSecuritySettings(data)
                return true
            }
            "changePin" -> {
                readMasterPassword(data, pinCallback)
                return true
            }
            "enableAutoFill" -> {
                listener.enableAutofill()
                return true
            }
            "shareLoginCredentials" -> {
                try {
                    val payload = JSONObject(data)
                    // A missing username or password becomes an empty string, so only invalid JSON
                    // reaches the catch.
                    val credentials = Credentials(
                        payload.optString("username"),
                        payload.optString("password"),
                    )
                    val salt = payload.optString("salt")
                    // A non-empty salt is forwarded before the credentials, so the key callback
                    // receives it before the listener and the share callback run.
                    if (salt.isNotEmpty()) {
                        cryptoKeysCallback?.invoke(CryptoKeys(salt))
                    }
                    listener.onCredentialsReceived(credentials)
                    shareCredentialsCallback?.invoke(credentials)
                } catch (e: JSONException) {
                    appInfo.errorReporter.report(e)
                    // On invalid JSON the listener is still called, with null, and the promise
                    // resolves.
                    listener.onCredentialsReceived(null)
                }
                return true
            }
            "openNativeBrowserWithURL" -> {
                val payload = JSONObject(data)
                // Without a url key nothing is opened, but the promise still resolves.
                if (payload.has("url")) {
                    listener.openUrlInBrowser(payload.optString("url"))
                }
                return true
            }
            else -> return false
        }
    }

    private suspend fun sendAppReady(promiseId: String) {
        // The listener is notified before the promise resolves, so the web app's await returns
        // only after the native handling is done.
        listener.onAppReady()
        resolvePromise(promiseId)
    }

    private suspend fun setBiometryEnabled(promiseId: String, data: String) {
        // String.toBoolean is true only for "true" in any letter case. Every other payload,
        // including the default "{}", passes false.
        listener.setDiagnosticsEnabled(data.toBoolean())
        resolvePromise(promiseId)
    }

    private suspend fun sendCredentials(promiseId: String) {
        // A captured account is sent as a JSON object with username, password and url. When there
        // is none, the promise resolves with no value.
        val credentials = listener.takeCapturedAccount()
        if (credentials != null) {
            val data = JSONObject()
            data.put("username", credentials.username)
            data.put("password", credentials.password)
            data.put("url", credentials.url)
            resolvePromiseWithResult(promiseId, data.toString())
        } else {
            resolvePromise(promiseId)
        }
    }

    private suspend fun sendAppState(promiseId: String) {
        // The string returned by scanQrCode is passed straight to the web app as the result.
        val state = listener.scanQrCode()
        resolvePromiseWithResult(promiseId, state)
    }

    private suspend fun sendBiometryState(promiseId: String) {
        val state = listener.getMobileSettings()
        // The key names sent to the web side differ from the state's property names, and this is
        // where the two are matched.
        val resolverData =
            JSONObject().apply {
                put("biometryStatus", state.biometryState)
                put("hasBiometryBeenEnabledByUser", state.fingerprintEnabled)
                put("isAutoFillEnabled", state.isAutofillEnabled)
                put("isAutoFillSupported", state.isAutofillSupported)
                put("isAutoCapturingEnabled", state.autoCapturing)
                put("isAutofillPopupEnabled", state.legacyPopup)
                put("isKeyboardStyleAutoFillSupported", state.easyUnlock)
                put("isDeviceSecure", state.isPasscodeSet)
                put("isScreenshotEnabled", state.isScreenshotEnabled)
                put("isDiagnosticsEnabled", state.isDiagnosticsEnabled)
            }
        resolvePromiseWithResult(promiseId, resolverData.toString())
    }

    private fun fillTfaCodeFromClipboard(promiseId: String) {
        val clipboard = ContextCompat.getSystemService(webView.context, ClipboardManager::class.java)
        // Only the text of the first clip item is read, with spaces removed, so "123 456" becomes
        // "123456".
        val clip = clipboard?.primaryClip?.getItemAt(0)?.text?.toString()?.replace(" ", "")
        val tfaCode =
            if (clip?.length == 6 && clip.all { it in '0'..'9' }) {
                clip
            } else {
                null
            }
        // A missing code is sent as JSON null, so the result is always an object with a tfaCode
        // key, such as {"tfaCode":"123456"} or {"tfaCode":null}.
        resolvePromiseWithResult(promiseId, JSONObject().put("tfaCode", tfaCode ?: JSONObject.NULL).toString())
    }

    private suspend fun requestRedirectUrl(promiseId: String, data: String) {
        val requestData = JSONObject(data)
        // getString throws when url or redirectUrlPrefix is missing, and launchCommandJob then
        // rejects the promise.
        val url = requestData.getString("url")
        val redirectUrlPrefix = requestData.getString("redirectUrlPrefix")
        // Suspends until the listener returns the redirect URL, which is then sent back wrapped in
        // an object under url.
        val redirectUrl = listener.authenticateWithSSOWindow(url, redirectUrlPrefix)
        val resolverData =
            JSONObject().apply {
                put("url", redirectUrl)
            }
        resolvePromiseWithResult(promiseId, resolverData.toString())
    }

    private suspend fun sendStringResult(promiseId: String) {
        val data = listener.getInstallUuid()
        // toString turns whatever getInstallUuid returns into the string result.
        resolvePromiseWithResult(promiseId, data.toString())
    }

    internal suspend fun isUserLoggedIn(): Boolean {
        return try {
            // Until onPageFinished marks the page loaded, no script is run and false is returned.
            if (!pageLoaded) {
                false
            } else {
                val isLoggedIn =
                    jsEvaluator.createContinuation("window.Services.default.LoginService.isLoggedIn()", true)
                // A result counts as logged in only when it reads "true" in any letter case. Any
                // exception while evaluating also gives false.
                isLoggedIn.toBoolean()
            }
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Exposed to JavaScript and returns the version name at once, unlike the promise commands.
     */
    @JavascriptInterface
    fun getAppVersion(): String {
        return appInfo.versionName
    }

    /**
     * Called from JavaScript to run a bridge command that has no payload on the main thread.
     *
     * @param command The bridge command name.
     * @param promiseId The pending promise identifier.
     */
    @JavascriptInterface
    fun executePromiseCommand(command: String, promiseId: String) {
        // The two-argument form forwards an empty JSON object as the payload, so handlers that
        // parse data still receive valid JSON.
        executePromiseCommand(command, promiseId, "{}")
    }

    /**
     * Called from JavaScript to run a bridge command on the main thread.
     *
     * @param command The bridge command name.
     * @param promiseId The pending promise identifier.
     * @param data The serialized payload sent with the command.
     */
    @JavascriptInterface
    fun executePromiseCommand(command: String, promiseId: String, data: String) {
        // JavascriptInterface methods run on a WebView background thread, while evaluateJavascript
        // must run on the main thread, so the work is posted to the main looper first.
        android.os.Handler(android.os.Looper.getMainLooper()).post {
            launchCommandJob(command, promiseId, data)
        }
    }

    /**
     * Runs a promise command in the main scope and settles its promise.
     */
    private fun launchCommandJob(command: String, promiseId: String, data: String) {
        // Each command gets its own MainScope, so jobs run independently. Any exception thrown by
        // a handler, including JSON parsing errors, rejects the promise with the exception
        // message.
        MainScope().launch {
            try {
                // Commands are tried in order: the names listed here first, then dispatchCommand,
                // and for names it does not know, handleAdapterCommands with the same promise id
                // and payload.
                when (command) {
                    "sendAppReady" -> sendAppReady(promiseId)
                    "setBiometryEnabled" -> setBiometryEnabled(promiseId, data)
                    "sendCredentials" -> sendCredentials(promiseId)
                    "sendAppState" -> sendAppState(promiseId)
                    "sendBiometryState" -> sendBiometryState(promiseId)
                    "fillTfaCodeFromClipboard" -> fillTfaCodeFromClipboard(promiseId)
                    "handleSSOWindow" -> requestRedirectUrl(promiseId, data)
                    "sendStringResult" -> sendStringResult(promiseId)
                    "isDeviceRooted" -> resolvePromiseWithResult(promiseId, listener.isDeviceRooted().toString())
                    "isDeviceSecure2" -> resolvePromiseWithResult(promiseId, listener.isDeviceSecure2().toString())
                    "getLocale" -> resolvePromiseWithResult(promiseId, listener.getLocale())
                    "finishTask" -> listener.finishTask().also { resolvePromise(promiseId) }
                    "closeDiagnosticsScreen" -> listener.closeDiagnosticsScreen().also { resolvePromise(promiseId) }
                    else ->
                        if (dispatchCommand(command, data)) {
                            // dispatchCommand handlers produce no value, so their promises resolve
                            // empty.
                            resolvePromise(promiseId)
                        } else {
                            handlerRegistry.handleAdapterCommands(command, promiseId, data)
                        }
                }
            } catch (e: Exception) {
                // A null exception message is passed on as null.
                rejectPromise(promiseId, e.message)
            }
        }
    }

    /**
     * JSONObject.quote turns the route into a quoted, escaped string literal. For example, the
     * route vault produces window.location.hash = '/redirect-mobile?redirectTo=' + "vault".
     */
    fun navigateToRoute(route: String) {
        webView.evaluateJavascript(
            String.format("window.location.hash = '/redirect-mobile?redirectTo=' + %s", JSONObject.quote(route)),
            null,
        )
    }

    /**
     * Resolves a pending webview promise.
     */
    fun resolvePromise(id: String) {
        // Resolves with no value; the id is placed between double quotes in the script exactly as
        // given.
        webView.evaluateJavascript(
            "window.SPBridge.resolvePromiseById(\"$id\")".trimIndent(),
        ) { }
    }

    /**
     * Resolves a webview promise with a custom value.
     */
    fun resolvePromiseWithResult(id: String, data: String?) {
        // The payload goes through JsValueEncoder.encode before it is placed in the script as the
        // second argument.
        webView.evaluateJavascript(
            "window.SPBridge.resolvePromiseById(\"$id\", ${JsValueEncoder.encode(data)})".trimIndent(),
        ) { }
    }

    /**
     * Rejects a pending webview promise with an error payload.
     */
    fun rejectPromise(promiseId: String, data: String?) {
        // Counterpart of resolvePromiseWithResult that calls rejectPromiseById; launchCommandJob
        // uses it to send exception messages.
        webView.evaluateJavascript(
            "window.SPBridge.rejectPromiseById(\"$promiseId\", ${JsValueEncoder.encode(data)})".trimIndent(),
        ) { }
    }

    /**
     * Reads masterPassword from the JSON payload and passes it to the callback if one is set. A
     * missing key or malformed JSON is reported, and the callback is skipped.
     */
    fun readMasterPassword(data: String?, callback: ((pswData: String) -> Unit)?) {
        try {
            val jsonObject = JSONObject(data)
            val psw = jsonObject.getString("masterPassword")
            callback?.let { it(psw) }
        } catch (e: JSONException) {
            appInfo.errorReporter.report(e)
        }
    }

    /**
     * Serves files under /assets/ from the app's assets.
     */
    private val assetLoader =
        WebViewAssetLoader.Builder()
            .addPathHandler("/assets/", WebViewAssetLoader.AssetsPathHandler(webView.context))
            .build()

    /**
     * mailto links are handed to another app and never loaded in the WebView. Returning false for
     * every other URL lets the WebView load it itself.
     */
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        return when {
            url.startsWith("mailto:") -> {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                try {
                    view.context.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    // No mail app: the link does nothing.
                }
                // true is returned even when no activity handles the link, so the WebView still
                // does not try to load it.
                return true
            }
            else -> false
        }
    }

    override fun onPageFinished(view: WebView, url: String) {
        // The load of the bundled index page is skipped, so the flag and the listener notification
        // come from the first other page to finish, and only once.
        if (!pageLoaded && url != "https://appassets.androidplatform.net/assets/webapp/index.html") {
            pageLoaded = true
            listener.onPageLoaded(url)
        }
        super.onPageFinished(view, url)
    }

    override fun shouldInterceptRequest(
        view: WebView?,
        request: WebResourceRequest,
    ): WebResourceResponse? {
        // Only /assets/ paths get a response. For other paths the loader returns null and the
        // WebView fetches them normally.
        val response = assetLoader.shouldInterceptRequest(request.url)

        // Any served URL ending in js, such as a bundled main.js, is labelled text/javascript
        // whatever MIME type the loader chose.
        val isJs = request.url.toString().endsWith("js")
        if (isJs && response != null) {
            response.setMimeType("text/javascript")
        }
        return response
    }
}
