/*
 * Forwards a Boolean flag to the component's enableScreenshotListener; a null listener makes the
 * call a no-op.
 */
package pin

import com.elrilio.android.sdk.PasswordManagerComponent

class ScreenshotListenerForwarder(private val component: PasswordManagerComponent): (Boolean) -> Unit {
    override fun invoke(flag: Boolean) {
        component.enableScreenshotListener?.invoke(flag)
    }

}
