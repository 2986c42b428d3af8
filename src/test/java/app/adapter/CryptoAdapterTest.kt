/*
 * Drives the crypto adapter through the WebApp test helper, which calls an adapter method by name
 * with JSON arguments. resolve returns the value the call resolved with, and reject returns its
 * rejection message. The tests check SJCL encryption against a blob made by the sjcl package,
 * sealed boxes and seeded key pairs, hashes and key derivation against reference outputs, the
 * shape of random output, and the error text for bad input.
 */
package app.adapter

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CryptoAdapterTest {
    /**
     * Registers the key store stub before each test.
     */
    @Before
    fun keyStore() = stubs.registerAndroidKeyStore()

    @Test
    fun sjclEncryptionRoundTripsAndDecryptsABlobMadeBySjcl() {
        val web = WebApp()
        // The options go in as a JSON string rather than an object, asking for a 256-bit key and
        // 1000 iterations. The non-ASCII password and data check the UTF-8 handling in both
        // directions.
        val blob = web.resolve(
            "cryptoEncryptSJCL",
            JSONObject().put("key", "pässword").put("data", "geheim ✓").put("options", """{"ks":256,"iter":1000}"""),
        )
        assertEquals("geheim ✓", web.resolve("cryptoDecryptSJCL", JSONObject().put("key", "pässword").put("data", blob)))
        // A blob made outside this code must also decrypt, so the envelope parsing has to match
        // sjcl's output.
        assertEquals(
            SJCL_PLAINTEXT,
            web.resolve("cryptoDecryptSJCL", JSONObject().put("key", SJCL_PASSWORD).put("data", SJCL_BLOB)),
        )
    }

    @Test
    fun aSealedBoxOpensWithItsKeyPairAndASeedGivesItsKeyPair() {
        val web = WebApp()
        val pair = JSONObject(web.resolve("cryptoCreateKeyPair", "{}")!!)
        val sealed = web.resolve(
            "cryptoBoxSeal",
            JSONObject().put("data", "shared secret").put("publicKey", pair.getString("publicKey")),
        )
        // The argument names stand as the adapter reads them: signature holds the sealed box,
        // message the public key, and pubKey the private key.
        val open = JSONObject().put("signature", sealed)
            .put("message", pair.getString("publicKey")).put("pubKey", pair.getString("privateKey"))
        assertEquals("shared secret", web.resolve("cryptoBoxSealOpen", open))

        val seeded = JSONObject(web.resolve("cryptoCreateSeedKeyPair", JSONObject().put("seed", SEED))!!)
        // Deriving from a seed is deterministic, so the pair must equal the values computed
        // independently.
        assertEquals(SEED_PUBLIC_KEY to SEED_PRIVATE_KEY, seeded.getString("publicKey") to seeded.getString("privateKey"))
    }

    @Test
    fun hashesAndTheDerivedKeyMatchReferenceImplementations() {
        val web = WebApp()
        // With hashFormat HEX, the SHA-256 digest comes back as lowercase hex.
        assertEquals(
            "ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
            web.resolve("cryptoHashSHA", """{"type":"sha256","hashFormat":"HEX","data":"abc"}"""),
        )
        // Python: hashlib.blake2b(b"hello", digest_size=32, key=b"a key")
        assertEquals(
            "4ff82c0f9423d7d30a983809234949a63d643bfce1a3ba74b0b3bfa0bb80c83a",
            web.resolve("cryptoGenericHash", """{"hashLength":32,"message":"hello","key":"a key"}"""),
        )
        // Bouncy Castle's Argon2id (v1.3, 2 passes, 64 KiB, 1 lane); algorithm 2 is libsodium's ARGON2ID13.
        assertEquals(
            "c7c00f883a517e0602a9760506b2ba0d75b9f97b2e8bb84ef9dbb478febe2ece",
            web.resolve(
                "cryptoKdf",
                """{"password":"master password","salt":"000102030405060708090a0b0c0d0e0f","length":32,""" +
                    """"opsLimit":2,"memLimit":65536,"algorithm":2}""",
            ),
        )
    }

    @Test
    fun randomBytesAndStringsHaveTheAskedLength() {
        val web = WebApp()
        val bytes = web.resolve("cryptoRandomBytesBuf", """{"length":24}""")!!
        // 24 random bytes come back as 48 lowercase hex characters; the value itself is passed as
        // the failure message.
        assertTrue(bytes, bytes.matches(Regex("[0-9a-f]{48}")))
        // All 40 characters are drawn from the given charset.
        val string = web.resolve("cryptoRandomString", """{"length":40,"charset":"xyz"}""")!!
        assertTrue(string, string.matches(Regex("[xyz]{40}")))
    }

    @Test
    fun badInputRejectsWithTheErrorTheAdapterBuilds() {
        val web = WebApp()
        // Errors read "<method> CryptoAdapterError: <message>"; 00ff is only two bytes, which is
        // not a valid public key length.
        assertEquals(
            "cryptoBoxSeal CryptoAdapterError: Invalid public key length.",
            web.reject("cryptoBoxSeal", """{"data":"x","publicKey":"00ff"}"""),
        )
        // md5 is not among the accepted hash types.
        assertEquals(
            "cryptoHashSHA CryptoAdapterError: Invalid hash type.",
            web.reject("cryptoHashSHA", """{"type":"md5","hashFormat":"HEX","data":"abc"}"""),
        )
        // A wrong password fails and gives the generic decryption error.
        assertEquals(
            "cryptoDecryptSJCL CryptoAdapterError: Decryption failed.",
            web.reject("cryptoDecryptSJCL", JSONObject().put("key", "wrong password").put("data", SJCL_BLOB)),
        )
        // Sixty zero bytes do not open as a box sealed to this key pair and give the same generic
        // error.
        assertEquals(
            "cryptoBoxSealOpen CryptoAdapterError: Decryption failed.",
            web.reject(
                "cryptoBoxSealOpen",
                JSONObject().put("signature", "00".repeat(60)).put("message", SEED_PUBLIC_KEY).put("pubKey", SEED_PRIVATE_KEY),
            ),
        )
    }

    private companion object {
        // Made by the npm package sjcl 1.0.9: sjcl.encrypt(SJCL_PASSWORD, SJCL_PLAINTEXT, {iter: 1000, ks: 256}).
        const val SJCL_PASSWORD = "correct horse battery staple"
        const val SJCL_PLAINTEXT = "vault key: 0123456789abcdef"
        const val SJCL_BLOB =
            """{"iv":"ERFd5ILB032MPvG1j/17qA==","v":1,"iter":1000,"ks":256,"ts":64,"mode":"ccm","adata":"",""" +
                """"cipher":"aes","salt":"/8bLZCiEBVM=","ct":"3oNDdLDI0Y8qxhqB3DukNjuie5Jv0QLsP/HJsV/05+/cw50="}"""

        // libsodium's crypto_box_seed_keypair: secret key = SHA-512(seed)[0, 32), public key = X25519
        // of it (computed with Python's hashlib and cryptography).
        val SEED = (0 until 32).joinToString("") { "%02x".format(it) }
        const val SEED_PRIVATE_KEY = "3d907bdb370a76a49033aa61f8b1553a07a5526fdd2c9897184d3ec998180948"
        const val SEED_PUBLIC_KEY = "4701d08488451f545a409fb58ae3e58581ca40ac3f7f114698cd71deac73ca01"
    }
}
