/*
 * A one-argument callback that takes the master password when it is called and, unlike
 * EnableBiometryAfterPinAction, passes true.
 */
package pin

import com.elrilio.android.sdk.PasswordManagerComponentWithPin

// Forwards to outer.enableFingerprint(masterPassword, true).
internal class EnableBiometryLambda (
    private val outer: PasswordManagerComponentWithPin,
) : Function1<String, Unit> {

    override fun invoke(masterPassword: String) {
        outer.enableFingerprint(masterPassword, true)
    }
}
