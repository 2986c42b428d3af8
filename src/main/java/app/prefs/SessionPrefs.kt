package app.prefs

import android.content.Context

/**
 * The signed-in user's entries in cryptor_prefs: the username (written by SaveCredentialsHandler)
 * and the key-derivation salt in hex (written by CryptoKeysHandler). The web app's local storage
 * keys its offlineAuth and userInfo entries with the username.
 */
object SessionPrefs {
    fun getUsername(context: Context): String? =
        EncryptedPrefsStore.readString(context, "fb2ef3e0-8f15-11ec-9e4f-00155d7fefa2", "cryptor_prefs")

    fun getSalt(context: Context): String? =
        EncryptedPrefsStore.readString(context, "6840d904-8f10-11ec-b109-00155d7fefa2", "cryptor_prefs")

    fun getStoragePrefix(context: Context): String? = getUsername(context)
}
