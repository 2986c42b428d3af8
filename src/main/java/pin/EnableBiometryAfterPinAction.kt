/*
 * A callback that turns on fingerprint unlock with the password from the stored credentials,
 * passing false as the second argument.
 */
package pin

import com.elrilio.android.sdk.PasswordManagerComponentWithPin
import model.Credentials

class EnableBiometryAfterPinAction(private val pinComponent: PasswordManagerComponentWithPin, private val credentials: Credentials): () -> Unit {
    override fun invoke() {
        pinComponent.enableFingerprint(credentials.password, false)
    }
}
