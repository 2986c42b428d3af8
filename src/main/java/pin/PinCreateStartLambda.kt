package pin

import screens.Screen
import model.Credentials
import com.elrilio.android.sdk.PasswordManagerComponentWithPin
import com.elrilio.android.sdk.ui.views.PinScreen

// Switches the PIN screen to creation mode and shows it; the new PIN seals the stored username
// with the master password the web app sends.
internal class PinCreateStartLambda(
    private val outer: PasswordManagerComponentWithPin,
) : Function1<String, Unit> {

    override fun invoke(masterPassword: String) {
        val username = outer.pinModule.getStoredUsername() ?: return
        outer.pendingWebViewReturn = true
        val pinScreen = outer.viewBinding.pinScreen
        pinScreen.show(
            PinScreen.ScreenType.CREATE,
            Credentials(username, masterPassword),
        )
        outer.showScreen(Screen.PIN)
    }
}
