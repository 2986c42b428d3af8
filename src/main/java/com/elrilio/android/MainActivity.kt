/*
 * Hosts a password-manager component with a PIN screen, builds its view tree by hand in onCreate,
 * wires the embedded WebView to a JavaScript bridge and many callback objects, and then feeds
 * incoming intents into the component. handleIntent turns intent extras and deep-link data into
 * fields on the component, such as the start route, the autofill login flag, a captured account
 * and a pending SSO continuation. The lifecycle methods share state with the component: onPause
 * records pausedAt, and onResume compares it with the inactivity timeout to pick the PIN screen, a
 * progress dialog or the last screen. QR scanning and SSO suspend coroutines whose continuations
 * sit in fields until an activity result, an intent or onResume resumes them. The screenshot
 * choice is kept in default shared preferences and mirrored in the window's FLAG_SECURE.
 */
package com.elrilio.android

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager
import app.autofill.AutofillCache
import com.elrilio.android.R
import com.elrilio.android.sdk.LogoutLambda
import com.elrilio.android.sdk.PasswordManagerComponent
import com.elrilio.android.sdk.PasswordManagerComponentWithPin
import com.elrilio.android.sdk.ui.views.EnableAutoFillView
import com.elrilio.android.sdk.ui.views.PinScreen
import app.main.AppInfoProvider
import app.main.AppUpdateController
import app.main.ReviewPrompt
import app.main.UpdateStateListener
import app.ui.binding.ActivityMainBinding
import app.ui.binding.EnableAutoFillBinding
import debugoverlay.ComponentClickListener
import debugoverlay.DebugOverlay
import debugoverlay.DialogClickListener
import debugoverlay.LocalNotificationClickListener
import debugoverlay.PanelClickListener
import debugoverlay.PasswordManagerClickListener
import debugoverlay.ReviewClickListener
import debugoverlay.RouteSpinnerListener
import debugoverlay.TesterClickListener
import io.sentry.Sentry
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.NoSuchElementException
import java.util.Scanner
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import model.CapturedAccount
import notifications.NotificationItem
import notifications.NotificationRepository
import com.scottyab.rootbeer.RootBeer
import pin.AccountsListHandler
import pin.BiometryListenerForwarder
import pin.ClearSessionAction
import pin.CreatePinLambda
import pin.CryptoKeysHandler
import pin.LaunchAutofillSettingsLambda
import pin.ResetWebAppLambda
import pin.MasterPasswordForwarder
import pin.BiometryUnlockAction
import pin.OpenVerifyPinScreenCoroutine
import pin.PinCreateStartLambda
import pin.EnableBiometryLambda
import pin.RemoveNotificationAction
import pin.SaveCredentialsHandler
import pin.ScheduleNotificationAction
import pin.ScreenshotListenerForwarder
import pin.ScreenshotToggleLambda
import pin.ShowPinSettingsLambda
import pin.ShowWebViewLambda
import pin.RemoveAllNotificationsAction
import pin.OpenUrlLambda
import pin.ToggleAutofillCaptureAction
import pin.VerifyPinAction
import webbridge.RejectPromiseAction
import webbridge.ResolvePromiseAction
import kotlin.jvm.internal.Ref
import pin.checkWebViewVersion
import pin.PinModule
import progress.ProgressDialog
import routes.RouteNames
import screens.Screen
import helpers.LocaleHelper
import helpers.WebChromeClientImpl
import helpers.ChromeHandler
import webbridge.BackButtonCallback
import webbridge.JsBridgeClient

class MainActivity : AppCompatActivity(), PasswordManagerComponentWithPin.Listener {

  /**
   * Built by hand in onCreate rather than through a generated inflate call; every other override
   * reads the component through it, so it must be set before any of them run.
   */
  lateinit var viewBinding: ActivityMainBinding
  /**
   * Created first in onCreate; onResume asks it for update info and onDestroy unregisters it from
   * its update manager.
   */
  lateinit var inAppUpdate: AppUpdateController

  /**
   * Registered inside onCreate, which satisfies the rule that launchers be registered before the
   * activity is started; readQrCode launches the scanner through it.
   */
  lateinit var qrCodeScanLaunchResult: ActivityResultLauncher<Intent>

  /**
   * Holds the continuation of a pending readQrCode; the result callback resumes it once and then
   * nulls it, so a later result cannot resume the same continuation again.
   */
  var qrScanCallback: ScanResultContinuation? = null

  /**
   * Cancelled in onDestroy, so coroutines launched in it do not outlive the activity.
   */
  val scope = MainScope()

  /**
   * Called from onCreate for the launch intent and from onNewIntent for later ones. The steps
   * overwrite urlFromIntent in order: the redirectUrl extra first, then "/account-details" for a
   * captured account, then an allowed deep link, so the last matching step wins.
   */
  fun handleIntent(intent: Intent) {

    val autoFillLogin = intent.getBooleanExtra("AUTO_FILL_LOGIN", false)
    val handleLogout = intent.getBooleanExtra("HANDLE_LOGOUT", false)

    val redirectUrlExtra = intent.getStringExtra("redirectUrl")

    val capturedAccountUrl = intent.getStringExtra("accountUrl")
    val capturedAccountUsername = intent.getStringExtra("username")
    val capturedAccountPassword = intent.getStringExtra("password")

    // The string template turns a missing Uri into the text "null" instead of a null value, so the
    // startsWith check below always gets a String.
    val dataString = "${intent.data}"

    viewBinding.passwordManagerComponent.apply {

      urlFromIntent = redirectUrlExtra
      loginFromAutoFill = autoFillLogin

      // Copied to a local so the null check smart-casts; the mutable property itself could not be
      // smart-cast. When the intent URI starts with the pending redirect URL, the waiting
      // coroutine gets the full URI and both fields are cleared, so onResume finds no continuation
      // to cancel. Android calls onNewIntent before onResume, which keeps that order.
      val currentSsoRedirectUrl = ssoRedirectUrl
      if (currentSsoRedirectUrl != null && dataString.startsWith(currentSsoRedirectUrl)) {
        ssoContinuation?.resume(dataString)
        ssoContinuation = null
        ssoRedirectUrl = null
      }

      if (handleLogout) {
        resetWebApp()
      }

      // A captured account needs both a password and a URL; a missing username becomes an empty
      // string. fromCaptureFlow is later read by onSessionEnded and onBackPressed to finish the
      // task.
      if (capturedAccountPassword != null && capturedAccountUrl != null) {
        fromCaptureFlow = true
        capturedAccount =
          CapturedAccount(
            capturedAccountUsername ?: "",
            capturedAccountPassword,
            capturedAccountUrl
          )
        urlFromIntent = "/account-details"
      }

      intent.data?.let {

        try {
          val redirectUrl = it.toString()

          val trimmedUrl = redirectUrl.split(
            "//"
          )[1]

          val route =
            trimmedUrl.split("?")[0]
          // return@apply leaves the whole apply block, so a rejected deep link leaves
          // urlFromIntent as the earlier steps set it.
          if (!allowedPaths.contains("/$route")) {
            return@apply
          }
          urlFromIntent = trimmedUrl
        } catch (exception: Exception) {
          if (Sentry.isEnabled()) {
            Sentry.captureException(exception)
          }
        }
      }
    }
  }

  /**
   * Suspends until the scanner's result callback in onCreate resumes it with the returned data URI
   * as a string, or with null when the result carries no data.
   */
  override suspend fun readQrCode(): String? =
    suspendCoroutine { cont ->
      val scanQrCodeIntent = Intent(this, QrCodeScannerActivity::class.java)
      qrCodeScanLaunchResult.launch(scanQrCodeIntent)
      qrScanCallback = ScanResultContinuation(cont)
    }

  /**
   * Runs before onCreate, so resources resolve in the stored language; an empty language keeps the
   * system context unchanged.
   */
  override fun attachBaseContext(base: Context) {
    val newLocale = LocaleHelper.getLanguage(base)
    if (newLocale.isEmpty()) {
      super.attachBaseContext(base)
    } else {
      super.attachBaseContext(LocaleHelper.wrapContext(base, newLocale))
    }
  }

  /**
   * Only ends the activity when the session belonged to a capture flow; finishAndRemoveTask also
   * drops the task from recents, and the flag is reset first.
   */
  override fun onSessionEnded() {
    val component = viewBinding.passwordManagerComponent
    if (component.fromCaptureFlow) {
      component.fromCaptureFlow = false
      finishAndRemoveTask()
    }
  }

  override fun isDeviceRooted(): Boolean {

    // Checks in order: known root apps, dangerous apps, su binary, dangerous system props,
    // system paths mounted read-write, test-keys build, su on PATH, native check, magisk binary
    return RootBeer(applicationContext).isRooted()
  }

  /**
   * Defaults to false, so screenshots stay blocked until the listener set in onCreate stores true
   * under the same key.
   */
  override fun isScreenshotEnabled(): Boolean =
    PreferenceManager.getDefaultSharedPreferences(applicationContext).getBoolean("screenshotEnabled", false)

  /**
   * super.onBackPressed is never called, so the system default for back does not run here. The
   * capture-flow block does not return, so after it finishes the task, the PIN-screen checks and
   * the JavaScript back call below still run.
   */
  override fun onBackPressed() {
    val component = viewBinding.passwordManagerComponent
    if (component.fromCaptureFlow) {
      // Injects a style element with a fixed id; if one already exists it is removed and re-added,
      // so the page holds at most one copy.
      component.viewBinding.passwordManager.webView.evaluateJavascript(
        "var style = document.createElement('style'); " +
          "style.innerHTML = '.navigation-top-navbar-wrapper{ display: block; } .navigation-content{ height: reset; }'; " +
          "style.id = 'android-navigation-disabler';" +
          "if(!document.getElementById('android-navigation-disabler'))" +
          "{document.head.appendChild(style);}else{document.head.removeChild(document.getElementById(\"android-navigation-disabler\"));" +
          "document.head.appendChild(style);}",
        null
      )
      component.viewBinding.passwordManager.navigateTo("/accounts")
      component.fromCaptureFlow = false
      component.capturedAccount = null
      component.mainActivity.finishAndRemoveTask()
    }

    // Back is consumed by the PIN screen only in two cases: during PIN re-entry it restarts entry,
    // and when a return to the web view is pending it hides the PIN screen and shows the web view.
    if (component.viewBinding.pinScreen.visibility == View.VISIBLE) {
      if (component.viewBinding.pinScreen.screenType == PinScreen.ScreenType.REENTER) {
        component.viewBinding.pinScreen.resetPin()
        component.viewBinding.pinScreen.clearKeyboardInput()
        return
      }
      if (component.pendingWebViewReturn) {
        component.pendingWebViewReturn = false
        component.viewBinding.pinScreen.clearKeyboardInput()
        component.viewBinding.pinScreen.hide()
        component.showScreen(Screen.WEB_VIEW)
        return
      }
    }

    // In every other case the web app handles back; the value returned by
    // window.callWhenNativeBackButton is passed to BackButtonCallback.
    component.viewBinding.passwordManager.webInterface.webView.evaluateJavascript(
      "window.callWhenNativeBackButton()",
      BackButtonCallback
    )
  }

  /**
   * The activity and component layouts are inflated and checked by hand; a missing required view
   * ends onCreate with a NullPointerException that names the missing resource.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    inAppUpdate = AppUpdateController(this, AppInfoProvider(applicationContext))

    val view = layoutInflater.inflate(R.layout.activity_main, null, false)
    val rootLayout = view as FrameLayout
    val passwordManagerComponent =
      view.findViewById<PasswordManagerComponentWithPin>(R.id.passwordManagerComponent)
        ?: throw NullPointerException(
          "Missing required view with ID: " + view.resources.getResourceName(R.id.passwordManagerComponent)
        )
    viewBinding = ActivityMainBinding(rootLayout, rootLayout, passwordManagerComponent)

    // Saves the choice with commit, which writes synchronously, and applies FLAG_SECURE to the
    // window at once, so the change takes effect without a restart.
    passwordManagerComponent.enableScreenshotListener = { isEnabled: Boolean ->
      val prefsEditor = PreferenceManager.getDefaultSharedPreferences(applicationContext).edit()
      prefsEditor.putBoolean("screenshotEnabled", isEnabled)
      prefsEditor.commit()
      window.apply {
        when {
          isEnabled -> clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
          else -> setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
          )
        }
      }
    }

    // Applies the stored choice before setContentView, so the first frame already has the right
    // secure flag.
    val screenshotEnabled =
      PreferenceManager.getDefaultSharedPreferences(applicationContext).getBoolean("screenshotEnabled", false)

    when {
      screenshotEnabled -> window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
      else -> window.setFlags(
        WindowManager.LayoutParams.FLAG_SECURE,
        WindowManager.LayoutParams.FLAG_SECURE
      )
    }

    setContentView(viewBinding.root)

    val component = viewBinding.passwordManagerComponent
    val componentOptions = AppInfoProvider(applicationContext)
    component.options = componentOptions
    component.mainActivity = this

    val componentView = LayoutInflater.from(component.context)
      .inflate(R.layout.password_manager_component_with_pin, null, false)
    // missingViewId is moved forward before each lookup, so the throw after the nested checks
    // names the view that failed. For example, if enable_auto_fill_view is found but
    // password_manager_component is not, the error names password_manager_component.
    var missingViewId = R.id.enable_auto_fill_view
    val enableAutoFillView =
      componentView.findViewById<EnableAutoFillView>(R.id.enable_auto_fill_view)
    if (enableAutoFillView != null) {
      val componentLayout = componentView as FrameLayout
      missingViewId = R.id.password_manager_component
      val webComponent =
        componentView.findViewById<PasswordManagerComponent>(R.id.password_manager_component)
      if (webComponent != null) {
        missingViewId = R.id.pin_screen
        val pinScreen = componentView.findViewById<PinScreen>(R.id.pin_screen)
        if (pinScreen != null) {
          component.viewBinding =
            EnableAutoFillBinding(componentLayout, enableAutoFillView, webComponent, pinScreen)
          webComponent.options = componentOptions
          val notificationRepository = NotificationRepository(webComponent.context.applicationContext)
          // The WebView is created in code and added to the web component, not inflated from the
          // layout; onDestroy destroys this same instance.
          webComponent.webView = WebView(webComponent.context)
          webComponent.webInterface = JsBridgeClient(webComponent.webView, componentOptions)
          webComponent.autofillCache = AutofillCache(webComponent.context)
          webComponent.addView(webComponent.webView)

          val webInterface = webComponent.webInterface
          webInterface.listener = component
          val webView = webInterface.webView
          // JavaScript and DOM storage are turned on for the web app, file and content access are
          // turned off, and LOAD_NO_CACHE makes loads skip the HTTP cache.
          webView.settings.javaScriptEnabled = true
          webView.settings.domStorageEnabled = true
          webView.settings.databaseEnabled = true
          webView.settings.setRenderPriority(WebSettings.RenderPriority.HIGH)
          webView.settings.allowFileAccess = false
          webView.settings.allowContentAccess = false
          webView.settings.allowFileAccessFromFileURLs = false
          webView.settings.allowUniversalAccessFromFileURLs = false
          webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
          webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
          webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
          webView.webChromeClient = WebChromeClientImpl(ChromeHandler(this))

          // The JavaScript names "NativePromiseResolver" and "Android" are the globals the page
          // uses to reach these objects, so renaming them breaks the bridge.
          val promiseResolver = webInterface.jsEvaluator
          val resolverWebView = webInterface.webView
          promiseResolver.webView = resolverWebView
          resolverWebView.addJavascriptInterface(promiseResolver, "NativePromiseResolver")
          webInterface.webView.addJavascriptInterface(webInterface, "Android")

          // The four adapters are added to the registry, and then every adapter in it gets the
          // shared resolve and reject actions; the registry's own error callback is the same
          // reject action.
          val handlerRegistry = webInterface.handlerRegistry
          val messageHandlers = arrayListOf(
            webInterface.cryptoAdapter,
            webInterface.storageAdapter,
            webInterface.localStorageAdapter,
            webInterface.iconCacheAdapter
          )
          val resultCallback = ResolvePromiseAction(webInterface)
          val messageCallback = RejectPromiseAction(webInterface)
          handlerRegistry.adapters.addAll(messageHandlers)
          handlerRegistry.errorCallback = messageCallback
          for (handler in handlerRegistry.adapters) {
            handler.resolveCallback = resultCallback
            handler.rejectCallback = messageCallback
          }
          // The bridge becomes the WebViewClient before loadUrl, so it already handles the first
          // page load.
          webInterface.webView.webViewClient = webInterface
          webInterface.webView.loadUrl("https://appassets.androidplatform.net/assets/webapp/index.html")

          // These handlers receive the bridge's events from the web app; the three notification
          // actions share one repository and the component options.
          webComponent.webInterface.biometryEnabledCallback = ScreenshotListenerForwarder(webComponent)
          webComponent.webInterface.accountsCallback = AccountsListHandler(webComponent)
          webComponent.webInterface.logoutCallback = ClearSessionAction(webComponent)
          webComponent.webInterface.biometryCallback = BiometryListenerForwarder(webComponent)
          webComponent.webInterface.pinCallback = MasterPasswordForwarder(webComponent)
          webComponent.webInterface.cryptoKeysCallback = CryptoKeysHandler(webComponent)
          webComponent.webInterface.shareCredentialsCallback = SaveCredentialsHandler(webComponent)
          webComponent.webInterface.notificationsClearedCallback = RemoveAllNotificationsAction(notificationRepository, componentOptions)
          webComponent.webInterface.notificationRemover = RemoveNotificationAction(notificationRepository, componentOptions)
          webComponent.webInterface.notificationScheduler = ScheduleNotificationAction(notificationRepository, componentOptions)

          component.viewBinding.passwordManager.enableScreenshotListener =
            ScreenshotToggleLambda(component)
          // The WebView version check runs asynchronously on the component's scope, and PinModule
          // is created right after without waiting for it.
          component.coroutineScope.launch { component.checkWebViewVersion() }
          component.pinModule = PinModule(component.context, component.options)

          component.viewBinding.passwordManager.enableBiometryListener = EnableBiometryLambda(component)
          component.viewBinding.passwordManager.logoutListener = LogoutLambda(component)
          component.viewBinding.passwordManager.changePinListener = PinCreateStartLambda(component)

          // The progress dialog cannot be dismissed by back or by touching outside it.
          val dialogBuilder = ProgressDialog.Builder(component.context)
          dialogBuilder.cancelable = false
          dialogBuilder.canceledOnTouchOutside = false
          component.progressDialogBuilder = dialogBuilder

          component.viewBinding.pinScreen.logoutListener = ResetWebAppLambda(component)
          component.viewBinding.pinScreen.setVerifyPinListener(VerifyPinAction(component))
          val componentPinScreen = component.viewBinding.pinScreen
          componentPinScreen.biometryButtonListener = BiometryUnlockAction(component)
          // The IntRef is a mutable counter captured by the logo listener, so its value persists
          // across clicks for as long as the listener lives.
          val logoClicks = Ref.IntRef()
          componentPinScreen.logoClickListener = ToggleAutofillCaptureAction(logoClicks, component)
          component.viewBinding.pinScreen.setCreatePinListener(CreatePinLambda(component))
          component.viewBinding.pinScreen.settingsButtonListener = ShowPinSettingsLambda(component)

          val componentBinding = component.viewBinding
          val autoFillView = componentBinding.enableAutofillView
          autoFillView.onEnableListener = LaunchAutofillSettingsLambda(component)
          autoFillView.onSkipListener = ShowWebViewLambda(component)
          autoFillView.onLearnMoreListener = OpenUrlLambda(component)
          // Settings visibility on the PIN screen comes from the component options, which are set
          // before this point.
          componentBinding.pinScreen.setSettingsVisibility(component.options.isSettingsVisible)

          // The hand-built component tree is attached only after all listeners are wired.
          component.addView(component.viewBinding.root)

          // Built only when the options enable it. The integer passed to each click listener is
          // read inside that listener's class. The capture switch reads and writes the same
          // preference key as isAutofillMonitoringEnabled, and the close button removes the
          // overlay from the component.
          if (component.options.isDebugOverlayEnabled) {
            val debugOverlay = DebugOverlay(component.context)
            val overlayComponent = component.viewBinding.passwordManager
            val overlayOptions = component.options
            debugOverlay.pwmComponent = overlayComponent
            val routeAdapter =
              ArrayAdapter(debugOverlay.context, android.R.layout.simple_spinner_item, RouteNames.routes)
            routeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            val overlayBinding = debugOverlay.viewBinding
            overlayBinding.routeSpinner.setAdapter(routeAdapter)
            overlayBinding.routeSpinner.setOnItemSelectedListener(RouteSpinnerListener(debugOverlay))
            overlayBinding.componentClickButton.setOnClickListener(ComponentClickListener(overlayComponent, 0))
            overlayBinding.componentActionButton.setOnClickListener(PasswordManagerClickListener(overlayComponent, 0))
            overlayBinding.overlayButton.setOnClickListener(PanelClickListener(debugOverlay, 2))
            overlayBinding.componentMenuButton.setOnClickListener(PasswordManagerClickListener(overlayComponent, 1))
            overlayBinding.overlayActionButton.setOnClickListener(TesterClickListener(debugOverlay, 2))
            overlayBinding.overlayCommandButton.setOnClickListener(TesterClickListener(debugOverlay, 0))
            overlayBinding.overlayToggleButton.setOnClickListener(ReviewClickListener(debugOverlay, 1))
            overlayBinding.overlayToggleAltButton.setOnClickListener(ReviewClickListener(debugOverlay, 0))
            overlayBinding.overlayAltButton.setOnClickListener(PanelClickListener(debugOverlay, 0))
            overlayBinding.overlayMenuButton.setOnClickListener(DialogClickListener(debugOverlay, 0))
            overlayBinding.overlayActionAltButton.setOnClickListener(TesterClickListener(debugOverlay, 1))
            overlayBinding.captureAutofillSwitch.isChecked =
              PreferenceManager.getDefaultSharedPreferences(debugOverlay.context)
                .getBoolean("DEBUG_shouldCaptureAutofillData", false)
            overlayBinding.captureAutofillSwitch.setOnCheckedChangeListener { _, isChecked ->
              PreferenceManager.getDefaultSharedPreferences(debugOverlay.context).edit()
                .putBoolean("DEBUG_shouldCaptureAutofillData", isChecked).apply()
            }
            val testNotification = NotificationItem("Title", "Content", 0L, "/settings")
            overlayBinding.testNotificationButton.setOnClickListener(
              LocalNotificationClickListener(debugOverlay, testNotification, overlayOptions)
            )
            debugOverlay.showRootStatus()
            overlayBinding.overlayExtraButton.setOnClickListener(PanelClickListener(debugOverlay, 1))
            debugOverlay.viewBinding.closeButton.setOnClickListener { component.removeView(debugOverlay) }
            component.addView(debugOverlay)
          }

          // The launch intent is handled only after the bridge and screens are wired, because
          // handleIntent writes into that component state.
          viewBinding.passwordManagerComponent.setActivityResultHandler(this)
          handleIntent(intent)
          qrCodeScanLaunchResult =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
              qrScanCallback?.resume(result.data?.data?.toString())
              qrScanCallback = null
            }
          viewBinding.passwordManagerComponent.listener = this
          // Returning here is the only way out of onCreate without an exception; if any lookup
          // above fails, control falls through to the throw.
          return
        }
      }
    }
    throw NullPointerException(
      "Missing required view with ID: " + componentView.resources.getResourceName(missingViewId)
    )
  }

  /**
   * When the component is being recreated, its WebView is kept and only the flag is reset;
   * otherwise the web component's views are removed and the WebView is destroyed. The coroutine
   * scope and the update listener are released in both cases.
   */
  override fun onDestroy() {
    super.onDestroy()

    val component = viewBinding.passwordManagerComponent
    if (component.recreating) {
      component.recreating = false
    } else {
      val webComponent = component.viewBinding.passwordManager
      webComponent.removeAllViews()
      webComponent.webView.destroy()
    }

    scope.cancel()
    inAppUpdate.appUpdateManager.unregisterListener(inAppUpdate)
  }

  /**
   * The new intent is handled before super; setIntent is not called, so getIntent still returns
   * the launch intent.
   */
  override fun onNewIntent(intent: Intent) {
    handleIntent(intent)
    super.onNewIntent(intent)
  }

  /**
   * Hides the content unless the PIN screen is showing. pausedAt is set to 0 when no username is
   * stored, and 0 turns off the timeout check in onResume.
   */
  override fun onPause() {
    super.onPause()

    viewBinding.passwordManagerComponent.apply {
      if (currentScreen != Screen.PIN) {
        showScreen(Screen.NONE)
      }
      pausedAt =
        if (pinModule.getStoredUsername() != null) System.currentTimeMillis() else 0L
    }
  }

  override fun onPostCreate(savedInstanceState: Bundle?) {
    super.onPostCreate(savedInstanceState)
    supportActionBar?.hide()
  }

  /**
   * Runs after onNewIntent, so an SSO continuation still pending here had no matching redirect; it
   * is resumed with a "canceled" exception. Errors from the update check or the review prompt go
   * to Sentry when it is enabled and do not stop the screen logic below.
   */
  override fun onResume() {
    super.onResume()

    try {
      if (viewBinding.passwordManagerComponent.ssoContinuation != null) {
        viewBinding.passwordManagerComponent.ssoContinuation?.resumeWithException(Exception("canceled"))
        viewBinding.passwordManagerComponent.ssoContinuation = null
        viewBinding.passwordManagerComponent.ssoRedirectUrl = null
      }

      val updateInfoTask = inAppUpdate.appUpdateManager.appUpdateInfo
      val updateInfoListener = UpdateStateListener(inAppUpdate)
      updateInfoTask.addOnSuccessListener(updateInfoListener)
      updateInfoTask.addOnFailureListener { inAppUpdate.appInfo.errorReporter.report(it) }

      ReviewPrompt.maybeRequestReview(this)
    } catch (exception: Exception) {
      if (Sentry.isEnabled()) {
        Sentry.captureException(exception)
      }
    }

    val comp = viewBinding.passwordManagerComponent

    val pausedAt = comp.pausedAt
    // For example, with pausedAt at 1,000,000 the PIN screen is shown once the current time passes
    // 1,000,000 plus INACTIVITY_TIMEOUT_MILLIS; a pausedAt of 0 never locks.
    val timeout = pausedAt + PasswordManagerComponentWithPin.INACTIVITY_TIMEOUT_MILLIS

    if (pausedAt > 0L && System.currentTimeMillis() > timeout) {
      comp.startPinUnlock()
      comp.showScreen(Screen.PIN)
    } else if (!comp.urlLoaded) {
      comp.showProgressDialog()
    } else {
      // NONE, which onPause sets, maps back to the web view; any other stored screen is shown
      // again as it was.
      when (val lastScreen = comp.currentScreen) {
        Screen.NONE -> comp.showScreen(Screen.WEB_VIEW)
        else -> comp.showScreen(lastScreen)
      }
      comp.viewBinding.passwordManager.notifyResume()
      comp.coroutineScope.launch(block = OpenVerifyPinScreenCoroutine(comp))
    }
  }

  /**
   * Empty on purpose: dismissing the PIN screen needs no action from the activity.
   */
  override fun onPinDismissed() {}

  /**
   * Reads the preference that the debug overlay's capture switch writes; it defaults to false.
   */
  override suspend fun isAutofillMonitoringEnabled(): Boolean =
    PreferenceManager.getDefaultSharedPreferences(applicationContext).getBoolean("DEBUG_shouldCaptureAutofillData", false)

  /**
   * Entries keep their leading slash because handleIntent adds "/" before the lookup. Matching is
   * exact, so "/login" is allowed but "/login/extra" is not.
   */
  companion object {
    @JvmField
    val allowedPaths: List<String> = listOf(
      "/login",
      "/register"
    )
  }
}
