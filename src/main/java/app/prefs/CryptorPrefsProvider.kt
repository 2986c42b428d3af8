package app.prefs

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import cryptor.CryptorOptions

@SuppressLint("ApplySharedPref")
internal class CryptorPrefsProvider(
  val context: Context,
  val options: CryptorOptions,
) {
  fun getPreferences(): SharedPreferences {
    // prepare runs before every store creation, and each call opens a new store.
    options.prepare()
    return EncryptedPrefsStore.create(context, "cryptor_prefs")
  }
}
