/*
 * Handles a submitted new PIN and its credentials: it shows a progress dialog, stores the PIN off
 * the main thread in outer.coroutineScope, and then acts on the result. Failure shows an error,
 * clears the input, returns to the web view and logs out. Success clears the input and returns to
 * the web view, then either reloads the web app when PinCreateStartLambda set
 * pendingWebViewReturn, or offers strong biometric unlock. All shared state lives on outer.
 */
package pin

import screens.Screen
import androidx.biometric.BiometricManager
import model.Credentials
import com.elrilio.android.R
import com.elrilio.android.sdk.PasswordManagerComponentWithPin
import debugoverlay.EnableBiometryDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class CreatePinLambda(
    private val outer: PasswordManagerComponentWithPin,
) : Function2<String?, Credentials?, Unit> {

    override fun invoke(pinCode: String?, credentials: Credentials?) {
        if (pinCode == null || credentials == null) return
        // progressDialog is set below before the work starts, so a repeated call while it is
        // non-null starts no second createPin.
        if (outer.progressDialog != null) return

        // Show the PIN creation progress dialog
        outer.progressDialogBuilder.setTitle(R.string.DIALOG_TITLE_CREATE_PIN)
        outer.progressDialog = outer.progressDialogBuilder.show()

        // Launch coroutine in coroutineScope
        outer.coroutineScope.launch {
            // The UI calls after this block run back in coroutineScope's context.
            val success = withContext(Dispatchers.Default) {
                outer.pinModule.pinStore.createPin(pinCode, credentials)
            }

            // Dismiss progress dialog
            outer.dismissProgressDialog()

            if (!success) {
                // PIN creation failed – show error, reset, navigate to WebView, logout
                outer.showErrorSnackbar(R.string.PROBLEM_CREATE_PIN_ERROR)
                outer.viewBinding.pinScreen.clearKeyboardInput()
                outer.showScreen(Screen.WEB_VIEW)
                outer.viewBinding.passwordManager.logout()
                return@launch
            }

            outer.viewBinding.pinScreen.clearKeyboardInput()
            outer.showScreen(Screen.WEB_VIEW)

            if (outer.pendingWebViewReturn) {
                // A PIN change (from the web app's settings) ends back in the web app
                outer.pendingWebViewReturn = false
                outer.reloadWebApp()
                return@launch
            }

            // Check if biometrics is available
            val biometricManager = BiometricManager.from(outer.context)
            val biometricStatus = biometricManager.canAuthenticate(
                BiometricManager.Authenticators.BIOMETRIC_STRONG
            )

            // Any other status, such as no hardware or nothing enrolled, skips the offer.
            if (biometricStatus == BiometricManager.BIOMETRIC_SUCCESS) {
                // Biometrics IS available: offer it
                val dialog = EnableBiometryDialog()
                outer.pinDialog = dialog
                dialog.show(outer.mainActivity.supportFragmentManager, "FingerprintAuthentication")
                // Skipping and enabling lead to the two actions, and only the enable path gets the
                // credentials.
                outer.pinDialog?.cancelCallback = SkipBiometryAction(outer)
                outer.pinDialog?.enableCallback = EnableBiometryAfterPinAction(outer, credentials)
            } else {
                // Biometrics NOT available
                outer.onBiometryDone()
            }
        }
    }
}
