/*
 * A no-argument callback that asks the PIN component to unlock with biometry.
 */
package pin

import com.elrilio.android.sdk.PasswordManagerComponentWithPin

class BiometryUnlockAction(
    private val pinComponent: PasswordManagerComponentWithPin
) : Function0<Unit> {

    override fun invoke() {
        pinComponent.unlockWithBiometry()
    }
}
