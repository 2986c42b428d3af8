package app.biometric

import android.content.Context
import android.os.Build
import android.security.keystore.KeyPermanentlyInvalidatedException
import android.util.Base64
import androidx.biometric.AuthenticatorUtils
import androidx.biometric.BiometricManager.Authenticators
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import app.storage.EncryptedPrefsStore
import com.elrilio.android.R
import java.security.UnrecoverableKeyException
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import org.json.JSONObject

fun loadEncryptedData(context: Context, sharedPrefsFileName: String): EncryptedPayload? {
    val encryptedDataJsonString =
        EncryptedPrefsStore.getString(context, "7f8ba60e-45ab-11ee-baa6-00155d42ff8b", sharedPrefsFileName)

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

fun authenticateWithKey(activity: FragmentActivity, encryptedData: EncryptedPayload, callback: BiometricCallback) {
    val promptConfig = PromptConfig(
        title = activity.resources.getString(R.string.BIOMETRIC_PROMPT_LOGIN_TITLE),
        negativeText = activity.resources.getString(R.string.USE_PIN)
    )

    val cipher = createCipher()

    val iv = encryptedData.iv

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
    when {
        promptConfig.usesDeviceCredential -> Authenticators.BIOMETRIC_STRONG
        else -> {
            0
        }
    }.let { allowedAuthenticators ->
        val title = promptConfig.title
        val negativeText = if (promptConfig.usesDeviceCredential) null else promptConfig.negativeText

        require(title.isNotEmpty()) { "Title must be set and non-empty." }
        require(AuthenticatorUtils.isSupportedCombination(allowedAuthenticators)) {
            "Authenticator combination is unsupported on API ${Build.VERSION.SDK_INT}: " + when (allowedAuthenticators) {
                Authenticators.BIOMETRIC_STRONG -> "BIOMETRIC_STRONG"
                Authenticators.BIOMETRIC_WEAK -> "BIOMETRIC_WEAK"
                Authenticators.DEVICE_CREDENTIAL -> "DEVICE_CREDENTIAL"
                Authenticators.BIOMETRIC_STRONG or Authenticators.DEVICE_CREDENTIAL -> "BIOMETRIC_STRONG | DEVICE_CREDENTIAL"
                Authenticators.BIOMETRIC_WEAK or Authenticators.DEVICE_CREDENTIAL -> "BIOMETRIC_WEAK | DEVICE_CREDENTIAL"
                else -> allowedAuthenticators.toString()
            }
        }
        val usesDeviceCredential = allowedAuthenticators != 0 && AuthenticatorUtils.isDeviceCredentialAllowed(allowedAuthenticators)
        require(!negativeText.isNullOrEmpty() || usesDeviceCredential) { "Negative text must be set and non-empty." }
        require(negativeText.isNullOrEmpty() || !usesDeviceCredential) { "Negative text must not be set if device credential authentication is allowed." }

        val promptInfo = BiometricPrompt.PromptInfo(title, negativeText, allowedAuthenticators)
        val biometricPrompt = BiometricPrompt(activity, ContextCompat.getMainExecutor(activity), BiometricCallbackAdapter(callback))

        AuthenticatorUtils.getConsolidatedAuthenticators(promptInfo, cryptoObject).let { result ->
            // A crypto object cannot be used when weak biometrics are allowed.
            require(result and Authenticators.BIOMETRIC_WEAK != Authenticators.BIOMETRIC_WEAK) {
                "Crypto-based authentication is not supported for Class 2 (Weak) biometrics."
            }
            // Below API 30 a crypto object cannot be used together with device credentials.
            require(
                (Build.VERSION.SDK_INT >= 30) || !AuthenticatorUtils.isDeviceCredentialAllowed(result)
            ) {
                "Crypto-based authentication is not supported for device credential prior to API 30."
            }
            biometricPrompt.authenticate(promptInfo, cryptoObject)
        }
    }
}
