/*
 * Unlocks a locally cached vault with a master password, then decrypts stored documents using the
 * keys it recovers. unlock reads encrypted JSON blobs (iv, salt, ct, iter and ks fields) from
 * shared preferences and derives keys from the password through several libsodium password-hash
 * rounds. It checks the decrypted username against the cached one, then fills userInfo, opens
 * store and decrypts every namespace key. loadDocument reads from store and looks up its key in
 * namespaceKeys, so unlock must finish first; loadDocument throws when store is still null.
 */
package app.autofill

import android.content.Context
import android.util.Base64
import app.cache.KeyValueDatabase
import app.credentials.Credential
import app.exceptions.ErrorDetails
import app.json.JsonConfig
import app.models.CryptoKeyPair
import app.models.EncryptedDocument
import app.models.NamespaceKey
import app.models.UserInfo
import app.prefs.SessionPrefs
import crypto.PasswordHasher
import com.elrilio.shared.crypto.JNIBridge
import com.google.common.hash.Hashing
import document.Document
import document.Identity
import kotlinx.serialization.json.Json
import org.json.JSONObject
import org.libsodium.jni.SodiumJNI
import org.libsodium.jni.encoders.Encoder
import java.nio.charset.Charset

class VaultSession(val context: Context) {
    /**
     * Stays null until unlock has decrypted the user info, because the database is opened under
     * the user's id.
     */
    internal var store: KeyValueDatabase? = null
    /**
     * Set as the last step of unlock; each Credential pairs a namespace key id with its decrypted
     * key text, which loadDocument uses.
     */
    var namespaceKeys: ArrayList<Credential>? = null
    var userInfo: UserInfo? = null

    /**
     * Throws ErrorDetails with "user_not_cached" when the salt or offline-auth blob is missing or
     * the usernames differ, "unauthorized" when a decryption returns null, and "not_logged_in"
     * when no user info is stored.
     */
    fun unlock(masterPassword: String) {
        val username = SessionPrefs.getUsername(context)
        val salt = SessionPrefs.getSalt(context)
        val offlineAuthId = SessionPrefs.getStoragePrefix(context)
        // With no storage prefix the blob counts as absent, and the check below reports that as
        // "user_not_cached".
        val offlineAuth = if (offlineAuthId == null) null else {
            val key = "${offlineAuthId}-offlineAuth"
            context.getSharedPreferences(
                "password_manager_sdk_local_storage",
                Context.MODE_PRIVATE
            ).getString(
                key,
                null
            )
        }

        if (salt == null || offlineAuth == null) {
            throw ErrorDetails("No user cached.", "user_not_cached")
        }

        val offlineAuthJson = JSONObject(offlineAuth)
        val iv_offlineAuth = Base64.decode(offlineAuthJson.getString("iv"), Base64.DEFAULT)
        val salt_offlineAuth = Base64.decode(offlineAuthJson.getString("salt"), Base64.DEFAULT)
        val ct_offlineAuth = Base64.decode(offlineAuthJson.getString("ct"), Base64.DEFAULT)

        val v_offlineAuth = offlineAuthJson.getInt("v")
        val iter_offlineAuth = offlineAuthJson.getInt("iter")
        val ks_offlineAuth = offlineAuthJson.getInt("ks")
        val ts_offlineAuth = offlineAuthJson.getInt("ts")

        val mpDigest = Hashing.sha256().hashString(masterPassword, Charset.defaultCharset()).asBytes()
        // The two literals differ, so this test is false and the hex branch runs: the 32-byte
        // SHA-256 digest becomes 64 hex characters.
        val normalizedMp = if ("HEX" == "B64") {
            Base64.encodeToString(mpDigest, Base64.NO_WRAP)
        } else {
            Encoder.HEX.encode(mpDigest)
        }
        val mpBytes = normalizedMp.toByteArray()
        val offlineSalt = Encoder.HEX.decode(salt)
        val offlineHash = ByteArray(512)
        // Fills a 512-byte buffer using fixed limits written inline, not the preset limits used in
        // the later derivation.
        SodiumJNI.crypto_pwhash(
            offlineHash,
            offlineHash.size,
            mpBytes,
            mpBytes.size,
            offlineSalt,
            3,
            67108864,
            2
        )
        // The hex round trip leaves the bytes unchanged; only the first 128 of the 512 bytes are
        // kept, hex-encoded to 256 characters and passed with the same salt to
        // PasswordHasher.derive.
        val hashedMp = PasswordHasher.derive(
            Encoder.HEX.encode(Encoder.HEX.decode(Encoder.HEX.encode(offlineHash)).copyOfRange(0, 128)),
            salt,
            32,
            1,
            8192,
            2
        )
        // Keeps the first half of the derived string, e.g. 64 characters give indices 0..31, so 32
        // characters; this text is the key for both the offline-auth and user-info blobs.
        val mpHalf = hashedMp.slice(0..maxOf(0, hashedMp.length / 2 - 1))
        val keyBytes_offlineAuth = mpHalf.toByteArray(charset("UTF-8"))
        // The stored ks value is divided by 8 before the call, so 256 becomes 32.
        val decryptedUsername = JNIBridge.getMsgFromJni(
            iv_offlineAuth,
            ct_offlineAuth,
            keyBytes_offlineAuth,
            salt_offlineAuth,
            iter_offlineAuth,
            ks_offlineAuth / 8
        )
        // A null result from the bridge is the only sign that the password did not decrypt the
        // blob.
        if (decryptedUsername == null) {
            throw ErrorDetails("Invalid master password", "unauthorized")
        }
        val decryptedUsernameOfflineAuth = JSONObject(decryptedUsername).getString("username")
        // A password can still decrypt a blob cached for another account, so the username inside
        // must match the one in SessionPrefs.
        if (username != decryptedUsernameOfflineAuth) {
            throw ErrorDetails(
                "Cached username doesn't match current user",
                "user_not_cached"
            )
        }

        // Reads the same storage prefix again; the user info sits under "<prefix>-userInfo" in the
        // same preferences file.
        val userInfoId = SessionPrefs.getStoragePrefix(context)
        val userInfoStr = if (userInfoId == null) null else {
            val key = "${userInfoId}-userInfo"
            context.getSharedPreferences(
                "password_manager_sdk_local_storage",
                Context.MODE_PRIVATE
            ).getString(
                key,
                null
            )
        }
        if (userInfoStr == null) {
            throw ErrorDetails("User info is not stored", "not_logged_in")
        }

        val userInfoJson = JSONObject(userInfoStr)
        val iv_userInfo = Base64.decode(userInfoJson.getString("iv"), Base64.DEFAULT)
        val salt_userInfo = Base64.decode(userInfoJson.getString("salt"), Base64.DEFAULT)
        val ct_userInfo = Base64.decode(userInfoJson.getString("ct"), Base64.DEFAULT)

        val v_userInfo = userInfoJson.getInt("v")
        val iter_userInfo = userInfoJson.getInt("iter")
        val ks_userInfo = userInfoJson.getInt("ks")
        val ts_userInfo = userInfoJson.getInt("ts")

        val keyBytes_userInfo = mpHalf.toByteArray(charset("UTF-8"))
        val decryptedUserInfo = JNIBridge.getMsgFromJni(
            iv_userInfo,
            ct_userInfo,
            keyBytes_userInfo,
            salt_userInfo,
            iter_userInfo,
            ks_userInfo / 8
        )
        if (decryptedUserInfo == null) {
            throw ErrorDetails("Invalid master password", "unauthorized")
        }
        userInfo = JsonConfig.json.decodeFromString(UserInfo.serializer(), decryptedUserInfo)

        // Opened only now, because the database name comes from the decrypted user id.
        store = KeyValueDatabase(context, userInfo!!.id)

        // Derive the key that protects the stored private keys
        val sc = SessionPrefs.getSalt(context)!!
        val opslimit = SodiumJNI.crypto_pwhash_opslimit_moderate()
        val memlimit = SodiumJNI.crypto_pwhash_memlimit_interactive()
        // Starts again from the same hex password text and salt, but with libsodium's preset
        // limits, so the result differs from the first round.
        val keyBytes = normalizedMp.toByteArray(Encoder.CHARSET)

        val salt2 = Encoder.HEX.decode(sc)
        val resultSized = ByteArray(512)
        SodiumJNI.crypto_pwhash(
            resultSized,
            resultSized.size,
            keyBytes,
            keyBytes.size,
            salt2,
            opslimit,
            memlimit,
            2
        )

        // Keeps bytes 128 to 511 (384 bytes) of the 512-byte output as input to the next hash.
        val hash = resultSized.copyOfRange(128, resultSized.size)
        val opslimit2 = SodiumJNI.crypto_pwhash_opslimit_min()
        val memlimit2 = SodiumJNI.crypto_pwhash_memlimit_min()
        val salt3 = Encoder.HEX.decode(sc)
        val resultSized2 = ByteArray(32)

        // Reduces those 384 bytes to 32 with the minimum limits; hex encoding turns them into the
        // 64-character encMp that opens each stored private key.
        SodiumJNI.crypto_pwhash(
            resultSized2,
            resultSized2.size,
            hash,
            hash.size,
            salt3,
            opslimit2,
            memlimit2,
            2
        )
        val encMp = Encoder.HEX.encode(resultSized2)

        val storedNamespaceKeys = ArrayList<NamespaceKey>()
        // Each stored value is one JSON NamespaceKey, and the order returned here carries into
        // namespaceKeys.
        val serializedNamespaceKeys = store!!.getAllValues("NamespaceKeyStorage")
        for (key in serializedNamespaceKeys) {
            val namespaceKey = Json.decodeFromString(NamespaceKey.serializer(), key)
            storedNamespaceKeys.add(namespaceKey)
        }


        namespaceKeys =
            ArrayList(storedNamespaceKeys.map { namespaceKey ->
                val storedKeyPair = store!!.getValue("KeyPairStorage", namespaceKey.keyPairId)
                // If no key pair is stored under keyPairId, keyPair is null and the next line
                // throws, so unlock ends with namespaceKeys unset.
                val keyPair = storedKeyPair?.let<String, CryptoKeyPair?>{Json.decodeFromString(CryptoKeyPair.serializer(), it)}
                val privateKey = keyPair!!.privateKey
                val privateKeyJson = JSONObject(privateKey)
                val iv = Base64.decode(privateKeyJson.getString("iv"), Base64.DEFAULT)
                val salt = Base64.decode(privateKeyJson.getString("salt"), Base64.DEFAULT)
                val ct = Base64.decode(privateKeyJson.getString("ct"), Base64.DEFAULT)

                val v = privateKeyJson.getInt("v")
                val iter = privateKeyJson.getInt("iter")
                val ksize = privateKeyJson.getInt("ks")
                val ts = privateKeyJson.getInt("ts")

                val keyBytes = encMp.toByteArray(charset("UTF-8"))
                val decryptedPrivateKey = JNIBridge.getMsgFromJni(
                    iv,
                    ct,
                    keyBytes,
                    salt,
                    iter,
                    ksize / 8
                )

                val encKey = Encoder.HEX.decode(namespaceKey.encKey)
                val publicKey = Encoder.HEX.decode(keyPair.publicKey)
                // The decrypted private key comes back as hex text and is turned into raw bytes
                // here.
                val privateKeyBytes = Encoder.HEX.decode(decryptedPrivateKey)
                // A libsodium sealed box adds a 32-byte ephemeral public key and a 16-byte MAC, so
                // the plaintext is 48 bytes shorter, e.g. an 80-byte encKey opens to 32 bytes.
                val decoded = ByteArray(encKey.size - 48)

                SodiumJNI.crypto_box_seal_open(
                    decoded,
                    encKey,
                    encKey.size,
                    publicKey,
                    privateKeyBytes
                )

                // The opened bytes are read as text, and that text becomes the document key used
                // by loadDocument.
                val key = String(decoded, Encoder.CHARSET)

                Credential(id = namespaceKey.id, value = key)
            })
    }

    /**
     * Returns null when no document is stored under the id and throws when unlock has not opened a
     * store.
     */
    fun loadDocument(documentId: String): Identity? {
        if (store == null) {
            throw ErrorDetails("Not logged in", "not_logged_in")
        }

        // Looks up only the part before the first dot, e.g. "abc.u1" reads "abc"; an id with no
        // dot is used whole.
        val encryptedDoc = store!!.getValue("DocumentStorage", documentId.split(".")[0])
        if (encryptedDoc == null) {
            return null
        }

        val doc = JsonConfig.json.decodeFromString(EncryptedDocument.serializer(), encryptedDoc);

        // single throws if no credential, or more than one, carries the document's key id.
        val key = namespaceKeys!!.single() {it.id == doc.meta.encKey.id};

        val documentKey = key.value

        // parse encryption entry from json string

        val data = doc.data.encrypted

        val json = JSONObject(data)
        val iv = Base64.decode(json.getString("iv"), Base64.DEFAULT)
        val salt = Base64.decode(json.getString("salt"), Base64.DEFAULT)
        val ct = Base64.decode(json.getString("ct"), Base64.DEFAULT)

        val v = json.getInt("v")
        val iter = json.getInt("iter")
        val ks = json.getInt("ks")
        val ts = json.getInt("ts")
        val charset = Charset.forName("UTF-8")
        // The namespace key text, as UTF-8 bytes, is the key material passed to the same bridge
        // call that unlock uses.
        val keyBytes = documentKey.toByteArray(charset)

        val decryptedData = JNIBridge.getMsgFromJni(
            iv,
            ct,
            keyBytes,
            salt,
            iter,
            ks / 8
        )

        // Throws a NullPointerException if the document key did not decrypt the data.
        val docData = JsonConfig.json.decodeFromString(Identity.serializer(), decryptedData!!)

        // Rebuilds the id as "<meta.id>.<authorId>", the same form loadDocument splits above,
        // although only the decrypted data is returned.
        val newDocument = Document(
            doc.meta.id + "." + doc.meta.authorId,
            doc.meta.ownerId,
            doc.meta.authorId,
            doc.meta.namespaces,
            doc.meta.encKey,
            doc.meta.monitoringGuid,
            doc.meta.seq,
            docData,
            doc.permissions,
            doc.sharedBy
        )

        return newDocument.data
    }
}
