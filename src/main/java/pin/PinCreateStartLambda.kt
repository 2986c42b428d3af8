package pin

import screens.Screen
import model.Credentials
import com.elrilio.android.sdk.PasswordManagerComponentWithPin
import com.elrilio.android.sdk.ui.views.PinScreen

// Switches the PIN screen to creation mode and shows it.
internal class PinCreateStartLambda(
    private val outer: PasswordManagerComponentWithPin,
) : Function1<String, Unit> {

    override fun invoke(pin: String) {
        outer.pendingWebViewReturn = true
        val username = outer.getInstallUuid()
        val pinScreen = outer.viewBinding.pinScreen
        pinScreen.show(
            PinScreen.ScreenType.CREATE,
            Credentials(username.toString(), pin),
        )
        outer.showScreen(Screen.PIN)
    }
}
