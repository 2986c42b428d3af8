/*
 * Stores credentials in the encrypted cryptor_prefs store: the username as given, and the password
 * only as a Base64-encoded libsodium pwhash string.
 */
package pin

import com.elrilio.android.sdk.PasswordManagerComponent
import model.Credentials
import org.libsodium.jni.SodiumJNI
import app.prefs.EncryptedPrefsStore
import kotlin.io.encoding.Base64

class SaveCredentialsHandler(private val component: PasswordManagerComponent): (Credentials) -> Unit {
    override fun invoke(credentials: Credentials) {
        val context = component.context

        EncryptedPrefsStore.writeString(context, "fb2ef3e0-8f15-11ec-9e4f-00155d7fefa2", credentials.username, "cryptor_prefs")

        val password = credentials.password

        // Password hash string from libsodium's pwhash with interactive limits
        val hash = ByteArray(SodiumJNI.crypto_pwhash_strbytes())
        // The buffer is sized by crypto_pwhash_strbytes(), the fixed length libsodium reserves for
        // a NUL-terminated hash string.
        val passwordBytes = password.toByteArray(Charsets.UTF_8)
        SodiumJNI.crypto_pwhash_str(hash, passwordBytes, passwordBytes.size, SodiumJNI.crypto_pwhash_opslimit_interactive(),
            SodiumJNI.crypto_pwhash_memlimit_interactive())
        // The whole fixed-size buffer is encoded, trailing zero padding included, so the stored
        // text always has the same length.
        val base64EncodedHash = Base64.Default.encode(hash)

        EncryptedPrefsStore.writeString(context, "08556033-7ed5-4af8-88c3-3eb2d32ac375", base64EncodedHash, "cryptor_prefs")
    }
}
