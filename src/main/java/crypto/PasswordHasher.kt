package crypto

import org.libsodium.jni.SodiumJNI
import org.libsodium.jni.encoders.Encoder

/**
 * libsodium's crypto_pwhash (Argon2): the password as UTF-8 bytes, the salt and the derived key
 * as hex.
 */
object PasswordHasher {
    fun derive(password: String, salt: String, length: Int, opsLimit: Int, memLimit: Int, algorithm: Int): String {
        val passwordBytes = password.toByteArray(Encoder.CHARSET)
        val saltBytes = Encoder.HEX.decode(salt)
        require(saltBytes.size == SodiumJNI.crypto_pwhash_saltbytes()) { "Invalid salt length." }
        val out = ByteArray(length)
        val result = SodiumJNI.crypto_pwhash(out, out.size, passwordBytes, passwordBytes.size, saltBytes, opsLimit, memLimit, algorithm)
        check(result == 0) { "Key derivation failed." }
        return Encoder.HEX.encode(out)
    }
}
