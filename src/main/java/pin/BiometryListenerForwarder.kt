/*
 * Forwards a biometry string to the component's enableBiometryListener; a null listener makes the
 * call a no-op.
 */
package pin

import com.elrilio.android.sdk.PasswordManagerComponent

class BiometryListenerForwarder(private val component: PasswordManagerComponent): (String) -> Unit {
    override fun invoke(biometry: String) {
        component.enableBiometryListener?.invoke(biometry)
    }

}
