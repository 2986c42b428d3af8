/*
 * Manages one AES key under a fixed alias in the Android keystore, along with the matching
 * AES/GCM/NoPadding cipher. getOrCreateBiometryKey reuses the stored key or generates one, while
 * createBiometryKey deletes the entry first and always generates a new one. Both keys require user
 * authentication, so a cipher using them works only after the user authenticates.
 */
package app.biometric

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import java.security.KeyStore
import java.security.UnrecoverableKeyException
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey

private const val BIOMETRIC_KEY = "BiometryKey"

fun getOrCreateBiometryKey(): SecretKey {
    // The keystore must be loaded before lookup; getKey returns null when the alias is absent,
    // which triggers generation.
    val keyStore: KeyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }

    return keyStore.getKey(BIOMETRIC_KEY, null) as SecretKey?
        ?: KeyGenParameterSpec.Builder(
            BIOMETRIC_KEY, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
        ).run {
            setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            setKeySize(128)
            setUserAuthenticationRequired(true)
            build()
        }.let { createKey(it) }
}

fun createBiometryKey(): SecretKey {
    deleteBiometryKey()

    return KeyGenParameterSpec.Builder(
        BIOMETRIC_KEY, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
    ).run {
        setBlockModes(KeyProperties.BLOCK_MODE_GCM)
        setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
        setKeySize(128)
        setUserAuthenticationRequired(true)
        build()
    }.let { createKey(it) }
}

fun createCipher(): Cipher {
    // The transformation must match the key's GCM mode and no-padding setting, or init rejects the
    // key.
    return Cipher.getInstance("AES/GCM/NoPadding")
}

private fun deleteBiometryKey() {
    val keyStore: KeyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
    try {
        if (keyStore.getKey(BIOMETRIC_KEY, null) != null) {
            return
        }
    } catch (e: UnrecoverableKeyException) {
        // Delete a key that fails to be recovered.
        keyStore.deleteEntry(BIOMETRIC_KEY)
        return
    } finally {
        // The entry is removed on every path.
        keyStore.deleteEntry(BIOMETRIC_KEY)
    }
}

private fun createKey(
    keyGenParameterSpec: KeyGenParameterSpec
): SecretKey {
    // Generating through the AndroidKeyStore provider stores the key under the alias in the spec.
    return KeyGenerator.getInstance(
        KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore"
    ).apply { init(keyGenParameterSpec) }.generateKey()
}
