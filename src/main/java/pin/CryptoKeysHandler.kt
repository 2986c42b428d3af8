package pin

import com.elrilio.android.sdk.PasswordManagerComponent
import model.CryptoKeys
import storage.EncryptedPrefsStore

class CryptoKeysHandler(private val component: PasswordManagerComponent): (CryptoKeys) -> Unit {
    override fun invoke(cryptoKeys: CryptoKeys) {
        val context = component.context

        component.options.reset()

        val base64Encoded = cryptoKeys.key

        EncryptedPrefsStore.put(context, "6840d904-8f10-11ec-b109-00155d7fefa2", base64Encoded, "cryptor_prefs")
    }
}
