/*
 * Registers three result launchers as soon as it is built, for either an activity or a fragment,
 * and sends their answers back through callbacks the owner can set. The permission result and the
 * autofill settings result both end in onCheckAutofill. The document result writes fileBytes to
 * the URI the user picked, so the caller sets fileBytes before launching createDocumentLauncher.
 * launchAutofillSettings falls back to onShowWebView when no settings screen can be opened.
 */
package helpers

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import reporting.ErrorReporter

/**
 * The activity results the component waits for: the notification permission, the document an
 * export is written to and the system autofill settings.
 */
class ActivityResultHandlers private constructor(
    caller: ActivityResultCaller,
    private val host: () -> FragmentActivity,
    val errorReporter: ErrorReporter,
) {
    /**
     * The host lambda looks up the activity each time it is needed, so a fragment's
     * requireActivity is not called during construction.
     */
    constructor(activity: FragmentActivity, errorReporter: ErrorReporter) : this(activity, { activity }, errorReporter)

    constructor(fragment: Fragment, errorReporter: ErrorReporter) :
        this(fragment, { fragment.requireActivity() }, errorReporter)

    val activity: FragmentActivity get() = host()

    var onShowWebView: () -> Unit = {}
    var onCheckAutofill: () -> Unit = {}

    /** The bytes written to the document the user picks. */
    var fileBytes: ByteArray? = null

    /**
     * registerForActivityResult runs in the initializer, so this object has to be built before its
     * caller reaches STARTED, as AndroidX requires.
     */
    val notificationPermissionLauncher: ActivityResultLauncher<String> =
        caller.registerForActivityResult(ActivityResultContracts.RequestPermission()) { onCheckAutofill() }

    val createDocumentLauncher: ActivityResultLauncher<Intent> =
        caller.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val uri = result.data?.data
            // A cancelled picker or a missing URI writes nothing, and any failure while opening or
            // writing the stream is reported rather than thrown.
            if (result.resultCode == Activity.RESULT_OK && uri != null) {
                try {
                    activity.contentResolver.openOutputStream(uri)!!.use { it.write(fileBytes) }
                } catch (e: Exception) {
                    errorReporter.report(e)
                }
            }
            // Cleared after every result, so a later export never writes the bytes of an earlier
            // one.
            fileBytes = null
        }

    private val autofillSettingsLauncher: ActivityResultLauncher<Intent> =
        caller.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { onCheckAutofill() }

    fun launchAutofillSettings() {
        // The package: URI names this app as the autofill service the user should pick.
        val intent = Intent(Settings.ACTION_REQUEST_SET_AUTOFILL_SERVICE, Uri.parse("package:" + activity.packageName))
        try {
            autofillSettingsLauncher.launch(intent)
        } catch (e: ActivityNotFoundException) {
            errorReporter.report(e)
            onShowWebView()
        }
    }
}
