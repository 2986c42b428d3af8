/*
 * Receives the final outcome of a biometric prompt: an error or success.
 */
package app.biometric

import androidx.biometric.BiometricPrompt

interface BiometricCallback {
    fun onError(errorCode: Int, errString: CharSequence)
    fun onSuccess(result: BiometricPrompt.AuthenticationResult)
}
