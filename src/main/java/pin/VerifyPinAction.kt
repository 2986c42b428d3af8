/*
 * Starts PIN verification by showing a progress dialog titled for PIN verification and launching
 * VerifyPinCoroutine with the PIN in the component's coroutine scope.
 */
package pin

import com.elrilio.android.R
import com.elrilio.android.sdk.PasswordManagerComponentWithPin
import model.Credentials
import kotlinx.coroutines.launch

class VerifyPinAction(
    private val pinComponent: PasswordManagerComponentWithPin
) : Function2<String, Credentials?, Unit> {

    override fun invoke(pin: String, credentials: Credentials?) {
        // While a dialog is stored on the component, further calls do nothing, so verification is
        // not launched twice.
        if (pinComponent.progressDialog == null) {
            pinComponent.progressDialog = pinComponent.progressDialogBuilder.apply {
                setTitle(R.string.DIALOG_TITLE_VERIFY_PIN)
            }.show()
            pinComponent.coroutineScope.launch(block = VerifyPinCoroutine(pinComponent, pin))
        }
    }
}
