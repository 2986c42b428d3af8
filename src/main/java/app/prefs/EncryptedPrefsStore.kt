package app.prefs

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import com.google.crypto.tink.Aead
import com.google.crypto.tink.DeterministicAead
import com.google.crypto.tink.aead.AeadConfig
import com.google.crypto.tink.daead.DeterministicAeadConfig
import com.google.crypto.tink.integration.android.AndroidKeysetManager
import secureprefs.SecurePreferences

internal object EncryptedPrefsStore {
  fun create(context: Context, fileName: String): SharedPreferences {
    val keyScheme = SecurePreferences.KeyScheme.AES256_SIV
    val valueScheme = SecurePreferences.ValueScheme.AES256_GCM
    val masterKeyUri = "android-keystore://EncryptedSecureStorageMasterKey"
    val keyTemplate = keyScheme.template
    // Tink requires both primitive types to be registered before a keyset of that type is built or
    // a primitive is taken from it.
    DeterministicAeadConfig.register()
    AeadConfig.register()
    // Key names use deterministic AES-SIV, so a given name always encrypts to the same stored key
    // and can be looked up. Both keysets are stored inside fileName itself and wrapped by the
    // Keystore master key.
    val keyHandle =
      AndroidKeysetManager.Builder()
        .withSharedPref(
          context,
          "__androidx_security_crypto_encrypted_prefs_key_keyset__",
          fileName,
        )
        .withKeyTemplate(keyTemplate)
        .withMasterKeyUri(masterKeyUri)
        .build()
        .keysetHandle
    val valueHandle =
      AndroidKeysetManager.Builder()
        .withSharedPref(
          context,
          "__androidx_security_crypto_encrypted_prefs_value_keyset__",
          fileName,
        )
        .withKeyTemplate(valueScheme.template)
        .withMasterKeyUri(masterKeyUri)
        .build()
        .keysetHandle
    val aead = valueHandle.getPrimitive(Aead::class.java)
    val daead = keyHandle.getPrimitive(DeterministicAead::class.java)
    return SecurePreferences(
      fileName,
      context.getSharedPreferences(fileName, Context.MODE_PRIVATE),
      aead,
      daead,
    )
  }

  fun readString(context: Context, key: String, sharedPrefsFileName: String): String? {
    // Each call builds a new store. The cast holds because create returns SecurePreferences.
    val sharedPreferences = create(context, sharedPrefsFileName) as SecurePreferences
    return sharedPreferences.getString(key, null)
  }

  @SuppressLint("ApplySharedPref")
  fun writeString(context: Context, key: String, value: String, sharedPrefsFileName: String) {
    val sharedPreferences = create(context, sharedPrefsFileName) as SecurePreferences
    val edit = sharedPreferences.edit() as SecurePreferences.SecurePreferencesEditor
    edit.putString(key, value)
    // commit writes synchronously, so the value is stored before this returns.
    edit.commit()
  }
}
