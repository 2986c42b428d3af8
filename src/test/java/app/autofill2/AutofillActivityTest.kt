/*
 * Tests AutoFillActivityApp as the autofill service launches it. buildVault uses CryptoAdapter's
 * bridge commands, libsodium and the app's stores to lay down the state a signed-in user leaves:
 * encrypted prefs, encrypted local storage, a key pair, a sealed namespace key, encrypted
 * documents, a preview cache and a PIN. serviceIntent builds the launch intent as it arrives
 * through a PendingIntent. Each test then drives the PIN keyboard, the account picker or the
 * biometric callback, and values reads the Dataset the activity returns. waitFor pumps the main
 * looper while the activity's background work runs, so assertions about the unlocked state follow
 * a waitFor.
 */
package app.autofill2

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Looper
import android.os.Parcel
import android.service.autofill.Dataset
import android.text.Spanned
import android.text.style.StyleSpan
import android.util.Log
import android.view.View
import android.view.autofill.AutofillId
import android.view.autofill.AutofillManager
import android.view.autofill.AutofillValue
import android.widget.Button
import android.widget.TextView
import androidx.preference.PreferenceManager
import app.adapter.CryptoAdapter
import app.autofill.AutofillCache
import app.cache.KeyValueDatabase
import app.main.AppInfoProvider
import app.models.AccountPreview
import app.models.CryptoKeyPair
import app.models.EncryptedData
import app.models.EncryptedDocument
import app.models.EncryptedMeta
import app.models.NamespaceKey
import app.prefs.EncryptedPrefsStore
import com.elrilio.android.AutoFillActivityApp
import com.elrilio.android.MainActivity
import com.elrilio.android.R
import document.EncKey
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import model.Credentials
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.libsodium.jni.SodiumJNI
import org.libsodium.jni.encoders.Encoder
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import pin.PinModule

@Suppress("OPT_IN_USAGE")
@RunWith(RobolectricTestRunner::class)
class AutofillActivityTest {
    /**
     * A getter, so each use fetches the current test's application rather than holding one from
     * construction.
     */
    private val ctx: Context get() = RuntimeEnvironment.getApplication()
    private val username = "ann@example.com"
    private val masterPassword = "correct horse battery staple"
    private val pin = "1357"
    /**
     * 32 hex digits, 16 bytes once hex-decoded; kdf passes it as text and the direct crypto_pwhash
     * call passes the decoded bytes, so both derivations use the same salt.
     */
    private val salt = "00112233445566778899aabbccddeeff"
    private val userId = "user-1"

    @Before
    fun setUp() {
        stubs.registerAndroidKeyStore()
        // Cleared per test so the ErrorReporter lookup in the decryption-error test sees only its
        // own log lines.
        ShadowLog.clear()
    }

    // ---- the app's own crypto, through CryptoAdapter (the web app's bridge commands) ----

    private fun adapterCall(command: String, json: String): String {
        // A fresh adapter per call; its callbacks write into locals that waitFor polls from the
        // test thread.
        val adapter = CryptoAdapter()
        var result: String? = null
        var error: String? = null
        adapter.resolveCallback = { _, data -> result = data }
        adapter.rejectCallback = { _, message -> error = message }
        // handle runs on Dispatchers.Default while waitFor keeps idling the main looper in case
        // the adapter posts its result there. A rejection fails the test through assertNull(error)
        // before result!! is reached.
        GlobalScope.launch(Dispatchers.Default) { adapter.handle(command, "1", json) }
        waitFor(60_000) { result != null || error != null }
        assertNull(error)
        return result!!
    }

    /**
     * Encrypts data with key through cryptoEncryptSJCL using a 256-bit key size and 1000
     * iterations; options go as a JSON string inside the JSON, not as a nested object.
     */
    private fun sjcl(data: String, key: String): String = adapterCall(
        "cryptoEncryptSJCL",
        JSONObject().put("key", key).put("data", data)
            .put("options", JSONObject().put("ks", 256).put("iter", 1000).toString()).toString()
    )

    /**
     * Runs cryptoKdf on the fixed salt; length is in bytes and the result is hex text, so a length
     * of 512 gives 1024 hex digits, which buildVault slices and decodes.
     */
    private fun kdf(password: String, length: Int, ops: Int, mem: Int): String = adapterCall(
        "cryptoKdf",
        JSONObject().put("password", password).put("salt", salt).put("length", length)
            .put("opsLimit", ops).put("memLimit", mem).put("algorithm", 2).toString()
    )

    /** Builds what the main app and the web app leave behind for a signed-in user with a PIN. */
    private fun buildVault(withPin: Boolean = true) {
        // The SHA-256 of the master password, in hex, is the input to the first derivation.
        val normalizedMp = adapterCall("cryptoHashSHA", JSONObject().put("type", "sha256").put("hashFormat", "HEX").put("data", masterPassword).toString())
        // 512 bytes with ops 3 and 67108864 bytes (64 MiB) of memory; this one output feeds two
        // separate keys below.
        val offlineHash = kdf(normalizedMp, 512, 3, 67108864)
        // The first 256 hex digits are the first 128 bytes; the 32-byte result is 64 hex digits,
        // and its first half, 32 digits, keys the local-storage entries.
        val hashedMp = kdf(offlineHash.substring(0, 256), 32, 1, 8192)
        val mpHalf = hashedMp.substring(0, hashedMp.length / 2)
        // Bytes 128 to 511 of the same output, 384 bytes, the part the hashedMp derivation did not
        // use.
        val inner = Encoder.HEX.decode(offlineHash).copyOfRange(128, 512)
        val encMpBytes = ByteArray(32)
        // Derived with crypto_pwhash directly on raw bytes, with the same salt, ops, memory and
        // algorithm number as the hashedMp call; the 32 bytes become the hex key that encrypts the
        // private key.
        SodiumJNI.crypto_pwhash(encMpBytes, 32, inner, inner.size, Encoder.HEX.decode(salt), 1, 8192, 2)
        val encMp = Encoder.HEX.encode(encMpBytes)

        // cryptor_prefs: username (SaveCredentialsHandler), salt (CryptoKeysHandler)
        EncryptedPrefsStore.writeString(ctx, "fb2ef3e0-8f15-11ec-9e4f-00155d7fefa2", username, "cryptor_prefs")
        // The PIN screen shows the username stored here, as the right-PIN test asserts.
        EncryptedPrefsStore.writeString(ctx, "6840d904-8f10-11ec-b109-00155d7fefa2", salt, "cryptor_prefs")
        // the web app's local storage
        val userInfo = """{"id":"$userId","uid":"u1","email":"$username","createdAt":0,"totpEnabled":false,"appProduct":"pm","bp_uuid":"b1","forbiddenActions":[],"activated":true}"""
        // Both entries are keyed by the username and SJCL-encrypted with mpHalf; commit writes
        // synchronously, so they are on disk before any activity starts.
        ctx.getSharedPreferences("password_manager_sdk_local_storage", Context.MODE_PRIVATE).edit()
            .putString("$username-offlineAuth", sjcl("""{"username":"$username"}""", mpHalf))
            .putString("$username-userInfo", sjcl(userInfo, mpHalf))
            .commit()

        // the user's key pair and the namespace (vault) key sealed to it
        val keyPair = JSONObject(adapterCall("cryptoCreateKeyPair", "{}"))
        // These 32 random bytes, in the form the command returns them, are the key for every
        // document but doc-bad and for the password field.
        val vaultKey = adapterCall("cryptoRandomBytesBuf", """{"length":32}""")
        // Sealed to the public key, so opening it needs the private key, which is stored only
        // SJCL-encrypted under encMp.
        val sealed = adapterCall("cryptoBoxSeal", JSONObject().put("data", vaultKey).put("publicKey", keyPair.getString("publicKey")).toString())
        // The store is per userId, the same id carried in userInfo and in each document's
        // metadata.
        val store = KeyValueDatabase(ctx, userId)
        // The chain the activity must walk: encMp opens the private key, the private key opens the
        // sealed namespace key that kp-1 points to, and that key opens the documents whose EncKey
        // names nk-1.
        store.putValue("KeyPairStorage", "kp-1", Json.encodeToString(CryptoKeyPair.serializer(),
            CryptoKeyPair("kp-1", userId, "active", keyPair.getString("publicKey"), sjcl(keyPair.getString("privateKey"), encMp), "fp")))
        store.putValue("NamespaceKeyStorage", "nk-1", Json.encodeToString(NamespaceKey.serializer(),
            NamespaceKey("nk-1", sealed, "kp-1", "ns-1", userId, 1)))

        // A document that is not shared comes without permissions and sharedBy.
        fun doc(id: String, model: String, json: String, key: String = vaultKey) =
            store.putValue("DocumentStorage", id, JsonObject(Json.encodeToJsonElement(EncryptedDocument.serializer(), EncryptedDocument(
                EncryptedData(sjcl(json, key), model, 1),
                EncryptedMeta(userId, 0, false, EncKey("nk-1", 1), id, listOf("ns-1"), userId, JsonPrimitive(7), 0),
                null, null)).jsonObject - "permissions" - "sharedBy").toString())
        // The password is encrypted on its own and then embedded in the account JSON, which is
        // encrypted again; the expected s3cret! in the datasets shows both layers were opened.
        val password = sjcl("""{"value":"s3cret!"}""", vaultKey)
        doc("doc-a", "Account", JSONObject().put("username", "ann").put("url", "https://login.example.com").put("title", "Example")
            .put("password", password).put("favorite", false).toString())
        // Month 07 and year 2030 are what the card test sees returned as 07/30.
        doc("doc-c", "CreditCard", """{"name":"Ann Lee","number":"4111111111111111","securityCode":"123","type":"visa","expirationDateMonth":"07","expirationDateYear":"2030"}""")
        doc("doc-i", "Identity", """{"street":"1 Main St","firstName":"Ann","lastName":"Lee","city":"Springfield","zip":"12345","email":"ann@example.com"}""")
        // Encrypted with a key other than the vault key, so its preview can be chosen but its data
        // cannot be decrypted.
        doc("doc-bad", "Account", """{"username":"x","url":"https://bad.example.com","password":"","favorite":false}""", key = "not-the-vault-key")

        // the preview cache the web app stores (storeAutoFillPreviewCache)
        val cache = AutofillCache(ctx)
        // Preview ids are the document id, a dot and the user id; doc-b has a preview but no
        // document, so it shows in the picker and takes part in filtering.
        for (p in listOf(
            AccountPreview("doc-a.$userId", "Example", "ann", "https://login.example.com", false),
            AccountPreview("doc-b.$userId", "Shop", "bob", "https://shop.other.org", true),
            AccountPreview("doc-bad.$userId", "Broken", "x", "https://bad.example.com", false))) {
            // Written straight into the cache's table rather than through
            // storeAutoFillPreviewCache.
            cache.storage.putValue("auto-fill-cache-account", p.id, Json.encodeToString(AccountPreview.serializer(), p))
        }

        if (withPin) {
            // A false from createPin fails the build here rather than later at the PIN screen.
            assertTrue(PinModule(ctx, AppInfoProvider(ctx)).pinStore.createPin(pin, Credentials(username, masterPassword)))
        }
    }

    // ---- the activity as the autofill service starts it ----

    private fun serviceIntent(hints: Array<String>, domain: String?, documentId: String?, type: String?): Intent {
        val ids = arrayOfNulls<AutofillId>(hints.size)
        // One new AutofillId per hint, taken from a fresh View, so ids and hints have the same
        // length.
        hints.indices.forEach { ids[it] = View(ctx).autofillId }
        val intent = Intent(ctx, AutoFillActivityApp::class.java).apply {
            putExtra("ids", ids)
            putExtra("hints", hints)
            putExtra("domain", domain)
            putExtra("documentId", documentId)
            putExtra("type", type)
        }
        // Delivered through a PendingIntent: the extras arrive parcelled (ids as Parcelable[]).
        val parcel = Parcel.obtain()
        intent.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        return Intent.CREATOR.createFromParcel(parcel).also { parcel.recycle() }
    }

    /**
     * setup drives the activity through create, start and resume, so work started from onResume,
     * like the biometric prompt, has already run.
     */
    private fun start(intent: Intent): ActivityController<AutoFillActivityApp> =
        Robolectric.buildActivity(AutoFillActivityApp::class.java, intent).setup()

    /**
     * Polls condition on the test thread, idling the main looper before each retry so posted
     * results are delivered, and fails with "timed out" once timeoutMs has passed.
     */
    private fun waitFor(timeoutMs: Long = 60_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            shadowOf(Looper.getMainLooper()).idle()
            if (System.currentTimeMillis() > end) throw AssertionError("timed out")
            Thread.sleep(10)
        }
        // One more idle after the condition holds delivers work posted in the same step, such as
        // view updates queued after isFinishing turns true.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun typePin(activity: AutofillActivity, digits: String) {
        // Each digit presses the keyboard child whose text is that digit; every child is cast to
        // Button, and first throws if no key matches.
        val keyboard = activity.viewBinding.pinScreen.binding.keyboardScaler.keyboard
        for (d in digits) {
            (0 until keyboard.childCount).map { keyboard.getChildAt(it) as Button }
                .first { it.text == d.toString() }.performClick()
        }
    }

    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    private fun values(result: Intent?): List<String> {
        // The activity returns its Dataset under EXTRA_AUTHENTICATION_RESULT, the extra the
        // autofill framework reads after an authentication intent.
        val dataset = result!!.getParcelableExtra<Dataset>(AutofillManager.EXTRA_AUTHENTICATION_RESULT)!!
        // The field values are read from Dataset's private mFieldValues by reflection; their order
        // follows the hints passed in, so each expected list lines up with its hint array.
        val f = Dataset::class.java.getDeclaredField("mFieldValues").apply { isAccessible = true }
        return (f.get(dataset) as List<AutofillValue?>).map { it!!.textValue.toString() }
    }

    // ---- the jobs ----

    @Test
    fun notSignedInShowsTheNotLoggedInViewWhoseButtonOpensTheAppToLogIn() {
        // No buildVault, so nothing is stored and the activity starts signed out.
        val activity = start(serviceIntent(arrayOf("username", "password"), "example.com", null, null)).get()
        val notLoggedIn = activity.viewBinding.notLoggedIn
        assertEquals(View.VISIBLE, notLoggedIn.visibility)
        val button = notLoggedIn.findViewById<Button>(R.id.open_app_btn)
        assertEquals("Open Password Manager", button.text.toString())
        button.performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(next.getBooleanExtra("AUTO_FILL_LOGIN", false))
    }

    @Test
    fun rightPinUnlocksTheVaultAndReturnsTheAccountDataset() {
        buildVault()
        // documentId and type name one document, so no picker appears; the id has the same form as
        // the preview ids.
        val controller = start(serviceIntent(arrayOf("username", "password"), "example.com", "doc-a.$userId", "account"))
        val activity = controller.get()
        val pinScreen = activity.viewBinding.pinScreen
        assertEquals(View.VISIBLE, pinScreen.visibility)
        assertEquals(username, pinScreen.binding.userEmail.text.toString())
        // Hidden because no biometry blob is stored; the last two tests store one and see it
        // shown.
        assertEquals(View.GONE, pinScreen.binding.biometryIconButton.visibility)
        typePin(activity, pin)
        // The activity finishes once it has set its result, so isFinishing marks the end of the
        // background decryption.
        waitFor { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // Username then password, the order of the hints.
        assertEquals(listOf("ann", "s3cret!"), values(shadowOf(activity).resultIntent))
    }

    @Test
    fun creditCardAndIdentityDatasets() {
        buildVault()
        // personName on a card is filled from the card's name, and the expiration month 07 with
        // year 2030 comes back as 07/30.
        val card = start(serviceIntent(arrayOf("creditCardNumber", "creditCardSecurityCode", "creditCardExpirationDate", "personName"), null, "doc-c.$userId", "creditCard")).get()
        typePin(card, pin)
        waitFor { card.isFinishing }
        assertEquals(listOf("4111111111111111", "123", "07/30", "Ann Lee"), values(shadowOf(card).resultIntent))

        // Street, first and last name joined by a space, email and zip, each in hint order.
        val identity = start(serviceIntent(arrayOf("postalAddress", "personName", "emailAddress", "postalCode"), null, "doc-i.$userId", "identity")).get()
        typePin(identity, pin)
        waitFor { identity.isFinishing }
        assertEquals(listOf("1 Main St", "Ann Lee", "ann@example.com", "12345"), values(shadowOf(identity).resultIntent))
    }

    @Test
    fun wrongPinCountsAndTheThirdLogsOut() {
        buildVault()
        val activity = start(serviceIntent(arrayOf("username", "password"), "example.com", "doc-a.$userId", "account")).get()
        val pinScreen = activity.viewBinding.pinScreen
        typePin(activity, "2468")
        // The attempt counter lives in the default SharedPreferences; waiting on it lets the
        // asynchronous check finish before the title is read.
        waitFor { PreferenceManager.getDefaultSharedPreferences(ctx).getInt("PREFERENCES_PIN_ATTEMPT_COUNT_KEY", 0) == 1 }
        assertEquals("Incorrect PIN", pinScreen.binding.screenTitlePin.text.toString())
        assertFalse(activity.isFinishing)
        typePin(activity, "2468")
        waitFor { PreferenceManager.getDefaultSharedPreferences(ctx).getInt("PREFERENCES_PIN_ATTEMPT_COUNT_KEY", 0) == 2 }
        // After two misses the title switches to the last-attempt warning.
        assertEquals(ctx.getString(R.string.PIN_SCREEN_LAST_ATTEMPT), pinScreen.binding.screenTitlePin.text.toString())
        typePin(activity, "2468")
        // The third miss signs out: the not-logged-in view appears, MainActivity is started with
        // HANDLE_LOGOUT, and the activity itself stays open.
        waitFor { activity.viewBinding.notLoggedIn.visibility == View.VISIBLE }
        val next = shadowOf(activity).nextStartedActivity
        assertTrue(next.getBooleanExtra("HANDLE_LOGOUT", false))
        assertFalse(activity.isFinishing)
    }

    @Test
    fun pickerListsThePreviewsFilteredByDomainSearchesAndReturnsTheChosenAccount() {
        buildVault()
        // No documentId or type, so after the PIN the activity shows the account picker instead of
        // returning a dataset.
        val activity = start(serviceIntent(arrayOf("emailAddress", "password"), "example.com", null, null)).get()
        typePin(activity, pin)
        val component = activity.viewBinding.autoFillComponent
        val binding = component.viewBinding
        // The previews load in the background; until allAccounts fills, the list is empty.
        waitFor { component.accountAdapter.allAccounts.isNotEmpty() }
        assertEquals(View.GONE, activity.viewBinding.pinScreen.visibility)
        // The search box starts with the request's domain, which filters the list.
        assertEquals("example.com", binding.searchInput.text.toString())
        // Both example.com hosts pass the filter, bad.example.com included, while shop.other.org
        // does not.
        assertEquals(listOf("https://bad.example.com", "https://login.example.com"), component.accountAdapter.items.map { it.url })
        assertEquals(View.VISIBLE, binding.accountList.visibility)
        assertEquals(View.GONE, binding.progressBar.visibility)

        // rows: domain with its registrable label bold, "title • username"
        binding.accountList.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        binding.accountList.layout(0, 0, 1080, 1920)
        // Row 1 is login.example.com, the second of the two filtered rows.
        val row = binding.accountList.getChildAt(1)
        val domain = row.findViewById<TextView>(R.id.domain).text as Spanned
        assertEquals("login.example.com", domain.toString())
        // single() requires exactly one StyleSpan, and it must cover only the registrable label
        // example, not the subdomain or the suffix.
        val bold = domain.getSpans(0, domain.length, StyleSpan::class.java).single()
        assertEquals(Typeface.BOLD, bold.style)
        assertEquals("example", domain.subSequence(domain.getSpanStart(bold), domain.getSpanEnd(bold)).toString())
        assertEquals("Example • ann", row.findViewById<TextView>(R.id.username).text.toString())

        // A typed query replaces the domain filter and matches titles across all previews, so the
        // Shop account from another domain appears.
        binding.searchInput.setText("Shop")
        assertEquals(listOf("https://shop.other.org"), component.accountAdapter.items.map { it.url })
        binding.searchInput.setText("zzz")
        assertEquals(0, component.accountAdapter.items.size)
        assertEquals(View.VISIBLE, binding.emptyView.visibility)
        // Tapping the search icon clears the query and shows all three previews with no domain
        // filter.
        binding.searchIcon.performClick()
        assertEquals("", binding.searchInput.text.toString())
        assertEquals(3, component.accountAdapter.items.size)
        assertEquals(View.GONE, binding.emptyView.visibility)

        // Only login.example.com matches "login", so row 0 is doc-a, whose decrypted account is
        // returned.
        binding.searchInput.setText("login")
        binding.accountList.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        binding.accountList.layout(0, 0, 1080, 1920)
        binding.accountList.getChildAt(0).performClick()
        waitFor { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(listOf("ann", "s3cret!"), values(shadowOf(activity).resultIntent))
    }

    @Test
    fun aDocumentThatCannotBeDecryptedTakesTheErrorPath() {
        buildVault()
        // The preview exists for doc-bad, but its document fails to decrypt with the vault key.
        val activity = start(serviceIntent(arrayOf("username", "password"), "bad.example.com", "doc-bad.$userId", "account")).get()
        typePin(activity, pin)
        // The failure is reported under the ErrorReporter tag with the account URL; the activity
        // stays open and its result code remains RESULT_CANCELED.
        waitFor { ShadowLog.getLogsForTag("ErrorReporter").any { it.msg.startsWith("Account url: https://bad.example.com") } }
        assertFalse(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        // The first ErrorReporter entry is logged at WARN, the log having been cleared in setUp.
        assertEquals(Log.WARN, ShadowLog.getLogsForTag("ErrorReporter").first().type)
    }

    @Test
    fun successfulBiometricPromptUnlocksAndReturnsTheAccountDataset() {
        buildVault()
        // the blob enableBiometry leaves: the master password under the Keystore key BiometryKey
        val key = app.biometric.getOrCreateBiometryKey()
        val enc = app.biometric.createCipher().apply { init(javax.crypto.Cipher.ENCRYPT_MODE, key) }
        val ct = enc.doFinal(masterPassword.toByteArray())
        EncryptedPrefsStore.writeString(ctx, "7f8ba60e-45ab-11ee-baa6-00155d42ff8b",
            JSONObject().put("ct", android.util.Base64.encodeToString(ct, android.util.Base64.NO_WRAP))
                .put("iv", android.util.Base64.encodeToString(enc.iv, android.util.Base64.NO_WRAP)).toString(), "cryptor_prefs")

        val activity = start(serviceIntent(arrayOf("username", "password"), "example.com", "doc-a.$userId", "account")).get()
        assertEquals(View.VISIBLE, activity.viewBinding.pinScreen.binding.biometryIconButton.visibility)
        // onResume opened the prompt; play the user's successful authentication
        val vmClass = Class.forName("androidx.biometric.BiometricViewModel")
        @Suppress("UNCHECKED_CAST")
        val vm = androidx.lifecycle.ViewModelProvider(activity).get(vmClass as Class<androidx.lifecycle.ViewModel>)
        val callback = vmClass.getDeclaredMethod("getClientCallback").apply { isAccessible = true }.invoke(vm) as androidx.biometric.BiometricPrompt.AuthenticationCallback
        // A decrypting cipher for the same key and IV with a 128-bit GCM tag, so the activity can
        // recover the master password from ct.
        val dec = app.biometric.createCipher().apply { init(javax.crypto.Cipher.DECRYPT_MODE, key, javax.crypto.spec.GCMParameterSpec(128, enc.iv)) }
        // AuthenticationResult has no public constructor, so it is built reflectively around the
        // cipher, as the library would after a biometric match.
        val result = androidx.biometric.BiometricPrompt.AuthenticationResult::class.java.declaredConstructors.single()
            .apply { isAccessible = true }.newInstance(androidx.biometric.BiometricPrompt.CryptoObject(dec), androidx.biometric.BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC) as androidx.biometric.BiometricPrompt.AuthenticationResult
        // Delivering success is what makes the activity decrypt the blob and unlock, reaching the
        // same result as typing the PIN.
        callback.onAuthenticationSucceeded(result)
        waitFor { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(listOf("ann", "s3cret!"), values(shadowOf(activity).resultIntent))
    }

    @Test
    fun biometryButtonShowsWhenABiometryBlobIsStored() {
        buildVault()
        // Only the presence of a stored blob is checked here; no authentication is delivered, so
        // its contents are never decrypted.
        EncryptedPrefsStore.writeString(ctx, "7f8ba60e-45ab-11ee-baa6-00155d42ff8b", """{"ct":"AAAA","iv":"AAAAAAAAAAAAAAAA"}""", "cryptor_prefs")
        val activity = start(serviceIntent(arrayOf("username", "password"), "example.com", "doc-a.$userId", "account")).get()
        assertEquals(View.VISIBLE, activity.viewBinding.pinScreen.binding.biometryIconButton.visibility)
        assertNotNull(activity)
    }
}
