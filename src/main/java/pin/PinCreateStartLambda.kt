package pin

import auth.Credentials
import com.elrilio.android.sdk.PasswordManagerComponentWithPin
import com.elrilio.android.sdk.ui.views.PinScreen

// Switches the PIN screen to creation mode and shows it.
private class PinCreateStartLambda(
    private val outer: PasswordManagerComponentWithPin,
) : Function1<String, Unit> {

    override fun invoke(pin: String) {
        outer.pendingWebViewReturn = true
        val username = outer.pinModule.getInstallUuid()
        val pinScreen = outer.viewBinding.pinScreen
        pinScreen.setMode(
            PinScreen.Mode.CREATE,
            Credentials(username!!, pin),
        )
        outer.showScreen(Screen.PIN)
    }
}
