/*
 * Exposes libsodium, Guava and Bouncy Castle crypto operations as named commands that arrive with
 * a callback id and a JSON string of arguments. handle switches to the Default dispatcher and
 * sends each command to one branch. Every shown branch ends by calling resolvePromise with a
 * string result: hex or Base64 for binary output, or JSON for key pairs and SJCL envelopes. Any
 * exception thrown while parsing, validating or computing is caught in handle and turned into a
 * rejectPromise that carries the command name and message.
 */
package app.adapter

import android.util.Base64
import com.google.common.hash.Hashing
import crypto.PasswordHasher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.bouncycastle.crypto.digests.SHA256Digest
import org.bouncycastle.crypto.engines.AESEngine
import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator
import org.bouncycastle.crypto.modes.CCMBlockCipher
import org.bouncycastle.crypto.params.AEADParameters
import org.bouncycastle.crypto.params.KeyParameter
import org.json.JSONObject
import org.libsodium.jni.SodiumJNI
import org.libsodium.jni.encoders.Encoder
import java.nio.charset.Charset
import java.security.SecureRandom

class CryptoAdapter : Adapter() {
    /**
     * Each name listed here has a matching branch in handle's when.
     */
    override fun getCommands(): ArrayList<String> = arrayListOf(
            "cryptoDecryptSJCL",
            "cryptoKdf",
            "cryptoRandomBytesBuf",
            "cryptoGenericHash",
            "cryptoBoxSealOpen",
            "cryptoBoxSeal",
            "cryptoCreateKeyPair",
            "cryptoCreateSeedKeyPair",
            "cryptoHashSHA",
            "cryptoRandomString",
            "cryptoEncryptSJCL")

    override suspend fun handle(command: String, callbackId: String, json: String): Unit = withContext(Dispatchers.Default) {
        try {
            when (command) {
                "cryptoDecryptSJCL" -> decryptSjcl(callbackId, json)
                "cryptoKdf" -> kdf(callbackId, json)

                "cryptoRandomBytesBuf" -> {
                    val obj = JSONObject(json)
                    val length = obj.getInt("length")
                    // A length of zero is allowed and yields an empty string; negative values are
                    // rejected before the array is allocated.
                    require(length >= 0) { "Invalid length." }
                    val bytes = ByteArray(length)
                    SodiumJNI.randombytes_buf(bytes, length)
                    // Hex doubles the size, so a length of 4 gives an 8-character string.
                    resolvePromise(callbackId, Encoder.HEX.encode(bytes))
                }
                "cryptoGenericHash" -> genericHash(callbackId, json)
                "cryptoBoxSealOpen" -> boxSealOpen(callbackId, json)
                "cryptoBoxSeal" -> boxSeal(callbackId, json)
                "cryptoCreateKeyPair" -> createKeyPair(callbackId)
                "cryptoCreateSeedKeyPair" -> createSeedKeyPair(callbackId, json)
                "cryptoHashSHA" -> hashSha(callbackId, json)
                "cryptoRandomString" -> randomString(callbackId, json)

                "cryptoEncryptSJCL" -> encryptSjcl(callbackId, json)
            }
        } catch (e: Exception) {
            // require and check throw IllegalArgumentException and IllegalStateException, so
            // failed validations and failed box opens also land here and reach the caller as
            // rejected promises.
            rejectPromise(callbackId, "$command CryptoAdapterError: ${e.message}")
        }
    }

    private suspend fun boxSeal(callbackId: String, json: String) {
        val obj = JSONObject(json)
        val message = obj.getString("data")
        val key = obj.getString("publicKey")

        // Kotlin's toByteArray encodes the message as UTF-8.
        val msgBytes = message.toByteArray()
        val keyBytes = Encoder.HEX.decode(key)
        require(keyBytes.size == SodiumJNI.crypto_box_publickeybytes()) { "Invalid public key length." }
        // A sealed box is the message plus crypto_box_sealbytes of overhead, so the buffer is
        // sized to exactly that sum.
        val buffer = ByteArray(SodiumJNI.crypto_box_sealbytes() + msgBytes.size)
        SodiumJNI.crypto_box_seal(buffer, msgBytes, msgBytes.size, keyBytes)
        resolvePromise(callbackId, Encoder.HEX.encode(buffer))
    }

    private suspend fun encryptSjcl(callbackId: String, json: String) {
        val obj = JSONObject(json)
        val key = obj.getString("key")
        val message = obj.getString("data")
        // options is itself a JSON string that is parsed separately; ks is the key size in bits
        // handed to the PBKDF2 generator, and iter is its iteration count.
        val options = obj.getString("options")

        val optionsObj = JSONObject(options)
        val ks = optionsObj.getInt("ks")
        val iter = optionsObj.getInt("iter")

        // SJCL's own encryption: 8-byte salt, 16-byte iv, PBKDF2-HMAC-SHA256 key, AES-CCM with a
        // 64-bit tag and the iv cut to 15 - L bytes; the envelope is SJCL's JSON.
        val salt = ByteArray(8)
        val iv = ByteArray(16)
        SecureRandom().apply { nextBytes(salt); nextBytes(iv) }
        val generator = PKCS5S2ParametersGenerator(SHA256Digest())
        generator.init(key.toByteArray(Charset.forName("UTF-8")), salt, iter)
        val plainBytes = message.toByteArray(Charset.forName("UTF-8"))
        // L is the smallest count from 2 to 4 bytes that can hold the plaintext length: for 70000
        // bytes, 70000 ushr 16 is 1, so L becomes 3, and then 70000 ushr 24 is 0, so the loop
        // stops.
        var lengthBytes = 2
        while (lengthBytes < 4 && (plainBytes.size ushr (8 * lengthBytes)) != 0) lengthBytes++
        val cipher = CCMBlockCipher.newInstance(AESEngine.newInstance())
        // With L = 3 the nonce is the first 12 iv bytes, while the envelope still stores all 16 iv
        // bytes.
        cipher.init(true, AEADParameters(generator.generateDerivedParameters(ks) as KeyParameter, 64, iv.copyOf(15 - lengthBytes)))
        // getOutputSize adds the 8-byte tag to the plaintext length; processBytes returns how many
        // bytes it wrote, and doFinal writes the rest and the tag starting at that offset.
        val ct = ByteArray(cipher.getOutputSize(plainBytes.size))
        cipher.doFinal(ct, cipher.processBytes(plainBytes, 0, plainBytes.size, ct, 0))
        // The fields restate the parameters used above: ts 64 matches the 64-bit tag, and adata is
        // empty because no associated data was passed to the cipher.
        val enc = buildJsonObject {
            put("iv", Base64.encodeToString(iv, Base64.NO_WRAP))
            put("v", 1)
            put("iter", iter)
            put("ks", ks)
            put("ts", 64)
            put("mode", "ccm")
            put("adata", "")
            put("cipher", "aes")
            put("salt", Base64.encodeToString(salt, Base64.NO_WRAP))
            put("ct", Base64.encodeToString(ct, Base64.NO_WRAP))
        }.toString()

        resolvePromise(callbackId, enc)
    }

    private suspend fun decryptSjcl(callbackId: String, json: String) {
        val obj = JSONObject(json)
        val key = obj.getString("key")
        val message = obj.getString("data")

        // Decryption runs inside a nested Default context, and the string it returns is resolved
        // unchanged.
        val result = withContext(Dispatchers.Default) { DecryptRequest(message, key).decrypt() }
        resolvePromise(callbackId, result)
    }

    private suspend fun boxSealOpen(callbackId: String, json: String) {
        val obj = JSONObject(json)
        // The ciphertext, public key and private key are read from the fields signature, message
        // and pubKey respectively, and all three are hex strings.
        val ciphertext = obj.getString("signature")
        val publicKey = obj.getString("message")
        val privateKey = obj.getString("pubKey")

        val cipherBytes = Encoder.HEX.decode(ciphertext)
        val publicKeyBytes = Encoder.HEX.decode(publicKey)
        val privateKeyBytes = Encoder.HEX.decode(privateKey)

        // Requiring the ciphertext to be at least crypto_box_sealbytes long keeps the plaintext
        // size computed below from going negative.
        require(cipherBytes.size >= SodiumJNI.crypto_box_sealbytes()) { "Invalid ciphertext length." }
        require(publicKeyBytes.size == SodiumJNI.crypto_box_publickeybytes()) { "Invalid public key length." }
        require(privateKeyBytes.size == SodiumJNI.crypto_box_secretkeybytes()) { "Invalid private key length." }

        val plainBytes = ByteArray(cipherBytes.size - SodiumJNI.crypto_box_sealbytes())
        // A nonzero return means the box did not open with this key pair; check then throws, and
        // handle rejects the promise.
        check(SodiumJNI.crypto_box_seal_open(plainBytes, cipherBytes, cipherBytes.size, publicKeyBytes, privateKeyBytes) == 0) { "Decryption failed." }
        resolvePromise(callbackId, Encoder.RAW.encode(plainBytes))
    }

    private suspend fun hashSha(callbackId: String, json: String) {
        val obj = JSONObject(json)
        val type = obj.getString("type")
        val hashFormat = obj.getString("hashFormat")
        val data = obj.getString("data")

        // hashString encodes data with the platform default charset before hashing; a hashFormat
        // of "B64" selects Base64 without line breaks, and any other value selects hex.
        val hash = when (type) {
            "sha1" -> Hashing.sha1().hashString(data, Charset.defaultCharset()).asBytes().let { if (hashFormat == "B64") Base64.encodeToString(it, Base64.NO_WRAP) else Encoder.HEX.encode(it) }
            "sha512" -> Hashing.sha512().hashString(data, Charset.defaultCharset()).asBytes().let { if (hashFormat == "B64") Base64.encodeToString(it, Base64.NO_WRAP) else Encoder.HEX.encode(it) }
            "sha256" -> Hashing.sha256().hashString(data, Charset.defaultCharset()).asBytes().let { if (hashFormat == "B64") Base64.encodeToString(it, Base64.NO_WRAP) else Encoder.HEX.encode(it) }
            else -> throw Exception("Invalid hash type.")
        }

        resolvePromise(callbackId, hash)
    }

    private suspend fun kdf(callbackId: String, json: String) {
        val obj = JSONObject(json)
        val password = obj.getString("password")
        val salt = obj.getString("salt")
        val length = obj.getInt("length")
        val opsLimit = obj.getInt("opsLimit")
        val memLimit = obj.getInt("memLimit")
        val algorithm = obj.getInt("algorithm")

        // All arguments are forwarded to PasswordHasher.derive unchanged, and its result is
        // resolved as is.
        val derivedCryptoKey = PasswordHasher.derive(password, salt, length, opsLimit, memLimit, algorithm)
        resolvePromise(callbackId, derivedCryptoKey)
    }

    private suspend fun createKeyPair(callbackId: String) {
        val publicKey = ByteArray(SodiumJNI.crypto_box_publickeybytes())
        val privateKey = ByteArray(SodiumJNI.crypto_box_secretkeybytes())
        // crypto_box_keypair fills both arrays from fresh randomness; the result carries them
        // hex-encoded with keyType x25519.
        SodiumJNI.crypto_box_keypair(publicKey, privateKey)

        val obj = JSONObject()
        obj.put("publicKey", Encoder.HEX.encode(publicKey))
        obj.put("privateKey", Encoder.HEX.encode(privateKey))
        obj.put("keyType", "x25519")
        resolvePromise(callbackId, obj.toString())
    }

    private suspend fun createSeedKeyPair(callbackId: String, json: String) {
        val obj = JSONObject(json)
        val seed = obj.getString("seed")

        val seedBytes = Encoder.HEX.decode(seed)
        // The seed must be exactly crypto_box_seedbytes long, and the same seed always yields the
        // same key pair.
        require(seedBytes.size == SodiumJNI.crypto_box_seedbytes()) { "Invalid seed length." }
        val publicKey = ByteArray(SodiumJNI.crypto_box_publickeybytes())
        val privateKey = ByteArray(SodiumJNI.crypto_box_secretkeybytes())
        SodiumJNI.crypto_box_seed_keypair(publicKey, privateKey, seedBytes)

        val resultObj = JSONObject()
        resultObj.put("publicKey", Encoder.HEX.encode(publicKey))
        resultObj.put("privateKey", Encoder.HEX.encode(privateKey))
        resultObj.put("keyType", "x25519")
        resolvePromise(callbackId, resultObj.toString())
    }

    private suspend fun genericHash(callbackId: String, json: String) {
        val obj = JSONObject(json)
        val length = obj.getInt("hashLength")
        val message = obj.getString("message")
        val key = obj.getString("key")

        // The requested digest length must lie within libsodium's inclusive range; the result has
        // 2 × hashLength hex characters.
        require(length >= SodiumJNI.crypto_generichash_bytes_min() && length <= SodiumJNI.crypto_generichash_bytes_max()) { "Invalid hash length." }

        val out = ByteArray(length)

        val messageBytes = message.toByteArray()
        // The key is the UTF-8 bytes of the string rather than hex-decoded bytes, and an empty key
        // gives libsodium's unkeyed hash.
        val keyBytes = key.toByteArray()
        require(keyBytes.size <= SodiumJNI.crypto_generichash_keybytes_max()) { "Invalid key length." }
        SodiumJNI.crypto_generichash(out, length, messageBytes, messageBytes.size, keyBytes, keyBytes.size)
        resolvePromise(callbackId, Encoder.HEX.encode(out))
    }

    private suspend fun randomString(callbackId: String, json: String) {
        val obj = JSONObject(json)
        val length = obj.getInt("length")
        val charPool =obj.getString("charset")

        // getInstanceStrong picks the platform's strongest configured source, which may block
        // while gathering entropy.
        val rnd = SecureRandom.getInstanceStrong()
        val sb = StringBuilder(length)

        for (i in 0 until length) {
            // Each character is drawn uniformly by position in the charset, so a character listed
            // twice is twice as likely; with an empty charset and a length above zero, nextInt
            // throws and handle reports a rejection, while a length of 0 yields an empty string.
            sb.append(charPool[rnd.nextInt(charPool.length)])
        }

        resolvePromise(callbackId, sb.toString())
    }
}
