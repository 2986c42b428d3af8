package pin

import com.elrilio.android.R
import com.elrilio.android.sdk.PasswordManagerComponentWithPin
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ma.h0_2
import model.Credentials

class VerifyPinCoroutine(private val pinComponent: PasswordManagerComponentWithPin, private val pin: String?): suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val validPin = withContext(h0_2.a) { pinComponent.pinModule.isPinValid(pin!!) }

        pinComponent.dismissProgressDialog()

        if (!validPin) {
            pinComponent.viewBinding.pinLayout.showError()
            return
        }
        else {
            val credentials: Credentials? = withContext(h0_2.a) {
                pinComponent.pinModule.pinCredentials()
            }

            pinComponent.showProgressDialog()
            pinComponent.viewBinding.pinLayout.showPin()

            if (credentials == null) {
                pinComponent.viewBinding.pinLayout.showWebView()
                pinComponent.showScreen(Screen.WEB_VIEW)
                pinComponent.showErrorSnackbar(R.string.PROBLEM_CHECK_PIN_CREDENTIALS)
                pinComponent.resetWebApp()
            }
            else {
                pinComponent.coroutineScope.launch(block = LoadAppWithCredentialsCoroutine(pinComponent, credentials))
            }
        }
    }
}
