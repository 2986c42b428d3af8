package androidx.biometric

import android.hardware.biometrics.BiometricPrompt as FrameworkBiometricPrompt
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import javax.crypto.Cipher
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/**
 * The system's side of the biometric prompt an activity showed last. Robolectric's own
 * ShadowBiometricPrompt answers a success without the crypto object, so the success here goes to the
 * callback the app's prompt handed the system, with the cipher the app put in its crypto object.
 * (In package androidx.biometric to reach the prompt's view model.)
 */
object SystemBiometricPrompt {
    private fun viewModel(activity: FragmentActivity) = ViewModelProvider(activity)[BiometricViewModel::class.java]

    /** The cipher the app gave the prompt; null when no prompt with a crypto object was shown. */
    fun cipher(activity: FragmentActivity): Cipher? = viewModel(activity).cryptoObject?.cipher

    /** The user authenticated with a strong biometric: the system unlocks the app's cipher. */
    fun succeed(activity: FragmentActivity) {
        val viewModel = viewModel(activity)
        val result = ReflectionHelpers.callConstructor(
            FrameworkBiometricPrompt.AuthenticationResult::class.java,
            ClassParameter.from(FrameworkBiometricPrompt.CryptoObject::class.java, FrameworkBiometricPrompt.CryptoObject(viewModel.cryptoObject!!.cipher!!)),
            ClassParameter.from(Int::class.javaPrimitiveType, FrameworkBiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC),
        )
        viewModel.authenticationCallbackProvider.biometricCallback.onAuthenticationSucceeded(result)
    }
}
