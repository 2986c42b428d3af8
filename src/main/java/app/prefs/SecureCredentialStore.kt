/*
 * Protects a username and password with a key derived from a PIN. A random 64-character secret and
 * the PIN are hashed with SHA-256, and the lowercase hex digest is the key that JNIBridge uses for
 * CBC encryption of the password. In memory, that key lives only as an RSA-encrypted copy in
 * cachedKey and is decrypted on each use. initialize creates the RSA pair, storeKey persists the
 * encrypted secret and a PIN check value, and saveCredentials writes the credentials, all through
 * EncryptedPrefsStore under the name cryptor_prefs.
 */
package app.prefs

import android.content.Context
import android.security.KeyPairGeneratorSpec
import android.util.Base64
import com.elrilio.shared.crypto.JNIBridge
import com.google.common.hash.Hashing
import com.google.common.io.BaseEncoding
import model.Credentials
import reporting.ErrorReporter
import security.SecretMaterial
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.math.BigInteger
import java.nio.charset.Charset
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.PrivateKey
import java.security.SecureRandom
import java.security.interfaces.RSAPublicKey
import java.util.Calendar
import javax.crypto.Cipher
import javax.crypto.CipherInputStream
import javax.crypto.CipherOutputStream
import javax.security.auth.x500.X500Principal

/**
 * Keeps an RSA pair under alias privateKey in AndroidKeyStore. The key that encrypts the password
 * is held wrapped in cachedKey, in memory only, so this instance must run initialize (or
 * isPinValid, which rebuilds it from the stored entries) before loadCredentials can succeed.
 */
class SecureCredentialStore(private val context: Context, private val exceptionLogger: ErrorReporter) {
    private val generator: SecureRandom = SecureRandom()
    /**
     * Holds the RSA-OAEP ciphertext of the hex digest of the secret plus the PIN. wrapKey writes
     * it and loadKey reads it, each copying the array while holding lock.
     */
    private var cachedKey: ByteArray? = null

    private val lock = Any()
    private val pkcs1Transformation = "RSA/ECB/PKCS1Padding"
    private val oaepTransformation = "RSA/ECB/OAEPPadding"

    /**
     * Returns true only when key generation, storeKey and saveCredentials all succeed. Each caught
     * exception goes to exceptionLogger and makes the result false.
     */
    fun initialize(pin: String, credentials: Credentials): Boolean {
        var success = true
        val kpg: KeyPairGenerator
        try {
            val start = Calendar.getInstance()
            val end = Calendar.getInstance()
            // The generated certificate is valid from now until one year later.
            end.add(Calendar.YEAR, 1)
            val spec = KeyPairGeneratorSpec.Builder(context)
                    .setAlias("privateKey")
                    .setSubject(X500Principal("CN=Sample Name, O=Android Authority"))
                    .setSerialNumber(BigInteger.ONE)
                    .setStartDate(start.getTime())
                    .setEndDate(end.getTime())
                    .build()
            kpg = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore")
            kpg.initialize(spec)
            // The pair is kept in AndroidKeyStore under the alias privateKey, and later calls look
            // it up by that alias, so the return value is not kept.
            kpg.genKeyPair()
        } catch (e: Exception) {
            success = false
            exceptionLogger.report(e)
        }

        if (success) {
            try {
                // storeKey signals failure only through cachedKey: when cachedKey ends up null,
                // loadKey returns null and saveCredentials returns false.
                storeKey(pin)
                success = saveCredentials(credentials)
            } catch (e: Exception) {
                exceptionLogger.report(e)
                success = false
            }
        }
        return success
    }

    /** The name PinModule's callers use for initialize. */
    fun createPin(pin: String, credentials: Credentials): Boolean = initialize(pin, credentials)

    /**
     * Compares the hash of the stored iv plus pin with the stored wrapped one, as storeKey
     * wrote them. On a match, cachedKey is rebuilt so that a new instance can loadCredentials.
     */
    fun isPinValid(pin: String): Boolean {
        return try {
            val securePreferences = EncryptedPrefsStore.create(context, "cryptor_prefs")
            val encryptedIV64 = securePreferences.getString("2cb60f4a-e49c-11eb-aade-00155db9a44a", null) ?: return false
            val iv = securePreferences.getString("31b77204-e49c-11eb-99bf-00155db9a44a", null) ?: return false
            // This must match storeKey exactly, with the same charset, the iv before the pin, and
            // lowercase hex, or a correct PIN will not match.
            val toEncode = Hashing.sha256().hashString(iv + pin, Charset.defaultCharset()).asBytes()
            val encodedValue = BaseEncoding.base16().lowerCase().encode(toEncode)
            // rsaDecrypt returns null on failure, and null never equals the computed hex string.
            val storedValue = rsaDecrypt(Base64.decode(encryptedIV64, Base64.NO_WRAP), oaepTransformation)
            // Because && short-circuits, cachedKey is rebuilt only for a matching PIN, and a
            // failed rebuild still makes the result false.
            encodedValue == storedValue && restoreKey(pin)
        } catch (e: Exception) {
            exceptionLogger.report(e)
            false
        }
    }

    /** Unwraps the stored random key and wraps it with pin into cachedKey, as storeKey does. */
    private fun restoreKey(pin: String): Boolean {
        val securePreferences = EncryptedPrefsStore.create(context, "cryptor_prefs")
        val encryptedSecret64 = securePreferences.getString("37860ccc-e49c-11eb-9617-00155db9a44a", null) ?: return false
        // The stored entry holds the plain secret rather than its hash. wrapKey can therefore hash
        // it again with the PIN and reach the same hex key that storeKey produced.
        val unencryptedKeyString = rsaDecrypt(Base64.decode(encryptedSecret64, Base64.NO_WRAP), oaepTransformation) ?: return false
        return wrapKey(pin, unencryptedKeyString)
    }

    private fun randomChars(length: Int): CharArray {
        val password = CharArray(length)
        for (i in 0 until length) {
            // nextDouble lies in [0, 1), so index ranges from 0 to 61; for example, 0.999 times 62
            // is 61.938, which truncates to 61, the character z.
            val index = (generator.nextDouble() * ALPHANUMERIC.size.toDouble()).toInt()
            password[i] = ALPHANUMERIC[index]
        }
        return password
    }

    private fun loadKey(): SecretMaterial? {
        val encrypted: ByteArray
        // The copy is made under lock so a concurrent wrapKey or storeKey cannot replace cachedKey
        // halfway through. The slower RSA decryption then runs outside the lock.
        synchronized(lock) {
            val key = cachedKey ?: return null
            encrypted = ByteArray(key.size)
            System.arraycopy(key, 0, encrypted, 0, key.size)
        }
        val decrypted = rsaDecrypt(encrypted, oaepTransformation) ?: return null
        // The decrypted 64-character hex digest becomes the key characters, and the wrapped bytes
        // are passed as the second argument.
        return SecretMaterial(decrypted.toCharArray(), encrypted)
    }

    private fun rsaDecrypt(encrypted: ByteArray, transformation: String): String? {
        return try {
            val ks = KeyStore.getInstance("AndroidKeyStore")
            ks.load(null)
            // If the entry is missing, the cast throws, and the catch below turns that into a null
            // result.
            val privateKey: PrivateKey = (ks.getEntry("privateKey", null) as KeyStore.PrivateKeyEntry).privateKey

            val cipher = Cipher.getInstance(transformation)
            cipher.init(Cipher.DECRYPT_MODE, privateKey)

            val cipherInputStream = CipherInputStream(ByteArrayInputStream(encrypted), cipher)
            val values = ArrayList<Byte>()
            var nextByte: Int
            // Reads one byte at a time until the stream returns -1, collecting the bytes in a list
            // that is then copied into an array.
            while ((cipherInputStream.read().also { nextByte = it }) != -1) {
                values.add(nextByte.toByte())
            }

            val bytes = ByteArray(values.size)
            for (i in bytes.indices) {
                bytes[i] = values[i]
            }
            // Decodes as UTF-8, matching how rsaEncrypt encodes its input.
            String(bytes, 0, bytes.size, Charset.forName("UTF-8"))
        } catch (e: Exception) {
            exceptionLogger.report(e)
            null
        }
    }

    private fun aesEncrypt(value: String?, secretMaterial: SecretMaterial): String? {
        // A null password yields null, which makes saveCredentials return false.
        if (value == null) {
            return null
        }
        val bytes = value.toByteArray(Charset.forName("UTF-8"))
        // The key bytes are the UTF-8 encoding of the 64 hex characters, so 64 bytes;
        // loadCredentials derives them the same way.
        val key = String(secretMaterial.key).toByteArray(Charset.forName("UTF-8"))
        return Base64.encodeToString(JNIBridge.encryptCbc(bytes, key), Base64.NO_WRAP)
    }

    /**
     * The 64 random characters are first hashed with the pin and wrapped into cachedKey. If
     * that fails, nothing is stored and cachedKey is left as it was.
     */
    private fun storeKey(pin: String) {
        val unencryptedKeyStringBuilder = StringBuilder();
        for (element in randomChars(64)) {
            unencryptedKeyStringBuilder.append(element)
        }
        val unencryptedKeyString = unencryptedKeyStringBuilder.toString()
        // If the key cannot be wrapped, none of the three entries is written and the method
        // returns at once.
        if (!wrapKey(pin, unencryptedKeyString)) {
            return
        }

        var stored = false
        try {
            val ivStringBuilder = StringBuilder();
            for (element in randomChars(16)) {
                ivStringBuilder.append(element)
            }
            val iv = ivStringBuilder.toString()
            // iv is 16 random alphanumerics, stored in plain text next to the RSA-encrypted hex
            // hash of iv plus pin.
            val toEncode = Hashing.sha256().hashString(iv + pin, Charset.defaultCharset()).asBytes()
            // the hash is hex encoded; the Base64 branch is never taken
            val encodedValue: String = if ("HEX" == "B64") {
                Base64.encodeToString(toEncode, Base64.NO_WRAP)
            } else {
                BaseEncoding.base16().lowerCase().encode(toEncode)
            }
            if (encodedValue.isNotEmpty()) {
                // nothing is stored if either encryption failed
                val encryptedIV = rsaEncrypt(encodedValue)
                if (encryptedIV != null) {
                    // The plain secret is encrypted only after the check value has been encrypted,
                    // and both must succeed before anything is saved.
                    val encryptedSecret = rsaEncrypt(unencryptedKeyString)
                    if (encryptedSecret != null) {
                        val encryptedIV64 = Base64.encodeToString(encryptedIV, Base64.NO_WRAP)
                        val encryptedSecret64 = Base64.encodeToString(encryptedSecret, Base64.NO_WRAP)

                        // All three entries go through one editor and one commit, under the same
                        // keys that isPinValid and restoreKey read.
                        val securePreferencesEditor = EncryptedPrefsStore.create(context, "cryptor_prefs").edit()
                        securePreferencesEditor.putString("2cb60f4a-e49c-11eb-aade-00155db9a44a", encryptedIV64)
                        securePreferencesEditor.putString("31b77204-e49c-11eb-99bf-00155db9a44a", iv)
                        securePreferencesEditor.putString("37860ccc-e49c-11eb-9617-00155db9a44a", encryptedSecret64)

                        securePreferencesEditor.commit()
                        stored = true
                    }
                }
            }
        } catch (e: Exception) {
            exceptionLogger.report(e)
            stored = false
        }
        // the wrapped key is dropped when it could not be stored
        if (!stored) {
            synchronized(lock) {
                cachedKey = null
            }
        }
    }

    private fun wrapKey(pin: String, databaseKey: String): Boolean {
        // The same secret and PIN always give the same hex key. The RSA ciphertext differs on each
        // call because OAEP padding is randomized, so cachedKey bytes cannot be compared across
        // calls.
        val toEncode = Hashing.sha256().hashString(databaseKey + pin, Charset.defaultCharset()).asBytes()
        // the hash is hex encoded; the Base64 branch is never taken
        val encodedValue = if ("HEX" == "B64") {
            Base64.encodeToString(toEncode, Base64.NO_WRAP)
        } else {
            BaseEncoding.base16().lowerCase().encode(toEncode)
        }
        val keyEncryptedWithMasterKey: ByteArray? = rsaEncrypt(encodedValue)
        if (keyEncryptedWithMasterKey != null) {
            synchronized(lock) {
                // A private copy is made so that later changes to the returned array cannot alter
                // cachedKey.
                cachedKey = ByteArray(keyEncryptedWithMasterKey.size)
                System.arraycopy(keyEncryptedWithMasterKey, 0, cachedKey, 0, keyEncryptedWithMasterKey.size)
                return true
            }
        }
        return false
    }

    private fun rsaEncrypt(encodeValue: String): ByteArray? {
        // This stays null when any step throws, and every caller treats null as failure.
        var encrypted: ByteArray? = null
        try {
            val ks = KeyStore.getInstance("AndroidKeyStore")
            ks.load(null)
            // Only the certificate's public key is needed, taken from the same entry that
            // rsaDecrypt uses for the private key.
            val publicKey = (ks.getEntry("privateKey", null) as KeyStore.PrivateKeyEntry).certificate.publicKey as RSAPublicKey

            val cipher = Cipher.getInstance(oaepTransformation)
            cipher.init(Cipher.ENCRYPT_MODE, publicKey)

            val outputStream = ByteArrayOutputStream()
            val cipherOutputStream = CipherOutputStream(outputStream, cipher)
            cipherOutputStream.write(encodeValue.toByteArray(Charset.forName("UTF-8")))
            // Closing the stream finishes the cipher and writes the final output, so outputStream
            // must be read only after this call.
            cipherOutputStream.close()
            encrypted = outputStream.toByteArray()
        } catch (e: Exception) {
            exceptionLogger.report(e)
        }
        return encrypted
    }

    private fun saveCredentials(credentials: Credentials): Boolean {
        // This needs cachedKey to have been set in this instance by wrapKey, through storeKey or
        // restoreKey.
        val secretMaterial = loadKey() ?: return false
        return try {
            val encryptedPassword: String = aesEncrypt(credentials.password, secretMaterial) ?: return false
            val securePreferencesEditor = EncryptedPrefsStore.create(context, "cryptor_prefs").edit()
            // The username is stored as given; only the password gets the extra CBC encryption.
            securePreferencesEditor.putString("3cc42200-e49c-11eb-92eb-00155db9a44a", credentials.username)
            securePreferencesEditor.putString("421fb0d4-e49c-11eb-a1b0-00155db9a44a", encryptedPassword)
            // Returns the result of commit, so a failed write yields false.
            securePreferencesEditor.commit()
        } catch (e: Exception) {
            exceptionLogger.report(e)
            false
        }
    }

    /**
     * Returns null when there is no cached key, when either entry is missing, or when decoding or
     * decryption throws.
     */
    fun loadCredentials(): Credentials? {
        val secretMaterial: SecretMaterial? = loadKey()
        if (secretMaterial != null) {
            val securePreferences = EncryptedPrefsStore.create(context, "cryptor_prefs")
            val  username = securePreferences.getString("3cc42200-e49c-11eb-92eb-00155db9a44a", null)
            val encodedPassword = securePreferences.getString("421fb0d4-e49c-11eb-a1b0-00155db9a44a", null)
            try {
                val password: String? = encodedPassword?.let {
                    val encrypted = Base64.decode(it, Base64.NO_WRAP)
                    // Rebuilds the key bytes exactly as aesEncrypt does, from the UTF-8 encoding
                    // of the hex key characters.
                    val key = String(secretMaterial.key).toByteArray(Charset.forName("UTF-8"))
                    JNIBridge.decryptCbc(encrypted, key)
                }
                if (username != null && password != null) {
                    return Credentials(username, password)
                }
            } catch (e: Exception) {
                exceptionLogger.report(e)
            }
        }
        return null
    }

    companion object {
        /**
         * Holds 62 characters: 10 digits, 26 upper-case letters and 26 lower-case letters.
         */
        private val ALPHANUMERIC = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".toCharArray()
    }
}
