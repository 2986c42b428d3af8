/*
 * After a PIN has yielded credentials, decides whether the web view can simply be shown again or
 * the app must be unlocked with those credentials behind a progress dialog.
 */
package pin

import screens.Screen
import com.elrilio.android.R
import com.elrilio.android.sdk.PasswordManagerComponentWithPin
import kotlinx.coroutines.CoroutineScope
import model.Credentials

class LoadAppWithCredentialsCoroutine(private val pinComponent: PasswordManagerComponentWithPin, private val credentials: Credentials): suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val isUnlocked = pinComponent.viewBinding.passwordManager.isUnlocked()

        // Kotlin binds && tighter than ||, so this path runs when a pause was recorded and the
        // manager is unlocked, or whenever webAppNotReady is true regardless of the other two.
        if (pinComponent.pausedAt != 0L && isUnlocked || pinComponent.webAppNotReady) {
            pinComponent.pausedAt = 0L
            pinComponent.dismissProgressDialog()
            pinComponent.showScreen(Screen.WEB_VIEW)
            pinComponent.viewBinding.pinScreen.hide()
            pinComponent.viewBinding.pinScreen.resetAttemptCount()
        }
        else {
            pinComponent.dismissProgressDialog()

            val progressDialogBuilder = pinComponent.progressDialogBuilder
            progressDialogBuilder.setTitle(R.string.DIALOG_TITLE_LOGIN_INTO_APP)
            pinComponent.progressDialog = progressDialogBuilder.show()

            pinComponent.viewBinding.passwordManager.unlockApp(credentials)
        }
    }
}
