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
import androidx.viewbinding.ViewBindings
import app.autofill.AutofillCache
import com.elrilio.android.R
import com.elrilio.android.sdk.LogoutLambda
import com.elrilio.android.sdk.PasswordManagerComponent
import com.elrilio.android.sdk.PasswordManagerComponentWithPin
import com.elrilio.android.sdk.ui.views.EnableAutoFillView
import com.elrilio.android.sdk.ui.views.PinScreen
import com.scottyab.rootbeer.RootBeerNative
import componentbinding.PasswordManagerComponentWithPinBinding
import core.AppOptions
import core.InAppUpdate
import core.StartupChecks
import core.UpdateInfoListener
import databinding.ActivityMainBinding
import debugoverlay.ComponentActionListener
import debugoverlay.ComponentClickListener
import debugoverlay.DebugOverlay
import debugoverlay.NotificationTestClickListener
import debugoverlay.OverlayActionListener
import debugoverlay.OverlayButtonListener
import debugoverlay.OverlayClickListener
import debugoverlay.OverlayCommandListener
import debugoverlay.RouteSpinnerListener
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
import listeners.OptionsClickListener
import ma.a0_2
import model.CapturedAccount
import notifications.NotificationItem
import notifications.NotificationRepository
import pin.AccountsListHandler
import pin.BiometryListenerForwarder
import pin.BiometryToggleLambda
import pin.ClearSessionAction
import pin.CloseAutoFillLambda
import pin.CreatePinLambda
import pin.CryptoKeysHandler
import pin.EnableAutoFillLambda
import pin.LogoClickLambda
import pin.MasterPasswordForwarder
import pin.NavigationLambda
import pin.PinCompleteAction
import pin.PinLogoutLambda
import pin.ResumeCoroutine
import pin.SafeIntInvokeAction
import pin.SaveCredentialsHandler
import pin.SaveNoteAction
import pin.ScreenState
import pin.ScreenshotListenerForwarder
import pin.ScreenshotToggleLambda
import pin.SetupCoroutine
import pin.ShowPinSettingsLambda
import pin.SkipAutoFillLambda
import pin.StorageActionWrapper
import pin.VerifyPinAction
import pinlock.PinModule
import routes.RouteNames
import switches.CaptureToggleListener
import util.AppWebChromeClient
import util.LocaleHelper
import webbridge.BackButtonCallback
import webbridge.HandlerMessageLambda
import webbridge.HandlerResultLambda
import webbridge.JsBridgeClient

class MainActivity : AppCompatActivity(), PasswordManagerComponentWithPin.Listener {

  lateinit var viewBinding: ActivityMainBinding
  lateinit var inAppUpdate: InAppUpdate

  lateinit var qrCodeScanLaunchResult: ActivityResultLauncher<Intent>

  var qrScanCallback: ScanResultContinuation? = null

  val scope = MainScope()

  fun handleIntent(intent: Intent) {

    val autoFillLogin = intent.getBooleanExtra("AUTO_FILL_LOGIN", false)
    val handleLogout = intent.getBooleanExtra("HANDLE_LOGOUT", false)

    val redirectUrlExtra = intent.getStringExtra("redirectUrl")

    val capturedAccountUrl = intent.getStringExtra("accountUrl")
    val capturedAccountUsername = intent.getStringExtra("username")
    val capturedAccountPassword = intent.getStringExtra("password")

    val dataString = intent.data.toString()

    viewBinding.passwordManagerComponent.apply {

      urlFromIntent = redirectUrlExtra
      loginFromAutoFill = autoFillLogin

      val currentSsoRedirectUrl = ssoRedirectUrl
      if (currentSsoRedirectUrl != null && dataString.startsWith(currentSsoRedirectUrl)) {
        ssoContinuation?.resume(dataString)
        ssoContinuation = null
        ssoRedirectUrl = null
      }

      if (handleLogout) {
        resetWebApp()
      }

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
          if (!allowedPaths.contains("/$route")) {
            return@apply
          }
          urlFromIntent = trimmedUrl
        } catch (exception: Exception) {
          exception.message
          if (Sentry.isEnabled()) {
            Sentry.captureException(exception)
          }
        }
      }
    }
  }

  override suspend fun readQrCode(): String =
    suspendCoroutine { cont ->
      val scanQrCodeIntent = Intent(this, QrCodeScannerActivity::class.java)
      qrCodeScanLaunchResult.launch(scanQrCodeIntent)
      qrScanCallback = ScanResultContinuation(cont)
    }

  override fun attachBaseContext(base: Context) {
    val newLocale = LocaleHelper.getLanguage(base)
    if (newLocale.isEmpty()) {
      super.attachBaseContext(base)
    } else {
      super.attachBaseContext(LocaleHelper.wrapContext(base, newLocale))
    }
  }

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
    val rootCheck = o9.a_2(applicationContext)
    val rootAppPackages = a0_2.q.asList()
    if (!rootCheck.b(ArrayList(rootAppPackages))) {
      val dangerousAppPackages = ArrayList<String>()
      dangerousAppPackages.addAll(a0_2.r.asList())
      if (!rootCheck.b(dangerousAppPackages) && !rootCheck.a("su")) {
        val dangerousProps = HashMap<String, String>()
        dangerousProps["ro.debuggable"] = "1"
        dangerousProps["ro.secure"] = "0"
        var props: Array<String>?
        try {
          val inputStream = Runtime.getRuntime().exec("getprop").inputStream
          props = if (inputStream != null) {
            Scanner(inputStream).useDelimiter("\\A").next().split("\n")
              .dropLastWhile { it.isEmpty() }.toTypedArray()
          } else {
            null
          }
        } catch (e: IOException) {
          e.printStackTrace()
          props = null
        } catch (e: NoSuchElementException) {
          e.printStackTrace()
          props = null
        }
        var dangerousPropFound = false
        if (props != null) {
          for (line in props) {
            for (key in dangerousProps.keys) {
              if (line.contains(key)) {
                val badValue = "[" + dangerousProps[key] + "]"
                if (line.contains(badValue)) {
                  a0_2.x("$key = $badValue detected!")
                  dangerousPropFound = true
                }
              }
            }
          }
        }
        if (!dangerousPropFound) {
          var mounts: Array<String>?
          try {
            val inputStream = Runtime.getRuntime().exec("mount").inputStream
            mounts = if (inputStream != null) {
              Scanner(inputStream).useDelimiter("\\A").next().split("\n")
                .dropLastWhile { it.isEmpty() }.toTypedArray()
            } else {
              null
            }
          } catch (e: IOException) {
            e.printStackTrace()
            mounts = null
          } catch (e: NoSuchElementException) {
            e.printStackTrace()
            mounts = null
          }
          var rwPathFound = false
          if (mounts != null) {
            for (line in mounts) {
              val parts = line.split(" ").dropLastWhile { it.isEmpty() }
              if (parts.size < 6) {
                a0_2.f("Error formatting mount line: $line")
              } else {
                val mountPoint = parts[2]
                var mountOptions = parts[5]
                val pathsToCheck = a0_2.t
                for (index in 0 until 7) {
                  val path = pathsToCheck[index]
                  if (mountPoint.equals(path, ignoreCase = true)) {
                    mountOptions = mountOptions.replace("(", "").replace(")", "")
                    val optionList = mountOptions.split(",").dropLastWhile { it.isEmpty() }
                    for (option in optionList) {
                      if (option.equals("rw", ignoreCase = true)) {
                        a0_2.x("$path path is mounted with rw permissions! $line")
                        rwPathFound = true
                        break
                      }
                    }
                  }
                }
              }
            }
          }
          if (!rwPathFound) {
            val buildTags = Build.TAGS
            if (!(buildTags != null && buildTags.contains("test-keys"))) {
              var process: Process? = null
              val suFound = try {
                process = Runtime.getRuntime().exec(arrayOf("which", "su"))
                BufferedReader(InputStreamReader(process.inputStream)).readLine() != null
              } catch (e: Throwable) {
                false
              } finally {
                process?.destroy()
              }
              if (!suFound) {
                val nativeRootFound: Boolean
                if (!RootBeerNative.a) {
                  a0_2.f("We could not load the native library to test for root")
                  nativeRootFound = false
                } else {
                  val paths = a0_2.j()
                  val suPaths = Array(paths.size) { index -> paths[index] + "su" }
                  val rootBeerNative = RootBeerNative()
                  nativeRootFound = try {
                    rootBeerNative.setLogDebugMessages(true)
                    rootBeerNative.checkForRoot(suPaths) > 0
                  } catch (e: UnsatisfiedLinkError) {
                    false
                  }
                }
                if (!nativeRootFound && !rootCheck.a("magisk")) {
                  return false
                }
              }
            }
          }
        }
      }
    }
    return true
  }

  override fun takeCapturedAccount(): Any =
    PreferenceManager.getDefaultSharedPreferences(applicationContext).getBoolean("screenshotEnabled", false)

  override fun onBackPressed() {
    val component = viewBinding.passwordManagerComponent
    if (component.fromCaptureFlow) {
      component.viewBinding.passwordManagerComponent.webView.evaluateJavascript(
        "var style = document.createElement('style'); " +
          "style.innerHTML = '.navigation-top-navbar-wrapper{ display: block; } .navigation-content{ height: reset; }'; " +
          "style.id = 'android-navigation-disabler';" +
          "if(!document.getElementById('android-navigation-disabler'))" +
          "{document.head.appendChild(style);}else{document.head.removeChild(document.getElementById(\"android-navigation-disabler\"));" +
          "document.head.appendChild(style);}",
        null
      )
      component.viewBinding.passwordManagerComponent.navigateTo("/accounts")
      component.fromCaptureFlow = false
      component.capturedAccount = null
      component.mainActivity.finishAndRemoveTask()
    }

    if (component.viewBinding.pinScreen.visibility == View.VISIBLE) {
      if (component.viewBinding.pinScreen.screenType == PinScreen.ScreenType.REENTER) {
        component.viewBinding.pinScreen.resetPin()
        component.viewBinding.pinScreen.clearInput()
        return
      }
      if (component.pendingWebViewReturn) {
        component.viewBinding.pinScreen.clearInput()
        component.viewBinding.pinScreen.dismiss()
        component.showScreen(ScreenState.WEB_VIEW)
        return
      }
    }

    component.viewBinding.passwordManagerComponent.webInterface.webView.evaluateJavascript(
      "window.callWhenNativeBackButton()",
      BackButtonCallback
    )
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    inAppUpdate = InAppUpdate(this, AppOptions(applicationContext))

    val view = layoutInflater.inflate(R.layout.activity_main, null, false)
    val rootLayout = view as FrameLayout
    val passwordManagerComponent =
      ViewBindings.findChildViewById<PasswordManagerComponentWithPin>(view, R.id.passwordManagerComponent)
        ?: throw NullPointerException(
          "Missing required view with ID: " + view.resources.getResourceName(R.id.passwordManagerComponent)
        )
    viewBinding = ActivityMainBinding(rootLayout, rootLayout, passwordManagerComponent)

    passwordManagerComponent.setEnableScreenshotListener { isEnabled: Boolean ->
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
    val componentOptions = AppOptions(applicationContext)
    component.options = componentOptions
    component.mainActivity = this

    val componentView = LayoutInflater.from(component.context)
      .inflate(R.layout.password_manager_component_with_pin, null, false)
    var missingViewId = R.id.enable_auto_fill_view
    val enableAutoFillView =
      ViewBindings.findChildViewById<EnableAutoFillView>(componentView, R.id.enable_auto_fill_view)
    if (enableAutoFillView != null) {
      val componentLayout = componentView as FrameLayout
      missingViewId = R.id.password_manager_component
      val webComponent =
        ViewBindings.findChildViewById<PasswordManagerComponent>(componentView, R.id.password_manager_component)
      if (webComponent != null) {
        missingViewId = R.id.pin_screen
        val pinScreen = ViewBindings.findChildViewById<PinScreen>(componentView, R.id.pin_screen)
        if (pinScreen != null) {
          component.viewBinding =
            PasswordManagerComponentWithPinBinding(componentLayout, enableAutoFillView, webComponent, pinScreen)
          webComponent.options = componentOptions
          val notificationRepository = NotificationRepository(webComponent.context.applicationContext)
          webComponent.webView = WebView(webComponent.context)
          webComponent.webInterface = JsBridgeClient(webComponent.webView, componentOptions)
          webComponent.autofillCache = AutofillCache(webComponent.context)
          webComponent.addView(webComponent.webView)

          val webInterface = webComponent.webInterface
          webInterface.listener = component
          val webView = webInterface.webView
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
          webView.webChromeClient = AppWebChromeClient()

          val promiseBridge = webInterface.promiseBridge
          val bridgeWebView = webInterface.webView
          promiseBridge.webView = bridgeWebView
          bridgeWebView.addJavascriptInterface(promiseBridge, "NativePromiseResolver")
          val promiseResolver = webInterface.promiseResolver
          val resolverWebView = webInterface.webView
          promiseResolver.webView = resolverWebView
          resolverWebView.addJavascriptInterface(promiseResolver, "NativePromiseResolver")
          webInterface.webView.addJavascriptInterface(webInterface, "Android")

          val handlerRegistry = webInterface.handlerRegistry
          val messageHandlers = arrayListOf(
            webInterface.messageHandler,
            webInterface.requestHandler,
            webInterface.eventHandler,
            webInterface.commandHandler
          )
          val resultCallback = HandlerResultLambda(webInterface)
          val messageCallback = HandlerMessageLambda(webInterface)
          handlerRegistry.handlers.addAll(messageHandlers)
          handlerRegistry.messageCallback = messageCallback
          for (handler in handlerRegistry.handlers) {
            handler.resultCallback = resultCallback
            handler.messageCallback = messageCallback
          }
          webInterface.webView.webViewClient = webInterface
          webInterface.webView.loadUrl("https://appassets.androidplatform.net/assets/webapp/index.html")

          webComponent.webInterface.screensListener = ScreenshotListenerForwarder(webComponent)
          webComponent.webInterface.accountsListHandler = AccountsListHandler(webComponent)
          webComponent.webInterface.clearSessionAction = ClearSessionAction(webComponent)
          webComponent.webInterface.biometryListener = BiometryListenerForwarder(webComponent)
          webComponent.webInterface.masterPasswordInvokeAction = MasterPasswordForwarder(webComponent)
          webComponent.webInterface.cryptoKeysHandler = CryptoKeysHandler(webComponent)
          webComponent.webInterface.saveCredentialsHandler = SaveCredentialsHandler(webComponent)
          webComponent.webInterface.storageAction = StorageActionWrapper(notificationRepository, componentOptions)
          webComponent.webInterface.invokeAction = SafeIntInvokeAction(notificationRepository, componentOptions)
          webComponent.webInterface.saveNoteHandler = SaveNoteAction(notificationRepository, componentOptions)

          component.viewBinding.passwordManagerComponent.setEnableScreenshotListener(
            ScreenshotToggleLambda(component)
          )
          component.coroutineScope.launch(block = SetupCoroutine(component, null))
          component.pinModule = PinModule(component.context, component.options)

          component.viewBinding.passwordManagerComponent.setEnableBiometryListener(BiometryToggleLambda(component))
          component.viewBinding.passwordManagerComponent.setLogoutListener(LogoutLambda(component))
          component.viewBinding.passwordManagerComponent.navigationListener = NavigationLambda(component)

          val dialogBuilder = p3.g.a_2(component.context)
          dialogBuilder.x = true
          dialogBuilder.y = -2
          dialogBuilder.q = false
          dialogBuilder.r = false
          component.progressDialogBuilder = dialogBuilder

          component.viewBinding.pinScreen.setLogoutListener(PinLogoutLambda(component))
          component.viewBinding.pinScreen.setVerifyPinListener(VerifyPinAction(component))
          val componentPinScreen = component.viewBinding.pinScreen
          componentPinScreen.pinCompleteListener = PinCompleteAction(component)
          val logoClicks = da.k_2()
          componentPinScreen.setLogoClickListener(LogoClickLambda(logoClicks, component))
          component.viewBinding.pinScreen.setCreatePinListener(CreatePinLambda(component))
          component.viewBinding.pinScreen.setSettingsButtonListener(ShowPinSettingsLambda(component))

          val componentBinding = component.viewBinding
          val autoFillView = componentBinding.enableAutoFillView
          autoFillView.enableListener = EnableAutoFillLambda(component)
          autoFillView.skipListener = SkipAutoFillLambda(component)
          autoFillView.closeListener = CloseAutoFillLambda(component)
          componentBinding.pinScreen.setSettingsVisibility(component.options.isSettingsVisible())

          component.addView(component.viewBinding.root)

          if (component.options.isDebugOverlayEnabled()) {
            val debugOverlay = DebugOverlay(component.context)
            val overlayComponent = component.viewBinding.passwordManagerComponent
            val overlayOptions = component.options
            debugOverlay.setPwmComponent(overlayComponent)
            val routeAdapter =
              ArrayAdapter(debugOverlay.context, android.R.layout.simple_spinner_item, RouteNames.routes)
            routeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            val overlayBinding = debugOverlay.viewBinding
            overlayBinding.routeSpinner.setAdapter(routeAdapter)
            overlayBinding.routeSpinner.setOnItemSelectedListener(RouteSpinnerListener(debugOverlay))
            overlayBinding.componentClickButton.setOnClickListener(ComponentClickListener(overlayComponent, 0))
            overlayBinding.closeButton.setOnClickListener(DebugOverlay::onDebugButtonClick)
            overlayBinding.componentActionButton.setOnClickListener(ComponentActionListener(overlayComponent, 0))
            overlayBinding.componentAltClickButton.setOnClickListener(ComponentClickListener(overlayComponent, 1))
            overlayBinding.optionsButton.setOnClickListener(OptionsClickListener(debugOverlay, overlayOptions, 1))
            overlayBinding.overlayButton.setOnClickListener(OverlayClickListener(debugOverlay, 2))
            overlayBinding.componentMenuButton.setOnClickListener(
              com.google.android.material.datepicker.q_2(overlayComponent, 5)
            )
            overlayBinding.overlayActionButton.setOnClickListener(OverlayActionListener(debugOverlay, 2))
            overlayBinding.overlayCommandButton.setOnClickListener(OverlayButtonListener(debugOverlay, 0))
            overlayBinding.overlayToggleButton.setOnClickListener(OverlayCommandListener(debugOverlay, 1))
            overlayBinding.overlayToggleAltButton.setOnClickListener(OverlayCommandListener(debugOverlay, 0))
            overlayBinding.overlayAltButton.setOnClickListener(OverlayClickListener(debugOverlay, 0))
            overlayBinding.overlayMenuButton.setOnClickListener(
              com.google.android.material.datepicker.q_2(debugOverlay, 4)
            )
            overlayBinding.overlayActionAltButton.setOnClickListener(OverlayActionListener(debugOverlay, 1))
            overlayBinding.captureAutofillSwitch.isChecked =
              PreferenceManager.getDefaultSharedPreferences(debugOverlay.context)
                .getBoolean("DEBUG_shouldCaptureAutofillData", false)
            overlayBinding.captureAutofillSwitch.setOnCheckedChangeListener(CaptureToggleListener(debugOverlay, 1))
            val testNotification = NotificationItem("Title", "Content", 0L, "/settings")
            overlayBinding.testNotificationButton.setOnClickListener(
              NotificationTestClickListener(debugOverlay, testNotification, overlayOptions)
            )
            debugOverlay.updateState()
            overlayBinding.overlayExtraButton.setOnClickListener(OverlayClickListener(debugOverlay, 1))
            debugOverlay.viewBinding.closeButton.setOnClickListener(
              com.google.android.material.datepicker.q_2(component, 3)
            )
            component.addView(debugOverlay)
          }

          viewBinding.passwordManagerComponent.setActivityResultHandler(this)
          handleIntent(intent)
          qrCodeScanLaunchResult =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult(), x.e0_2(this, 7))
          viewBinding.passwordManagerComponent.setListener(this)
          return
        }
      }
    }
    throw NullPointerException(
      "Missing required view with ID: " + componentView.resources.getResourceName(missingViewId)
    )
  }

  override fun onDestroy() {
    super.onDestroy()

    val component = viewBinding.passwordManagerComponent
    if (component.recreating) {
      component.recreating = false
    } else {
      val webComponent = component.viewBinding.passwordManagerComponent
      webComponent.removeAllViews()
      webComponent.webView.destroy()
    }

    scope.cancel()
    inAppUpdate.appUpdateManager.a(inAppUpdate)
  }

  override fun onNewIntent(intent: Intent) {
    handleIntent(intent)
    super.onNewIntent(intent)
  }

  override fun onPause() {
    super.onPause()

    viewBinding.passwordManagerComponent.apply {
      if (routeFromWebApp != ScreenState.PIN) {
        showScreen(ScreenState.NONE)
      }
      pausedAt =
        if (pinModule.savedPin() != null) System.currentTimeMillis() else 0L
    }
  }

  override fun onPostCreate(savedInstanceState: Bundle?) {
    super.onPostCreate(savedInstanceState)
    supportActionBar?.hide()
  }

  override fun onResume() {
    super.onResume()

    try {
      if (viewBinding.passwordManagerComponent.ssoContinuation != null) {
        viewBinding.passwordManagerComponent.ssoContinuation?.resumeWithException(Exception("canceled"))
        viewBinding.passwordManagerComponent.ssoContinuation = null
        viewBinding.passwordManagerComponent.ssoRedirectUrl = null
      }

      val updateInfoTask = inAppUpdate.appUpdateManager.c()
      val updateInfoListener = UpdateInfoListener(inAppUpdate)
      updateInfoTask.c(x.e1(updateInfoListener, 7))
      inAppUpdate.appUpdateManager.c().b(x.j_2(inAppUpdate, 12))

      StartupChecks.check(this)
    } catch (exception: Exception) {
      exception.message
      if (Sentry.isEnabled()) {
        Sentry.captureException(exception)
      }
    }

    val comp = viewBinding.passwordManagerComponent

    val pausedAt = comp.pausedAt
    val timeout = pausedAt + PasswordManagerComponentWithPin.INACTIVITY_TIMEOUT_MILLIS

    if (pausedAt > 0L && System.currentTimeMillis() > timeout) {
      comp.startPinUnlock()
      comp.showScreen(ScreenState.PIN)
    } else if (!comp.urlLoaded) {
      comp.showProgressDialog()
    } else {
      when (val lastScreen = comp.routeFromWebApp) {
        ScreenState.NONE -> comp.showScreen(ScreenState.WEB_VIEW)
        else -> comp.showScreen(lastScreen)
      }
      comp.viewBinding.passwordManagerComponent.notifyResume()
      comp.coroutineScope.launch(block = ResumeCoroutine(comp, null))
    }
  }

  override fun onComponentEvent() {}

  companion object {
    @JvmField
    val allowedPaths: List<String> = listOf(
      "/login",
      "/register"
    )
  }
}
