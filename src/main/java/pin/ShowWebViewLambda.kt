/*
 * A no-argument callback object, so code that takes a Function0 can bring the component back to
 * the web view.
 */
package pin

import screens.Screen
import com.elrilio.android.sdk.PasswordManagerComponentWithPin

// Forwards to outer.showScreen(Screen.WEB_VIEW).
internal class ShowWebViewLambda(
    private val outer: PasswordManagerComponentWithPin,
) : Function0<Unit> {

    override fun invoke() {
        outer.showScreen(Screen.WEB_VIEW)
    }
}
