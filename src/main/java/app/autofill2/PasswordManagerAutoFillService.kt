/*
 * Builds a delegate that does all autofill work and forwards each fill and save request the system
 * sends to it. onCreate reads stored settings and resources and constructs the delegate with them,
 * plus icon loaders and an error callback. It then sets the delegate's tracking flag. The two
 * request handlers only pass their arguments through, so they depend on onCreate having run first.
 */
package app.autofill2

import android.content.Context
import android.os.CancellationSignal
import android.service.autofill.AutofillService
import android.service.autofill.FillCallback
import android.service.autofill.FillRequest
import android.service.autofill.SaveCallback
import android.service.autofill.SaveRequest
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.preference.PreferenceManager
import com.elrilio.android.R
import com.elrilio.android.MainActivity
import components.UiSdkComponents
import config.BuildInfoProvider
import icon.IconService
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import unnamed.SPAutofillService

public class PasswordManagerAutoFillService : AutofillService() {

  /**
   * Assigned only in onCreate, which the system calls before delivering requests, so the handlers
   * below never see it unset.
   */
  private lateinit var spAutoFillService: SPAutofillService
  /**
   * Resolved by name when the service object is constructed, so if no class with this name exists
   * the service instance cannot be created.
   */
  private val autoFillActivityClass = Class.forName("com.elrilio.android.AutoFillActivityApp")
  private val mainActivityClass = MainActivity::class.java

  private val errorReporter = UiSdkComponents.errorReporter

  override fun onCreate() {
    super.onCreate()
    val buildInfo = BuildInfoProvider.get(applicationContext)
    // Auto capturing defaults to on and the legacy popup to off when the settings file has no
    // entry.
    val autoCapturing = applicationContext.getSharedPreferences(
      "passwordManagerAutofillSettings",
      Context.MODE_MULTI_PROCESS
    ).getBoolean("PREFERENCES_AUTO_CAPTURING", true)

    val legacyPopup = applicationContext.getSharedPreferences(
      "passwordManagerAutofillSettings",
      Context.MODE_MULTI_PROCESS
    ).getBoolean("PREFERENCES_LEGACY_POPUP", false)

    val menuItemOpenAppText =
      resources.getString(
        R.string.OPEN_APP_NAME,
        applicationContext.getString(R.string.app_name)
      )
    val menuItemSelectAccountText =
      resources.getString(R.string.SELECT_SAVED_ACCOUNT)
    val menuItemIcon = ResourcesCompat.getDrawable(
      resources,
      R.drawable.icon_greyscale,
      null
    )!!.toBitmap()

    val inlineAutofillTitle = applicationContext.getString(
      R.string.INLINE_AUTOFILL_TITLE,
      applicationContext.getString(R.string.app_name)
    )

    spAutoFillService = SPAutofillService(
      autoCapturing,
      legacyPopup,
      menuItemOpenAppText,
      menuItemSelectAccountText,
      menuItemIcon,
      inlineAutofillTitle,
      autoFillActivityClass,
      mainActivityClass,
      this,
      IconService(
        applicationContext,
        buildInfo.productUrls.default
      ),
      ResourcesCompat.getDrawable(resources, R.drawable.identity, null)!!.toBitmap(),
      {
        // Maps a card brand string to a drawable name. For example, "hipercard" becomes
        // "generic_card_grey", "mastercard" stays as it is, and "visa" is looked up unchanged.
        val cardIcon = when (it) {
          "mir", "hiper", "hipercard", "elo", "generic-card" -> "generic_card_grey"
          "master-card", "mastercard" -> "mastercard"
          else -> it
        }
        val resourceId = resources.getIdentifier(cardIcon, "drawable", packageName)
        // getIdentifier gives 0 for an unknown name, which yields null instead of a failed
        // drawable lookup.
        if (resourceId == 0) null else ResourcesCompat.getDrawable(resources, resourceId, null)?.toBitmap()
      }
    ).apply {
      errorCallback = { exception, accountUrl ->
        val message = buildString {
          append("Account url: ")
          append(accountUrl ?: "not defined")
          appendLine()
          append(exception.message)
        }

        errorReporter.captureMessage(message)
        errorReporter.report(exception)
      }
    }
    // Set after construction from the app's default preferences, and off unless that debug key is
    // true.
    spAutoFillService.trackingEnabled = PreferenceManager.getDefaultSharedPreferences(applicationContext)
      .getBoolean("DEBUG_shouldCaptureAutofillData", false)
  }
  override fun onFillRequest(
    request: FillRequest,
    cancellationSignal: CancellationSignal,
    callback: FillCallback
  ) {
    // launch returns at once, so the answer reaches the system only through callback once the
    // delegate finishes on the main thread.
    MainScope().launch {
      spAutoFillService.handleFillRequest(
        request,
        cancellationSignal,
        callback
      )
    }
  }

  override fun onSaveRequest(request: SaveRequest, callback: SaveCallback) {
    // Handled directly on the calling thread, with no coroutine.
    spAutoFillService.handleSaveRequest(request, callback)
  }
}
