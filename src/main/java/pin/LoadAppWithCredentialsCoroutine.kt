package pin

import com.elrilio.android.R
import com.elrilio.android.sdk.PasswordManagerComponentWithPin
import kotlinx.coroutines.CoroutineScope
import model.Credentials

class LoadAppWithCredentialsCoroutine(private val pinComponent: PasswordManagerComponentWithPin, private val credentials: Credentials): suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val isUnlocked = pinComponent.viewBinding.component.isUnlocked()

        if (pinComponent.pausedAt != 0L && isUnlocked || pinComponent.webAppNotReady) {
            pinComponent.pausedAt = 0L
            pinComponent.dismissProgressDialog()
            pinComponent.showScreen(Screen.WEB_VIEW)
            pinComponent.viewBinding.pinLayout.showWebView()
            pinComponent.viewBinding.pinLayout.showPin()
        }
        else {
            pinComponent.dismissProgressDialog()

            val progressDialogBuilder = pinComponent.progressDialogBuilder
            progressDialogBuilder.setTitle(R.string.DIALOG_TITLE_LOGIN_INTO_APP)
            pinComponent.progressDialog = progressDialogBuilder.build()

            pinComponent.viewBinding.component.login(credentials)
        }
    }
}
