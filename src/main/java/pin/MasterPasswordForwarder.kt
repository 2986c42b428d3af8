/*
 * Forwards a master password string to the component's changePinListener; a null listener makes
 * the call a no-op.
 */
package pin

import com.elrilio.android.sdk.PasswordManagerComponent

class MasterPasswordForwarder(private val component: PasswordManagerComponent): (String) -> Unit {
    override fun invoke(masterPassword: String) {
        component.changePinListener?.invoke(masterPassword)
    }
}
