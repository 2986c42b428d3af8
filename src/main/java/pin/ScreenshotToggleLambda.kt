/*
 * Adapts a Boolean callback to the component's optional screenshot listener; with no listener set,
 * a call does nothing.
 */
package pin

import com.elrilio.android.sdk.PasswordManagerComponentWithPin

// Forwards to outer.enableScreenshotListener.invoke(enabled).
internal class ScreenshotToggleLambda(
    private val outer: PasswordManagerComponentWithPin,
) : Function1<Boolean, Unit> {

    override fun invoke(enabled: Boolean) {
        outer.enableScreenshotListener?.invoke(enabled)
    }
}
