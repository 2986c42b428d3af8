/*
 * Opens an encrypted SharedPreferences file and reads or writes single string values in it. Both
 * accessors go through create, which builds the AES256_GCM master key under one fixed alias and
 * wraps the named file.
 */
package app.prefs

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

internal object EncryptedPrefsStore {
  fun create(context: Context, fileName: String): SharedPreferences {
    val masterKey =
      MasterKey.Builder(context, "EncryptedSecureStorageMasterKey")
        .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
        .build()
    // Key names use deterministic AES256_SIV, so the same name always maps to the same stored
    // entry; values use AES256_GCM.
    return EncryptedSharedPreferences.create(
      context,
      fileName,
      masterKey,
      EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
      EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
    )
  }

  fun readString(context: Context, key: String, sharedPrefsFileName: String): String? {
    // Each call builds a new store.
    val sharedPreferences = create(context, sharedPrefsFileName)
    // Returns null when the key is absent.
    return sharedPreferences.getString(key, null)
  }

  @SuppressLint("ApplySharedPref")
  fun writeString(context: Context, key: String, value: String, sharedPrefsFileName: String) {
    val sharedPreferences = create(context, sharedPrefsFileName)
    val edit = sharedPreferences.edit()
    edit.putString(key, value)
    // commit writes synchronously before returning.
    edit.commit()
  }
}
