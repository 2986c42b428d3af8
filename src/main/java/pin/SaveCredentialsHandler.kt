package pin

import com.elrilio.android.sdk.PasswordManagerComponent
import model.Credentials
import org.libsodium.jni.SodiumJNI
import storage.EncryptedPrefsStore

class SaveCredentialsHandler(private val component: PasswordManagerComponent): (Credentials) -> Unit {
    override fun invoke(credentials: Credentials) {
        val context = component.context

        component.options.reset()

        val prefs = EncryptedPrefsStore
        val base64Encoded = credentials.username

        prefs.put(context, "fb2ef3e0-8f15-11ec-9e4f-00155d7fefa2", base64Encoded, "cryptor_prefs")

        val password = credentials.password

        // Password hash string from libsodium's pwhash with interactive limits
        val hash = ByteArray(SodiumJNI.crypto_pwhash_strbytes())
        val passwordBytes = password.toByteArray(ka.a_2.b)
        SodiumJNI.crypto_pwhash_str(hash, passwordBytes, passwordBytes.size, SodiumJNI.crypto_pwhash_opslimit_interactive(),
            SodiumJNI.crypto_pwhash_memlimit_interactive())
        val base64EncodedHash = sb.a_2.h.b(hash)

        component.options.reset()

        prefs.put(context, "08556033-7ed5-4af8-88c3-3eb2d32ac375", base64EncodedHash, "cryptor_prefs")
    }
}
