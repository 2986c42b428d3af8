package com.elrilio.shared.crypto

import org.bouncycastle.crypto.InvalidCipherTextException
import org.bouncycastle.crypto.digests.SHA256Digest
import org.bouncycastle.crypto.engines.AESEngine
import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator
import org.bouncycastle.crypto.modes.CCMBlockCipher
import org.bouncycastle.crypto.params.AEADParameters
import org.bouncycastle.crypto.params.KeyParameter
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

internal object JNIBridge {
    /**
     * SJCL decryption: the ciphertext carries its 64-bit tag. The key is PBKDF2-HMAC-SHA256; the
     * cipher is AES-CCM without associated data. Returns null when the tag does not verify.
     */
    fun getMsgFromJni(
        iv: ByteArray,
        ciphertext: ByteArray,
        password: ByteArray,
        salt: ByteArray,
        iterations: Int,
        keySizeBytes: Int,
    ): String? {
        val generator = PKCS5S2ParametersGenerator(SHA256Digest())
        generator.init(password, salt, iterations)
        val key = generator.generateDerivedParameters(keySizeBytes * 8) as KeyParameter

        // SJCL's CCM nonce: the iv cut to 15 - L bytes, L being the bytes needed for the
        // plaintext length (at least 2).
        val plaintextLength = ciphertext.size - 8
        var lengthBytes = 2
        while (lengthBytes < 4 && (plaintextLength ushr (8 * lengthBytes)) != 0) lengthBytes++
        if (lengthBytes < 15 - iv.size) lengthBytes = 15 - iv.size
        val nonce = iv.copyOf(15 - lengthBytes)

        val cipher = CCMBlockCipher.newInstance(AESEngine.newInstance())
        cipher.init(false, AEADParameters(key, 64, nonce))
        val out = ByteArray(cipher.getOutputSize(ciphertext.size))
        return try {
            val length = cipher.processBytes(ciphertext, 0, ciphertext.size, out, 0)
            cipher.doFinal(out, length)
            String(out, Charsets.UTF_8)
        } catch (e: InvalidCipherTextException) {
            null
        }
    }

    /** AES-256-CBC with key = SHA-256(key); the output is IV || ciphertext. */
    @JvmStatic
    fun encryptCbc(data: ByteArray, key: ByteArray): ByteArray {
        val iv = ByteArray(16)
        SecureRandom().nextBytes(iv)
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, cbcKey(key), IvParameterSpec(iv))
        return iv + cipher.doFinal(data)
    }

    /** Reverses encryptCbc and returns the plaintext as UTF-8. */
    @JvmStatic
    fun decryptCbc(data: ByteArray, key: ByteArray): String {
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, cbcKey(key), IvParameterSpec(data, 0, 16))
        return String(cipher.doFinal(data, 16, data.size - 16), Charsets.UTF_8)
    }

    private fun cbcKey(key: ByteArray) =
        SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key), "AES")
}
