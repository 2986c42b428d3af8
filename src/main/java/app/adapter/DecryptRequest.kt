/*
 * Decrypts a message by parsing it into a CipherPayload and passing its IV, ciphertext, salt,
 * iteration count and key size, plus the UTF-8 key bytes, to the native bridge.
 */
package app.adapter

import app.models.CipherPayload
import com.elrilio.shared.crypto.JNIBridge
import java.nio.charset.Charset

class DecryptRequest(private val message: String, private val key: String){
    fun decrypt(): String {
        val cipherPayload = CipherPayload(message)

        // A null native result becomes an IllegalStateException; a keySize of 256, for example, is
        // passed as 32.
        return JNIBridge.getMsgFromJni(
            cipherPayload.iv,
            cipherPayload.ciphertext,
            key.toByteArray(Charset.forName("UTF-8")),
            cipherPayload.salt,
            cipherPayload.iterations,
            // key size is given in bits, the native side expects bytes
            cipherPayload.keySize / 8
        ) ?: throw IllegalStateException("Decryption failed.")
    }
}
