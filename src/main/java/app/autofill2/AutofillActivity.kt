/*
 * Runs an autofill unlock screen: the user unlocks with a PIN or biometrics, then one vault
 * document is decrypted and returned to the autofill framework as a Dataset. onCreate reads the
 * launch intent and records at most one preselected document id (account, credit card or
 * identity). onResume shows either the not-logged-in view or the PIN screen, and it starts
 * biometrics when a payload is stored. After unlocking, the cached credentials unlock
 * vaultSession. The document is then read from the store, its encrypted JSON is decrypted through
 * the native bridge, and a Dataset is built for the "ids" and "hints" extras and posted as the
 * result. With no preselected id, the user picks an account from a list instead, and fillAccount
 * follows the same steps.
 */
package app.autofill2

import android.service.autofill.Dataset
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Base64
import android.view.WindowManager
import android.view.autofill.AutofillId
import android.view.autofill.AutofillManager
import androidx.appcompat.app.AppCompatActivity
import androidx.biometric.BiometricPrompt
import androidx.core.view.isVisible
import model.Credentials
import app.biometric.BiometricCallback
import app.biometric.BiometricAuth
import com.elrilio.android.sdk.ui.views.PinScreen
import com.elrilio.shared.crypto.JNIBridge
import app.json.JsonConfig
import app.main.AppInfoProvider
import app.ui.binding.AutofillActivityBinding
import app.exceptions.ErrorDetails
import document.Account
import document.CreditCard
import document.Document
import document.Identity
import document.Password
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import app.models.EncryptedDocument
import pin.PinModule
import app.prefs.EncryptedPrefsStore
import security.BiometryResetHandler
import helpers.LocaleHelper
import app.autofill.VaultSession
import java.nio.charset.Charset
import java.security.KeyStore
import java.security.UnrecoverableKeyException
import org.json.JSONObject

/**
 * The class is open, and options is open, so a subclass can replace the AppInfoProvider it uses.
 * Every lateinit field is assigned in onCreate, so nothing may read it earlier.
 */
open class AutofillActivity : AppCompatActivity() {
    internal lateinit var viewBinding: AutofillActivityBinding
    internal lateinit var pinModule: PinModule

    /**
     * onCreate sets at most one of these three ids. The biometric success branch checks them in
     * the order account, credit card, identity, and it falls back to the account list when all
     * three are null.
     */
    internal var accountId: String? = null
    internal var creditCardId: String? = null
    internal var identityId: String? = null
    /**
     * This is filled either from the biometric payload or from pinModule.pinCredentials(). Every
     * dataset path reuses it instead of asking again.
     */
    internal var credentials: Credentials? = null

    /**
     * This is created before super.onCreate, and it must be unlocked with the credentials password
     * before any document is loaded from its store.
     */
    internal lateinit var vaultSession: VaultSession

    /**
     * Each read builds a new AppInfoProvider from the application context.
     */
    open val options: AppInfoProvider
        get() = AppInfoProvider(applicationContext)

    /**
     * If no payload is stored under "cryptor_prefs", this returns without prompting. Otherwise the
     * callback receives the cipher authorized by the prompt and uses it to recover the stored
     * password.
     */
    private fun setupBiometry() {
        val context: Context = this.applicationContext

        val payload = BiometricAuth.loadPayload(context, "cryptor_prefs") ?: return

        val callback = object : BiometricCallback {
            override fun onSuccess(authResult: BiometricPrompt.AuthenticationResult) {
                // When the result carries no cipher, nothing happens and the PIN screen stays up.
                authResult.cryptoObject?.cipher?.let { cipher ->
                    val email = pinModule.getStoredUsername()
                    val password = String(cipher.doFinal(payload.ciphertext), Charset.forName("UTF-8"))

                    // The `!!` throws if no username is stored. onResume only calls this when one
                    // exists, but the biometry button can also call it.
                    credentials = Credentials(email!!, password)

                    viewBinding.pinScreen.isVisible = false
                    viewBinding.pinScreen.hide()

                    // Each document path runs in its own main-scope coroutine, which later posts
                    // the result and finishes the activity. With no preselected id, the account
                    // list loads and the user chooses.
                    when {
                        accountId != null -> MainScope().launch { createDatasetForAccountId() }
                        creditCardId != null -> MainScope().launch { createDatasetForCreditCard() }
                        identityId != null -> MainScope().launch { createDatasetForIdentity() }
                        else -> viewBinding.autoFillComponent.loadAccounts()
                    }
                }
            }

            override fun onError(errorCode: Int, errString: CharSequence) {
                // Cancel and the negative button are ignored. When no biometrics are enrolled, the
                // stored key and payload are removed and the button is disabled. Every other code
                // is only reported, with its code and message.
                when (errorCode) {
                    BiometricPrompt.ERROR_USER_CANCELED,
                    BiometricPrompt.ERROR_NEGATIVE_BUTTON -> Unit
                    BiometricPrompt.ERROR_NO_BIOMETRICS -> {
                        removeBiometryKey()
                        viewBinding.pinScreen.setBiometryEnabled(false)
                        BiometryResetHandler.handle(context)
                    }
                    else -> options.errorReporter.captureMessage("Biometry exception code: $errorCode - $errString")
                }
            }
        }

        // An UnrecoverableKeyException means the stored key cannot be used, so it is removed and
        // the reset handler runs. Any other exception is only reported.
        try {
            BiometricAuth.authenticate(this, payload, callback)
        } catch (e: UnrecoverableKeyException) {
            removeBiometryKey()
            BiometryResetHandler.handle(context)
        } catch (e: Exception) {
            options.errorReporter.report(e)
        }
    }

    private suspend fun createDatasetForAccountId() {
        try {
            // A null id throws ErrorDetails, which the catch below routes to the error coroutine.
            val storedAccount = accountId ?: throw ErrorDetails("Trying to create dataset without a account id", "dataset_id_not_found")
            // Each parcelable is cast to AutofillId. An element of another type throws
            // ClassCastException, which is also caught below.
            val autofillIds = intent.getParcelableArrayExtra(
                "ids"
            )?.map { it as AutofillId }?.toTypedArray()
            val hints = intent.getStringArrayExtra("hints")

            // On the PIN path no credentials are cached yet, so they are read from pinModule.
            if (credentials == null) {
                credentials = pinModule.pinCredentials()
            }

            // Credentials should be available at this place, hence !!.
            vaultSession.unlock(credentials!!.password)

            // If ids or hints are missing, or no record is found, this returns without setting a
            // result or finishing, and the activity stays open.
            if (autofillIds != null && hints != null && credentials != null) {
                loadAccount(storedAccount)?.let { account ->
                    createDatasetForAccount(accountId = storedAccount,autofillIds, hints, account)
                }
            }
        } catch (e: Exception) {
            // Every failure, including a missing key or a bad record, is handed to
            // AccountSelectedErrorCoroutine.
            MainScope().launch { AccountSelectedErrorCoroutine(this@AutofillActivity, e)() }
        }
    }

    /**
     * This repeats the account path, but the record is decoded as a CreditCard.
     */
    private suspend fun createDatasetForCreditCard() {
        try {
            val storedCreditCard = creditCardId ?: throw ErrorDetails("Trying to create dataset without a credit card id", "dataset_id_not_found")
            val autofillIds = intent.getParcelableArrayExtra(
                "ids"
            )?.map { it as AutofillId }?.toTypedArray()
            val hints = intent.getStringArrayExtra("hints")

            if (credentials == null) {
                credentials = pinModule.pinCredentials()
            }

            vaultSession.unlock(credentials!!.password)

            if (autofillIds != null && hints != null && credentials != null) {
                loadCreditCardOrIdentity(storedCreditCard)?.let { creditCard ->
                    createDatasetForCreditCard(creditCardId = storedCreditCard, autofillIds, hints, creditCard)
                }
            }
        } catch (e: Exception) {
            MainScope().launch { AccountSelectedErrorCoroutine(this@AutofillActivity, e)() }
        }
    }

    /**
     * Unlike the other two paths, the identity is loaded through vaultSession.loadDocument.
     */
    private suspend fun createDatasetForIdentity() {
        try {
            val storedIdentity = identityId ?: throw ErrorDetails("Trying to create dataset without a identity id", "dataset_id_not_found")
            val autofillIds = intent.getParcelableArrayExtra(
                "ids"
            )?.map { it as AutofillId }?.toTypedArray()
            val hints = intent.getStringArrayExtra("hints")

            if (credentials == null) {
                credentials = pinModule.pinCredentials()
            }

            vaultSession.unlock(credentials!!.password)

            if (autofillIds != null && hints != null && credentials != null) {
                vaultSession.loadDocument(storedIdentity)?.let { identity ->
                    createDatasetForIdentity(identityId = storedIdentity, autofillIds, hints, identity)
                }
            }
        } catch (e: Exception) {
            MainScope().launch { AccountSelectedErrorCoroutine(this@AutofillActivity, e)() }
        }
    }

    // Returns the dataset built from the decrypted document to the requesting app and closes.
    private fun returnDataset(dataset: Dataset?) {
        val replyIntent = Intent()
        // Setting EXTRA_AUTHENTICATION_RESULT with RESULT_OK is what lets the framework apply the
        // dataset to the waiting fields.
        replyIntent.putExtra(AutofillManager.EXTRA_AUTHENTICATION_RESULT, dataset)
        setResult(Activity.RESULT_OK, replyIntent)
        finish()
    }

    private fun createDatasetForAccount(accountId: String, ids: Array<AutofillId>, hints: Array<String>, account: Account) {
        returnDataset(AutofillDatasetBuilder.buildLoginDataset(ids, hints, account))
    }

    private fun createDatasetForCreditCard(creditCardId: String, ids: Array<AutofillId>, hints: Array<String>, creditCard: CreditCard) {
        returnDataset(AutofillDatasetBuilder.buildCreditCardDataset(ids, hints, creditCard))
    }

    private fun createDatasetForIdentity(identityId: String, ids: Array<AutofillId>, hints: Array<String>, identity: Identity) {
        returnDataset(AutofillDatasetBuilder.buildAddressDataset(ids, hints, identity))
    }

    // Reads the stored document and decrypts it, including its password, with the matching vault key.
    private fun loadAccount(documentId: String): Account? {
        // A null store means the vault is not open, and this throws ErrorDetails with code
        // "not_logged_in".
        val userStore = vaultSession.store ?: throw ErrorDetails("Not logged in", "not_logged_in")
        // The record key is the text before the first dot, so "abc.u1" is looked up as "abc". A
        // missing record returns null.
        val loadedRecord = userStore.getValue("DocumentStorage", documentId.split(".")[0]) ?: return null
        val encryptedAccount = JsonConfig.json.decodeFromString(EncryptedDocument.serializer(), loadedRecord)

        // single throws if no namespace key matches the document's encKey id, or if more than one
        // does. A null key list throws first.
        val key = vaultSession.namespaceKeys!!.single { it.id == encryptedAccount.meta.encKey.id }.value
        val decrypted = decrypt(encryptedAccount.data.encrypted, key)

        val decryptedData = JsonConfig.json.decodeFromString(Account.serializer(), decrypted)
        // The password is encrypted a second time inside the decrypted body, so it is decrypted
        // with the same key, parsed as a Password and written back.
        val decryptedPassword = decrypt(decryptedData.password.encryptedValue, key)
        decryptedData.password = JsonConfig.json.decodeFromString(Password.serializer(), decryptedPassword)

        // A Document is rebuilt from the metadata with the id "$id.$authorId", but only its
        // decrypted data is returned.
        encryptedAccount.meta.apply {
            return Document(
                id = "$id.$authorId",
                owner = ownerId,
                authorID = authorId,
                namespaces = namespaces,
                encKey = encKey,
                monitoringGuid = monitoringGuid,
                seq = seq,
                data = decryptedData,
                permissions = encryptedAccount.permissions,
                sharedBy = encryptedAccount.sharedBy
            ).data
        }
    }

    // Reads the stored document and decrypts it with the matching vault key.
    internal fun loadCreditCardOrIdentity(documentId: String): CreditCard? {
        val userStore = vaultSession.store ?: throw ErrorDetails("Not logged in", "not_logged_in")
        // The lookup uses the same rule as loadAccount: the text before the first dot, with null
        // when the record is missing.
        val loadedRecord = userStore.getValue("DocumentStorage", documentId.split(".")[0]) ?: return null
        val encrypted = JsonConfig.json.decodeFromString(EncryptedDocument.serializer(), loadedRecord)

        // The same rules as loadAccount apply: exactly one namespace key must match encKey.id.
        // Here the body is decrypted once.
        val key = vaultSession.namespaceKeys!!.single { it.id == encrypted.meta.encKey.id }.value
        val decrypted = decrypt(encrypted.data.encrypted, key)

        val decryptedData = JsonConfig.json.decodeFromString(CreditCard.serializer(), decrypted)

        encrypted.meta.apply {
            return Document(
                id = "$id.$authorId",
                owner = ownerId,
                authorID = authorId,
                namespaces = namespaces,
                encKey = encKey,
                monitoringGuid = monitoringGuid,
                seq = seq,
                data = decryptedData,
                permissions = encrypted.permissions,
                sharedBy = encrypted.sharedBy
            ).data
        }
    }

    /**
     * The envelope is a JSON object with base64 "iv", "salt" and "ct" fields and integer fields. A
     * missing field throws JSONException, and a null native result throws at the `!!`.
     */
    private fun decrypt(encryptedJson: String, key: String): String {
        val json = JSONObject(encryptedJson)
        val iv = Base64.decode(json.getString("iv"), Base64.DEFAULT)
        val salt = Base64.decode(json.getString("salt"), Base64.DEFAULT)
        val ct = Base64.decode(json.getString("ct"), Base64.DEFAULT)
        val version = json.getInt("v")
        val iter = json.getInt("iter")
        val ks = json.getInt("ks")
        val ts = json.getInt("ts")
        // The key is passed as UTF-8 bytes together with iter and ks divided by 8, so a ks of 256
        // is passed as 32.
        return JNIBridge.getMsgFromJni(iv, ct, key.toByteArray(Charset.forName("UTF-8")), salt, iter, ks / 8)!!
    }

    /**
     * This throws when the package has no launch intent. Both the logout listener and the open-app
     * listener depend on it.
     */
    private fun launchAppIntent(): Intent {
        val pkgName = applicationContext.packageName
        packageManager.getLaunchIntentForPackage(pkgName)?.let { intent ->
            return intent
        } ?: throw Exception("Intent not found for package name: $pkgName")
    }

    /**
     * This removes the stored biometric payload entry and then the keystore entry. Any exception
     * is reported rather than thrown to the caller.
     */
    private fun removeBiometryKey() {
        try {
            val context = this.applicationContext

            val credentialsStore = EncryptedPrefsStore.create(context, "cryptor_prefs")
            // commit writes synchronously, so the readString check in onResume no longer finds the
            // entry.
            credentialsStore.edit()
                .remove("7f8ba60e-45ab-11ee-baa6-00155d42ff8b") // Biometry Store UuidKey
                .commit()

            val keyStore = KeyStore.getInstance("AndroidKeyStore")
            // An AndroidKeyStore instance must be loaded before getKey or deleteEntry can be
            // called.
            keyStore.load(null) // Load the keystore

            // Attempt to access the key to trigger an UnrecoverableKeyException if permanently locked
            try {
                keyStore.getKey("BiometryKey", null)
            } catch (e: UnrecoverableKeyException) {
                // A permanently locked key throws UnrecoverableKeyException here, and it is
                // deleted without being reported.
                keyStore.deleteEntry("BiometryKey")
                // We will not log the error if the key has permanently locked itself
            } catch (e: Exception) {
                throw e
            } finally {
                keyStore.deleteEntry("BiometryKey")
            }

        } catch (e: Exception) {
            options.errorReporter.report(e)
        }
    }

    override fun attachBaseContext(baseContext: Context) {
        val selectedLanguage: String = LocaleHelper.getLanguage(baseContext)
        // An empty language setting leaves the base context unwrapped.
        val newBaseContext = if (selectedLanguage.isNotEmpty()) {
            LocaleHelper.wrapContext(baseContext, selectedLanguage)
        } else {
            baseContext
        }
        super.attachBaseContext(newBaseContext)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // vaultSession is created before super.onCreate runs.
        vaultSession = VaultSession(applicationContext)

        super.onCreate(savedInstanceState)

        // Keep the soft keyboard hidden when the activity opens.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        val context: Context = applicationContext
        // PinModule takes options, and every later credential and username lookup uses it.
        pinModule = PinModule(context, options)

        viewBinding = AutofillActivityBinding.inflate(layoutInflater)
        // Logout starts the main app with HANDLE_LOGOUT, hides the PIN screen and shows the
        // not-logged-in view.
        viewBinding.pinScreen.logoutListener = {
            val intent = launchAppIntent()
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("HANDLE_LOGOUT", true)
            startActivity(intent)

            viewBinding.pinScreen.hide()
            viewBinding.notLoggedIn.isVisible = true
        }

        // The entered PIN is checked by VerifyPinCoroutine, which receives this activity.
        viewBinding.pinScreen.setVerifyPinListener { pin, _ ->
            MainScope().launch { VerifyPinCoroutine(this@AutofillActivity, pin)() }
        }
        viewBinding.pinScreen.setSettingsVisibility(options.isSettingsVisible)
        viewBinding.pinScreen.biometryButtonListener = { setupBiometry() }
        viewBinding.notLoggedIn.openAppListener = {
            val intent = launchAppIntent()
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("AUTO_FILL_LOGIN", true)
            startActivity(intent)
        }

        viewBinding.autoFillComponent.apply {
            options = this@AutofillActivity.options
        }
        // A tapped account goes straight to fillAccount with that account's id.
        viewBinding.autoFillComponent.accountSelectedListener = { account ->
            fillAccount(this, account.id)
        }

        setContentView(viewBinding.root)

        // The "domain" extra becomes the initial search term for the account list.
        intent.getStringExtra("domain")?.let { searchTerm ->
            viewBinding.autoFillComponent.setDomainSearch(searchTerm)
        }

        // The id is recorded only when "type" is "account", "creditCard" or "identity". Any other
        // type leaves all three ids null, so the list path is used.
        val autofillId = intent.getStringExtra("documentId")
        intent.getStringExtra("type")?.let { type ->
            if (autofillId != null) {
                when (type) {
                    "account" -> accountId = autofillId
                    "creditCard" -> creditCardId = autofillId
                    "identity" -> identityId = autofillId
                }
            }
        }

        // The PIN screen is shown from the start. onResume then decides whether it stays visible
        // or the not-logged-in view is shown.
        viewBinding.pinScreen.isVisible = true
    }

    override fun onDestroy() {
        super.onDestroy()
        // The list component's storage is closed after the base teardown has run.
        viewBinding.autoFillComponent.storage.storage.close()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        supportActionBar?.hide()
    }

    override fun onResume() {
        val context: Context = applicationContext

        // Biometrics count as ready whenever the encrypted prefs hold a string under this entry.
        // This is checked before super.onResume.
        val isBiometryReady = EncryptedPrefsStore.readString(context, "7f8ba60e-45ab-11ee-baa6-00155d42ff8b", "cryptor_prefs") != null

        super.onResume()

        // With no stored username the user is not logged in. Otherwise the PIN screen is shown in
        // VERIFY mode, and the biometric prompt opens automatically when it is ready.
        when (val email = pinModule.getStoredUsername()) {
            null -> {
                viewBinding.notLoggedIn.isVisible = true
            }
            else -> {
                viewBinding.notLoggedIn.isVisible = false
                viewBinding.pinScreen.show(PinScreen.ScreenType.VERIFY, Credentials(email, ""), isBiometryReady, true)
                if (isBiometryReady) {
                    setupBiometry()
                }
            }
        }
    }

    /**
     * fillAccount is static and takes the activity as a parameter, so the list listener reaches
     * the activity's internal members through it.
     */
    companion object {
        // Fills the selected account into the requesting app and closes the activity.
        @JvmStatic
        fun fillAccount(
            activity: AutofillActivity,
            accountId: String?
        ) {
            try {
                // The ids and hints extras are read and cast in the same way as in the instance
                // dataset paths.
                val autofillIds = activity.intent.getParcelableArrayExtra("ids")?.map { it as AutofillId }?.toTypedArray()
                val hints = activity.intent.getStringArrayExtra("hints")

                if (activity.credentials == null) {
                    activity.credentials = activity.pinModule.pinCredentials()
                }

                activity.vaultSession.unlock(activity.credentials!!.password)

                if (autofillIds != null && hints != null && activity.credentials != null) {
                    // A null accountId throws at the `!!`, and the catch below routes that to the
                    // error coroutine.
                    val account = activity.loadAccount(accountId!!)
                    if (account != null) {
                        // A null account, or missing ids or hints, leaves the activity open
                        // without a result. Otherwise the login dataset is posted and the activity
                        // finishes, just as returnDataset does.
                        val dataset = AutofillDatasetBuilder.buildLoginDataset(autofillIds, hints, account)
                        val replyIntent = Intent()
                        replyIntent.putExtra(AutofillManager.EXTRA_AUTHENTICATION_RESULT, dataset)
                        activity.setResult(Activity.RESULT_OK, replyIntent)
                        activity.finish()
                    }
                }
            } catch (e: Exception) {
                MainScope().launch { AccountSelectedErrorCoroutine(activity, e)() }
            }
        }
    }
}
