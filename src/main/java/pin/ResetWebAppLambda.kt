/*
 * A no-argument callback that asks the PIN component to reset the web app.
 */
package pin

import com.elrilio.android.sdk.PasswordManagerComponentWithPin

internal class ResetWebAppLambda(
    private val outer: PasswordManagerComponentWithPin,
) : Function0<Unit> {

    override fun invoke() {
        outer.resetWebApp()
    }
}
