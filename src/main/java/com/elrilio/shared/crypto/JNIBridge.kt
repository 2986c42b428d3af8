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
     * SJCL decryption: data1 = iv, data2 = ciphertext with its 64-bit tag, data3 = password,
     * data4 = salt, length1 = PBKDF2 iterations, length2 = key size in bytes. The key is
     * PBKDF2-HMAC-SHA256; the cipher is AES-CCM without associated data. Returns null when the
     * tag does not verify.
     */
    fun getMsgFromJni(
        data1: ByteArray,
        data2: ByteArray,
        data3: ByteArray,
        data4: ByteArray,
        length1: Int,
        length2: Int,
    ): String? {
        val generator = PKCS5S2ParametersGenerator(SHA256Digest())
        generator.init(data3, data4, length1)
        val key = generator.generateDerivedParameters(length2 * 8) as KeyParameter

        // SJCL's CCM nonce: the iv cut to 15 - L bytes, L being the bytes needed for the
        // plaintext length (at least 2).
        val plaintextLength = data2.size - 8
        var lengthBytes = 2
        while (lengthBytes < 4 && (plaintextLength ushr (8 * lengthBytes)) != 0) lengthBytes++
        if (lengthBytes < 15 - data1.size) lengthBytes = 15 - data1.size
        val nonce = data1.copyOf(15 - lengthBytes)

        val cipher = CCMBlockCipher.newInstance(AESEngine.newInstance())
        cipher.init(false, AEADParameters(key, 64, nonce))
        val out = ByteArray(cipher.getOutputSize(data2.size))
        return try {
            val length = cipher.processBytes(data2, 0, data2.size, out, 0)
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
