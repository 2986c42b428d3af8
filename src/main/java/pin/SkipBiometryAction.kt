/*
 * A callback that marks the biometry step finished through onBiometryDone and enables nothing
 * itself.
 */
package pin

import com.elrilio.android.sdk.PasswordManagerComponentWithPin

class SkipBiometryAction(private val pinComponent: PasswordManagerComponentWithPin): () -> Unit {
    override fun invoke() {
        pinComponent.onBiometryDone()
    }
}
