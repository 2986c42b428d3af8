/*
 * Hands out the SharedPreferences kept in the encrypted file cryptor_prefs, built through
 * EncryptedPrefsStore.create with the given context.
 */
package app.prefs

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences

@SuppressLint("ApplySharedPref")
internal class CryptorPrefsProvider(
  val context: Context,
) {
  fun getPreferences(): SharedPreferences {
    // Each call opens a new store.
    return EncryptedPrefsStore.create(context, "cryptor_prefs")
  }
}
