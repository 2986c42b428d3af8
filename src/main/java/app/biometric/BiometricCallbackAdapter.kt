/*
 * Forwards final prompt events to a BiometricCallback; single failed attempts are dropped, so the
 * prompt stays open for another try.
 */
package app.biometric

import androidx.biometric.BiometricPrompt

class BiometricCallbackAdapter(private val callback: BiometricCallback) : BiometricPrompt.AuthenticationCallback() {

    override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
        callback.onError(errorCode, errString)
    }

    override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
        callback.onSuccess(result)
    }

    override fun onAuthenticationFailed() {
        // ignored, no action needed
    }
}
