/*
 * Checks an entered PIN off the main thread and, if it is valid, fetches stored credentials and
 * either hands them to LoadAppWithCredentialsCoroutine or falls back to the web view with an
 * error.
 */
package pin

import screens.Screen
import com.elrilio.android.R
import com.elrilio.android.sdk.PasswordManagerComponentWithPin
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.Dispatchers
import model.Credentials

class VerifyPinCoroutine(private val pinComponent: PasswordManagerComponentWithPin, private val pin: String?): suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // pin!! throws if pin is null; the check runs on Dispatchers.Default and then resumes on
        // the caller's context.
        val validPin = withContext(Dispatchers.Default) { pinComponent.pinModule.isPinValid(pin!!) }

        pinComponent.dismissProgressDialog()

        if (!validPin) {
            pinComponent.viewBinding.pinScreen.onPinEntered()
            return
        }
        else {
            val credentials: Credentials? = withContext(Dispatchers.Default) {
                pinComponent.pinModule.pinCredentials()
            }

            pinComponent.showProgressDialog()
            pinComponent.viewBinding.pinScreen.resetAttemptCount()

            // Null credentials despite a valid PIN: hide the pin screen, show the web view with an
            // error and reset the web app.
            if (credentials == null) {
                pinComponent.viewBinding.pinScreen.hide()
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
