/*
 * Writes the salt from the received crypto keys into the encrypted cryptor_prefs store under a
 * fixed key; no other CryptoKeys field is stored here.
 */
package pin

import com.elrilio.android.sdk.PasswordManagerComponent
import model.CryptoKeys
import app.prefs.EncryptedPrefsStore

class CryptoKeysHandler(private val component: PasswordManagerComponent): (CryptoKeys) -> Unit {
    override fun invoke(cryptoKeys: CryptoKeys) {
        val context = component.context

        EncryptedPrefsStore.writeString(context, "6840d904-8f10-11ec-b109-00155d7fefa2", cryptoKeys.salt, "cryptor_prefs")
    }
}
