/*
 * Encrypts and decrypts a payload with a keystore key that only a strong biometric prompt unlocks.
 * enableBiometry prepares an encrypting cipher, and the payload-taking authenticate prepares a
 * decrypting one with the stored IV. Both pass their cipher as a CryptoObject to the prompt
 * overload. The cipher becomes usable only after the prompt succeeds, and the outcome reaches the
 * BiometricCallback.
 */
package app.biometric

import android.content.Context
import android.security.keystore.KeyPermanentlyInvalidatedException
import android.util.Base64
import androidx.biometric.BiometricManager.Authenticators
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import app.prefs.EncryptedPrefsStore
import com.elrilio.android.R
import java.security.UnrecoverableKeyException
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import org.json.JSONObject

object BiometricAuth {
    /**
     * Returns null only when nothing is stored under the fixed entry name; malformed JSON or a
     * missing "ct" or "iv" field makes the JSONObject calls throw instead.
     */
    fun loadPayload(context: Context, sharedPrefsFileName: String): EncryptedPayload? {
        val encryptedDataJsonString =
            EncryptedPrefsStore.readString(context, "7f8ba60e-45ab-11ee-baa6-00155d42ff8b", sharedPrefsFileName)

        if (encryptedDataJsonString == null) {
            return null
        }

        val jsonObject = JSONObject(encryptedDataJsonString)

        val ciphertextBase64 = jsonObject.getString("ct")
        val ivBase64: String = jsonObject.getString("iv")

        val iv = Base64.decode(ivBase64, Base64.NO_WRAP)
        val ciphertext = Base64.decode(ciphertextBase64, Base64.NO_WRAP)

        return EncryptedPayload(ciphertext = ciphertext, iv = iv)
    }

    fun enableBiometry(activity: FragmentActivity, callback: BiometricCallback) {
        val promptConfig = PromptConfig(
            title = activity.resources.getString(R.string.BIOMETRIC_PROMPT_ENABLE_TITLE),
            negativeText = activity.resources.getString(R.string.CANCEL)
        )

        var cipher: Cipher

        // If the stored key is invalidated or cannot be recovered, a replacement key is generated
        // and the cipher is set up again with it, so enabling still proceeds.
        try {
            cipher = createCipher()
            cipher.init(Cipher.ENCRYPT_MODE, getOrCreateBiometryKey())
        } catch (e: KeyPermanentlyInvalidatedException) {
            cipher = createCipher()
            cipher.init(Cipher.ENCRYPT_MODE, createBiometryKey())
        } catch (e: UnrecoverableKeyException) {
            cipher = createCipher()
            cipher.init(Cipher.ENCRYPT_MODE, createBiometryKey())
        }

        authenticate(
            activity, BiometricPrompt.CryptoObject(cipher), promptConfig, callback
        )
    }

    fun authenticate(activity: FragmentActivity, encryptedData: EncryptedPayload, callback: BiometricCallback) {
        val promptConfig = PromptConfig(
            title = activity.resources.getString(R.string.BIOMETRIC_PROMPT_LOGIN_TITLE),
            negativeText = activity.resources.getString(R.string.USE_PIN)
        )

        val cipher = createCipher()

        val iv = encryptedData.iv

        // GCM decryption needs the IV stored with the ciphertext and a 128-bit tag; unlike
        // enableBiometry, an invalidated key is not replaced here, so that exception reaches the
        // caller.
        cipher.init(Cipher.DECRYPT_MODE, getOrCreateBiometryKey(), GCMParameterSpec(128, iv))

        authenticate(
            activity, BiometricPrompt.CryptoObject(cipher), promptConfig, callback
        )
    }

    fun authenticate(
        activity: FragmentActivity,
        cryptoObject: BiometricPrompt.CryptoObject,
        promptConfig: PromptConfig,
        callback: BiometricCallback
    ) {
        // The builder checks that the title and the negative text are set and non-empty, and
        // BiometricPrompt.authenticate refuses a crypto object with weak biometrics.
        val promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle(promptConfig.title)
            .setNegativeButtonText(promptConfig.negativeText)
            .setAllowedAuthenticators(Authenticators.BIOMETRIC_STRONG)
            .build()
        // Callbacks run on the main thread and are forwarded through the adapter.
        val biometricPrompt = BiometricPrompt(activity, ContextCompat.getMainExecutor(activity), BiometricCallbackAdapter(callback))
        biometricPrompt.authenticate(promptInfo, cryptoObject)
    }
}
