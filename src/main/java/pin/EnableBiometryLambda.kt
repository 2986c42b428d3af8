package pin

import com.elrilio.android.sdk.PasswordManagerComponentWithPin

// Forwards to outer.enableFingerprint(pin, true).
internal class EnableBiometryLambda (
    private val outer: PasswordManagerComponentWithPin,
) : Function1<String, Unit> {

    override fun invoke(pin: String) {
        outer.enableFingerprint(pin, true)
    }
}
