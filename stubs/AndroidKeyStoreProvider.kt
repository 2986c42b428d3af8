// Stand-in for the Android Keystore, which Robolectric does not have: a JCA provider named
// "AndroidKeyStore" with KeyStore.AndroidKeyStore (entries held in memory), KeyPairGenerator.RSA
// (takes android.security.KeyPairGeneratorSpec, makes a real RSA pair and a self-signed
// certificate) and KeyGenerator.AES (takes android.security.keystore.KeyGenParameterSpec). The keys
// are ordinary JCA keys, so the default providers' ciphers use them. Test and Robolectric-run code
// only: call registerAndroidKeyStore() before the app touches the keystore.
@file:Suppress("DEPRECATION")

package stubs

import android.security.KeyPairGeneratorSpec
import android.security.keystore.KeyGenParameterSpec
import org.bouncycastle.x509.X509V3CertificateGenerator
import java.io.InputStream
import java.io.OutputStream
import java.security.InvalidAlgorithmParameterException
import java.security.Key
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyPairGeneratorSpi
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.KeyGenerator
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey

/**
 * Installs a new, empty "AndroidKeyStore" provider in place of any earlier one. The entries live as
 * long as this provider, like a device's keystore across app restarts.
 */
fun registerAndroidKeyStore() {
    Security.removeProvider("AndroidKeyStore")
    Security.addProvider(AndroidKeyStoreProvider())
}

class AndroidKeyStoreProvider : Provider("AndroidKeyStore", "1.0", "In-memory stand-in for the Android Keystore") {
    private val keyEntries = ConcurrentHashMap<String, StoredEntry>()

    init {
        putService(SpiService("KeyStore", "AndroidKeyStore", AndroidKeyStoreSpi::class.java) { AndroidKeyStoreSpi(keyEntries) })
        putService(SpiService("KeyPairGenerator", "RSA", RsaKeyPairGeneratorSpi::class.java) { RsaKeyPairGeneratorSpi(keyEntries) })
        putService(SpiService("KeyGenerator", "AES", AesKeyGeneratorSpi::class.java) { AesKeyGeneratorSpi(keyEntries) })
    }

    /** Hands every SPI this provider's entries. */
    private inner class SpiService(type: String, algorithm: String, spi: Class<*>, private val create: () -> Any) :
        Provider.Service(this@AndroidKeyStoreProvider, type, algorithm, spi.name, null, null) {
        override fun newInstance(constructorParameter: Any?): Any = create()
    }
}

class StoredEntry(val entry: KeyStore.Entry, val created: Date = Date())

class AndroidKeyStoreSpi(private val entries: MutableMap<String, StoredEntry>) : KeyStoreSpi() {
    override fun engineGetKey(alias: String, password: CharArray?): Key? =
        when (val entry = entries[alias]?.entry) {
            is KeyStore.PrivateKeyEntry -> entry.privateKey
            is KeyStore.SecretKeyEntry -> entry.secretKey
            else -> null
        }

    override fun engineGetCertificateChain(alias: String): Array<Certificate>? =
        (entries[alias]?.entry as? KeyStore.PrivateKeyEntry)?.certificateChain

    override fun engineGetCertificate(alias: String): Certificate? = engineGetCertificateChain(alias)?.firstOrNull()

    override fun engineGetCreationDate(alias: String): Date? = entries[alias]?.created

    // Like the Android Keystore, entries are read without a password.
    override fun engineGetEntry(alias: String, protParam: KeyStore.ProtectionParameter?): KeyStore.Entry? = entries[alias]?.entry

    override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) {
        entries[alias] = StoredEntry(
            when (key) {
                is SecretKey -> KeyStore.SecretKeyEntry(key)
                is java.security.PrivateKey -> KeyStore.PrivateKeyEntry(key, chain?.let { arrayOf(*it) })
                else -> throw KeyStoreException("Unsupported key: ${key.algorithm}")
            },
        )
    }

    override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) {
        throw KeyStoreException("Encoded keys are not supported")
    }

    /**
     * The Android Keystore accepts trusted certificate entries here; this stub throws
     * KeyStoreException instead, and engineIsCertificateEntry below always answers false.
     */
    override fun engineSetCertificateEntry(alias: String, cert: Certificate) {
        throw KeyStoreException("Certificate entries are not supported")
    }

    override fun engineDeleteEntry(alias: String) {
        entries.remove(alias)
    }

    override fun engineAliases(): Enumeration<String> = Collections.enumeration(entries.keys.toList())

    override fun engineContainsAlias(alias: String): Boolean = entries.containsKey(alias)

    override fun engineSize(): Int = entries.size

    override fun engineIsKeyEntry(alias: String): Boolean = entries.containsKey(alias)

    override fun engineIsCertificateEntry(alias: String): Boolean = false

    override fun engineGetCertificateAlias(cert: Certificate): String? =
        entries.keys.firstOrNull { engineGetCertificate(it) == cert }

    override fun engineStore(stream: OutputStream?, password: CharArray?) {
        throw UnsupportedOperationException("The keystore is held in memory")
    }

    /**
     * This stub ignores a non-null stream, whereas the Android Keystore rejects one with
     * IllegalArgumentException.
     */
    override fun engineLoad(stream: InputStream?, password: CharArray?) {
        // Nothing to load: the entries are already in memory.
    }
}

class RsaKeyPairGeneratorSpi(private val entries: MutableMap<String, StoredEntry>) : KeyPairGeneratorSpi() {
    private var spec: KeyPairGeneratorSpec? = null

    override fun initialize(keysize: Int, random: SecureRandom?) {
        throw IllegalArgumentException("Use a KeyPairGeneratorSpec")
    }

    /**
     * This stub takes only the deprecated KeyPairGeneratorSpec; the Android Keystore's RSA
     * generator also accepts a KeyGenParameterSpec, which is refused here.
     */
    override fun initialize(params: AlgorithmParameterSpec?, random: SecureRandom?) {
        spec = params as? KeyPairGeneratorSpec ?: throw InvalidAlgorithmParameterException("Expected a KeyPairGeneratorSpec")
    }

    override fun generateKeyPair(): KeyPair {
        val spec = spec ?: throw IllegalStateException("Not initialized")
        val generator = KeyPairGenerator.getInstance("RSA")
        generator.initialize(if (spec.keySize > 0) spec.keySize else 2048)
        val keyPair = generator.generateKeyPair()
        val certificateGenerator = X509V3CertificateGenerator()
        certificateGenerator.setSerialNumber(spec.serialNumber)
        certificateGenerator.setIssuerDN(spec.subjectDN)
        certificateGenerator.setSubjectDN(spec.subjectDN)
        certificateGenerator.setNotBefore(spec.startDate)
        certificateGenerator.setNotAfter(spec.endDate)
        certificateGenerator.setPublicKey(keyPair.public)
        certificateGenerator.setSignatureAlgorithm("SHA256WithRSAEncryption")
        val certificate = certificateGenerator.generate(keyPair.private)
        // The stored private key is an ordinary software key whose getEncoded returns its bytes,
        // unlike Android Keystore keys, whose getEncoded returns null.
        entries[spec.keystoreAlias] = StoredEntry(KeyStore.PrivateKeyEntry(keyPair.private, arrayOf<Certificate>(certificate)))
        return keyPair
    }
}

class AesKeyGeneratorSpi(private val entries: MutableMap<String, StoredEntry>) : KeyGeneratorSpi() {
    private var spec: KeyGenParameterSpec? = null

    override fun engineInit(random: SecureRandom?) {
        throw IllegalArgumentException("Use a KeyGenParameterSpec")
    }

    override fun engineInit(params: AlgorithmParameterSpec?, random: SecureRandom?) {
        spec = params as? KeyGenParameterSpec ?: throw InvalidAlgorithmParameterException("Expected a KeyGenParameterSpec")
    }

    override fun engineInit(keysize: Int, random: SecureRandom?) {
        throw IllegalArgumentException("Use a KeyGenParameterSpec")
    }

    /**
     * This stub reads only keySize and the alias; unlike the Android Keystore, it does not enforce
     * the spec's purposes, block modes, paddings or user-authentication rules on the key, and
     * getEncoded returns the key bytes.
     */
    override fun engineGenerateKey(): SecretKey {
        val spec = spec ?: throw IllegalStateException("Not initialized")
        val generator = KeyGenerator.getInstance("AES")
        generator.init(if (spec.keySize > 0) spec.keySize else 128)
        val key = generator.generateKey()
        entries[spec.keystoreAlias] = StoredEntry(KeyStore.SecretKeyEntry(key))
        return key
    }
}
