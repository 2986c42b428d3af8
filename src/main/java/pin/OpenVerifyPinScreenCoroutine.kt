/*
 * Launches URL handling on the component's scope, then either dismisses the progress dialog when
 * already unlocked or starts PIN unlock.
 */
package pin

import com.elrilio.android.sdk.PasswordManagerComponentWithPin
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class OpenVerifyPinScreenCoroutine(private val pinComponent: PasswordManagerComponentWithPin): suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Read before handleOpenUrl is launched, so the branch below uses the state from before
        // that launch.
        val isUnlocked = pinComponent.viewBinding.passwordManager.isUnlocked()

        pinComponent.coroutineScope.launch { pinComponent.handleOpenUrl() }

        if (isUnlocked) {
            pinComponent.dismissProgressDialog()
            return
        }

        pinComponent.startPinUnlock()
    }
}
