/*
 * Checks whether the web view's JavaScript engine supports Object.fromEntries by evaluating a
 * typeof test and suspending until BooleanResultCallback resumes the continuation with a Boolean.
 * When that result is false, it reports WEBVIEW_VERSION_NOT_SUPPORTED to the error reporter. It
 * then shows an indefinite snackbar on the root view, tinted with the red color, which stays until
 * dismissed.
 */
package pin

import android.content.res.ColorStateList
import androidx.core.content.ContextCompat
import com.elrilio.android.R
import com.google.android.material.snackbar.Snackbar
import com.elrilio.android.sdk.PasswordManagerComponentWithPin
import kotlin.coroutines.suspendCoroutine
import webbridge.BooleanResultCallback

internal suspend fun PasswordManagerComponentWithPin.checkWebViewVersion() {
    val component = viewBinding.passwordManager
    val supported: Boolean = suspendCoroutine { cont ->
        component.webInterface.webView.evaluateJavascript(
            "typeof Object.fromEntries === \"function\"",
            BooleanResultCallback(cont),
        )
    }
    if (!supported) {
        options.errorReporter.captureMessage("WEBVIEW_VERSION_NOT_SUPPORTED")
        Snackbar.make(
            viewBinding.root,
            context.getText(R.string.ERRORS_WEBVIEW_NOT_SUPPORTED),
            Snackbar.LENGTH_INDEFINITE,
        ).apply {
            view.backgroundTintList = ColorStateList.valueOf(
                ContextCompat.getColor(
                    this@checkWebViewVersion.context,
                    R.color.sp_persian_red_color,
                )
            )
        }.show()
    }
}
