/*
 * Tests PasswordManagerAutoFillService as Android binds it. form renders Field rows as EditTexts
 * in a Robolectric activity and captures an AssistStructure under a chosen package and web domain.
 * cache fills the preview cache through StorageAdapter's storeAutoFillPreviewCache command, and
 * bind seeds favicon files and returns the service's binder interface. fill sends a FillRequest
 * and pumps the main looper until a callback answers, and opened fires an IntentSender and returns
 * the intent it started.
 */
package app.autofill2

import android.app.Activity
import android.app.assist.AssistStructure
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.graphics.Bitmap
import android.os.CancellationSignal
import android.os.ICancellationSignal
import android.os.Looper
import android.service.autofill.AutofillService
import android.service.autofill.FillContext
import android.service.autofill.FillRequest
import android.service.autofill.FillResponse
import android.service.autofill.IAutoFillService
import android.service.autofill.IFillCallback
import android.service.autofill.ISaveCallback
import android.service.autofill.SaveRequest
import android.text.InputType
import android.view.ViewStructure
import android.view.autofill.AutofillId
import android.widget.EditText
import android.widget.LinearLayout
import androidx.preference.PreferenceManager
import app.adapter.StorageAdapter
import autofill.capture.OutputResult
import com.elrilio.android.MainActivity
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import model.CapturedAccount
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * Text class with the password variation, the input type that marks a field as a password even
 * without a label.
 */
private const val PASSWORD = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD

@RunWith(RobolectricTestRunner::class)
class PasswordManagerAutoFillServiceTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun keyStore() = stubs.registerAndroidKeyStore()

    // ---- the jobs ----

    @Test
    fun loginFormOnAWebPageGetsTheMatchingAccountTheOpenAppEntryAndSaveInfo() {
        // Only a1 shares the registrable domain of login.example.com; a2 is on another domain.
        cache(accounts = """{"id":"a1","title":"Example","username":"ann","url":"https://accounts.example.com","isShared":false},
                            {"id":"a2","title":"Other","username":"bob","url":"https://other.org","isShared":false}""")
        // A browser package with a web domain on every field, as a browser page reports.
        val response = fill(form("com.android.chrome", "login.example.com", Field("Username"), Field("Password", PASSWORD))).response!!

        // The matching account plus the open-app entry; a2 gets no dataset.
        assertEquals(2, response.datasets!!.size)
        assertNotNull(response.saveInfo)
        // Each dataset is locked behind an authentication IntentSender; opening it yields the
        // AutoFillActivityApp intent with the document, type, domain, hints and field ids.
        val account = opened(response.datasets!![0].authentication)
        assertEquals("com.elrilio.android.AutoFillActivityApp", account.component!!.className)
        assertEquals("a1", account.getStringExtra("documentId"))
        assertEquals("account", account.getStringExtra("type"))
        // The page host login.example.com is reduced to its registrable domain.
        assertEquals("example.com", account.getStringExtra("domain"))
        // Here the hints follow the field order.
        assertArrayEquals(arrayOf("username", "password"), account.getStringArrayExtra("hints"))
        assertEquals(2, account.getParcelableArrayExtra("ids", AutofillId::class.java)!!.size)
        val openApp = opened(response.datasets!![1].authentication)
        // The open-app entry carries no document or type, so the activity opens its picker
        // instead, as the activity tests show.
        assertNull(openApp.getStringExtra("documentId"))
        assertNull(openApp.getStringExtra("type"))
    }

    @Test
    fun loginFormInAnAppGetsTheAccountOfTheDomainTheAppIdMapsTo() {
        cache(accounts = """{"id":"f1","title":"FB","username":"ann","url":"https://m.facebook.com","isShared":false}""")
        // No web domain: the app package is mapped to a site domain, and the account on a
        // subdomain of that site matches it.
        val response = fill(form("com.facebook.katana", null, Field("Email"), Field("Password", PASSWORD))).response!!

        assertEquals(2, response.datasets!!.size)
        val account = opened(response.datasets!![0].authentication)
        assertEquals("f1", account.getStringExtra("documentId"))
        assertEquals("facebook.com", account.getStringExtra("domain"))
    }

    @Test
    fun cardFormGetsTheCachedCard() {
        cache(cards = """{"id":"c1","title":"My card","name":"Ann","preview":"1234","type":"visa"}""")
        // Both fields are numeric with card labels; the one dataset is the card, with no open-app
        // entry.
        val response = fill(form("com.example.shop", null, Field("Card number", InputType.TYPE_CLASS_NUMBER), Field("CVV", InputType.TYPE_CLASS_NUMBER))).response!!

        assertEquals(1, response.datasets!!.size)
        val card = opened(response.datasets!![0].authentication)
        assertEquals("c1", card.getStringExtra("documentId"))
        assertEquals("creditCard", card.getStringExtra("type"))
    }

    @Test
    fun addressFormGetsTheCachedIdentity() {
        cache(identities = """{"id":"i1","title":"Home","address":"Main St 1"}""")
        // Street, city and postal code labels mark an address form, answered with the one cached
        // identity.
        val response = fill(form("com.example.shop", null, Field("Street address"), Field("City"), Field("Postal code"))).response!!

        assertEquals(1, response.datasets!!.size)
        val identity = opened(response.datasets!![0].authentication)
        assertEquals("i1", identity.getStringExtra("documentId"))
        assertEquals("identity", identity.getStringExtra("type"))
    }

    @Test
    fun formWithNoFillableFieldOrNothingCachedForItIsAnsweredWithNoResponse() {
        // A form with no fillable field still gets onSuccess, with a null response, not onFailure.
        val result = fill(form("com.example.app", null, Field("Search")))

        assertTrue(result.answered)
        assertNull(result.failure)
        assertNull(result.response)

        // cache() with no arguments stores three empty lists, so the card form finds nothing to
        // offer.
        cache()
        val noCard = fill(form("com.example.shop", null, Field("Card number", InputType.TYPE_CLASS_NUMBER), Field("CVV", InputType.TYPE_CLASS_NUMBER)))
        assertTrue(noCard.answered)
        assertNull(noCard.failure)
        assertNull(noCard.response)
    }

    @Test
    fun saveRequestOpensMainActivityOnTheCapturedAccount() {
        // Both fields carry values, which the save request captures.
        val form = form("com.android.chrome", "www.example.com", Field("Username", value = "ann"), Field("Password", PASSWORD, "s3cret"))
        var sender: IntentSender? = null
        var failure: CharSequence? = null
        // One FillContext holds the filled form; the callback records either the IntentSender or a
        // failure message.
        bind().onSaveRequest(SaveRequest(arrayListOf(form), null, null), object : ISaveCallback.Stub() {
            override fun onSuccess(intentSender: IntentSender?) { sender = intentSender }
            override fun onFailure(message: CharSequence?) { failure = message }
        })
        // Idling delivers work the service posted to the main looper before the callbacks' results
        // are read.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(failure)

        val intent = opened(sender)
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        assertEquals(CapturedAccount("ann", "s3cret", "example.com"), activity.viewBinding.passwordManagerComponent.capturedAccount)
    }

    @Test
    fun debugCaptureWritesTheRequestAndItsFieldsOnlyWhenTheDebugSettingIsOn() {
        val form = form("com.android.chrome", "example.com", Field("Username"), Field("Password", PASSWORD))
        val captures = File(context.filesDir, "autofill-capture")
        fill(form)
        // With the setting off nothing is written, so the directory does not exist and listFiles
        // returns null.
        assertNull(captures.listFiles())

        // commit writes synchronously, so the service sees the setting on the next fill.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("DEBUG_shouldCaptureAutofillData", true).commit()
        fill(form)

        val files = captures.listFiles()!!
        // One file, from the second fill only.
        assertEquals(1, files.size)
        // The file is JSON for OutputResult, holding the detected domain and field ids next to the
        // raw fill request.
        val capture = Json.decodeFromString(OutputResult.serializer(), files[0].readText())
        assertEquals("example.com", capture.resultData.domain)
        assertNotNull(capture.resultData.usernameId)
        assertNotNull(capture.resultData.passwordId)
        assertNotNull(capture.fillRequest)
    }

    // ---- faults in the rules the fill rests on ----

    // Card icons

    @Test
    fun cardOfATypeWithNoDrawableIsStillOffered() {
        // A card type with no icon must not fail the request; failure stays null and the card is
        // still the first dataset.
        cache(cards = """{"id":"c1","title":"My card","name":"Ann","preview":"1234","type":"diners-club"}""")
        val result = fill(form("com.example.shop", null, Field("Card number", InputType.TYPE_CLASS_NUMBER), Field("CVV", InputType.TYPE_CLASS_NUMBER)))

        assertNull(result.failure)
        assertEquals("c1", opened(result.response!!.datasets!![0].authentication).getStringExtra("documentId"))
    }

    // Domain match

    @Test
    fun accountsOfLookalikeHostsAreNotOffered() {
        // The host example.com.evil.org only starts with example.com, and notexample.com has no
        // dot before example.com; the www entry has an uppercase scheme and host, a port and a
        // path. Only www matches.
        cache(accounts = """{"id":"evil","title":"","username":"ann","url":"https://example.com.evil.org","isShared":false},
                            {"id":"not","title":"","username":"ann","url":"notexample.com","isShared":false},
                            {"id":"www","title":"","username":"ann","url":"HTTPS://WWW.Example.com:8443/login","isShared":false}""")
        val response = fill(form("com.android.chrome", "login.example.com", Field("Username"), Field("Password", PASSWORD))).response!!

        // www plus the open-app entry.
        assertEquals(2, response.datasets!!.size)
        assertEquals("www", opened(response.datasets!![0].authentication).getStringExtra("documentId"))
    }

    @Test
    fun sitesUnderASharedHostingSuffixDoNotShareAccounts() {
        // Both hosts sit under the same shared-hosting suffix, so the other site's account is not
        // taken as belonging to this one.
        cache(accounts = """{"id":"bob","title":"","username":"bob","url":"https://bob.github.io","isShared":false}""")
        val response = fill(form("com.android.chrome", "alice.github.io", Field("Username"), Field("Password", PASSWORD))).response!!

        // Only the open-app entry remains, with no documentId.
        assertEquals(1, response.datasets!!.size)
        assertNull(opened(response.datasets!![0].authentication).getStringExtra("documentId"))
    }

    // Field detection

    @Test
    fun unlabelledLoginFormIsFoundFromThePasswordInputType() {
        cache(accounts = """{"id":"a1","title":"","username":"ann","url":"example.com","isShared":false}""")
        // Both labels are empty; only the password input type marks the second field, and the
        // hints come back password first, then username.
        val response = fill(form("com.android.chrome", "example.com", Field(""), Field("", PASSWORD))).response!!

        assertArrayEquals(arrayOf("password", "username"), opened(response.datasets!![0].authentication).getStringArrayExtra("hints"))
    }

    @Test
    fun accentedLabelsMatchTheirUnaccentedPatterns() {
        cache(cards = """{"id":"c1","title":"Mi tarjeta","name":"Ana","preview":"1234","type":"visa"}""")
        // Spanish labels with accents are classified as card number and security code.
        val response = fill(form("com.example.shop", null, Field("Número de tarjeta", InputType.TYPE_CLASS_NUMBER), Field("Código de seguridad", InputType.TYPE_CLASS_NUMBER))).response!!

        assertArrayEquals(arrayOf("creditCardNumber", "creditCardSecurityCode"), opened(response.datasets!![0].authentication).getStringArrayExtra("hints"))
    }

    @Test
    fun securityCodeLabelNamingTheCardIsNotTakenForTheCardNumber() {
        cache(cards = """{"id":"c1","title":"My card","name":"Ann","preview":"1234","type":"visa"}""")
        // Both labels name the credit card, yet the second is taken as the security code, not a
        // second number.
        val response = fill(form("com.example.shop", null, Field("Credit card number", InputType.TYPE_CLASS_NUMBER), Field("Credit card security code", InputType.TYPE_CLASS_NUMBER))).response!!

        assertArrayEquals(arrayOf("creditCardNumber", "creditCardSecurityCode"), opened(response.datasets!![0].authentication).getStringArrayExtra("hints"))
    }

    @Test
    fun fieldNamedOnlyByAUsernameIdHintIsFoundWhateverItsCase() {
        cache(accounts = """{"id":"a1","title":"","username":"ann","url":"example.com","isShared":false}""")
        // A single field labelled UserID, in mixed case, is enough for the account a1 to be
        // offered.
        val response = fill(form("com.android.chrome", "example.com", Field("UserID"))).response!!

        assertEquals("a1", opened(response.datasets!![0].authentication).getStringExtra("documentId"))
    }

    @Test
    fun userNameLabelIsTheUsernameNotAPersonsName() {
        cache(accounts = """{"id":"a1","title":"","username":"ann","url":"example.com","isShared":false}""")
        // User name is classified as username, so the hints read username then password, with no
        // personName.
        val response = fill(form("com.android.chrome", "example.com", Field("User name"), Field("Password", PASSWORD))).response!!

        assertArrayEquals(arrayOf("username", "password"), opened(response.datasets!![0].authentication).getStringArrayExtra("hints"))
    }

    // ---- host: a real view structure, the service bound as Android binds it ----

    data class Field(val hint: String, val inputType: Int = InputType.TYPE_CLASS_TEXT, val value: String? = null)

    /** An EditText that reports the web domain of its page, as a browser's fields do. */
    class WebEditText(context: Context, private val domain: String?) : EditText(context) {
        /**
         * super fills the structure first; setWebDomain then adds the page domain, and a null
         * domain leaves the node like an app's field.
         */
        override fun onProvideAutofillStructure(structure: ViewStructure, flags: Int) {
            super.onProvideAutofillStructure(structure, flags)
            if (domain != null) structure.setWebDomain(domain)
        }
    }

    /** The fill context of an activity of [pkg] showing [fields], the first one focused. */
    private fun form(pkg: String, domain: String?, vararg fields: Field): FillContext {
        // A plain Activity hosts the views; the component the service sees is replaced in the
        // structure below.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val layout = LinearLayout(activity)
        val views = fields.map { field ->
            WebEditText(activity, domain).apply {
                hint = field.hint
                inputType = field.inputType
                field.value?.let { setText(it) }
                layout.addView(this)
            }
        }
        // Idling lets the layout run, and focus on the first field makes it the focused id of the
        // fill context.
        activity.setContentView(layout)
        shadowOf(Looper.getMainLooper()).idle()
        views.first().requestFocus()
        // The AssistStructure is captured from the live activity; setActivityComponent gives it
        // the package the test names, which the service sees as the app.
        val structure = AssistStructure(activity, true, 0).apply { setActivityComponent(ComponentName(pkg, "$pkg.LoginActivity")) }
        // Request id 1 with the first field as the focused id.
        return FillContext(1, structure, views.first().autofillId)
    }

    /**
     * Seeds a 4×4 PNG per listed domain under externalCacheDir/favicons, then creates the service
     * and returns its binder wrapped as IAutoFillService, bound for the SERVICE_INTERFACE action.
     */
    private fun bind(): IAutoFillService {
        // Icons come from the disk cache, so IconService does not go to the network
        listOf("example.com", "facebook.com", "github.io", "alice.github.io").forEach { domain ->
            val directory = File(context.externalCacheDir, "favicons").apply { mkdirs() }
            File(directory, domain).outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        val service = Robolectric.buildService(PasswordManagerAutoFillService::class.java).create().get()
        return IAutoFillService.Stub.asInterface(service.onBind(Intent(AutofillService.SERVICE_INTERFACE)))
    }

    /**
     * Shared between fill and its binder callbacks: answered turns true on onSuccess or onFailure,
     * and cancellation holds the signal the service hands over.
     */
    class FillResult {
        var answered = false
        var response: FillResponse? = null
        var failure: CharSequence? = null
        var cancellation: CancellationSignal? = null
    }

    private fun fill(form: FillContext): FillResult {
        // Request id 1 wrapping the one fill context.
        val request = FillRequest(1, arrayListOf(form), emptyList(), null, 0, null, null)
        val result = FillResult()
        bind().onFillRequest(request, object : IFillCallback.Stub() {
            override fun onCancellable(cancellation: ICancellationSignal?) { result.cancellation = CancellationSignal.fromTransport(cancellation) }
            override fun onSuccess(response: FillResponse?) { result.answered = true; result.response = response }
            override fun onFailure(requestId: Int, message: CharSequence?) { result.answered = true; result.failure = message }
        })
        // Waits up to ten seconds, stopping once a callback has answered or the service's
        // cancellation signal has fired; on timeout the result comes back unanswered, with
        // response and failure null.
        val end = System.currentTimeMillis() + 10_000
        while (!result.answered && result.cancellation?.isCanceled != true && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return result
    }

    /** Fills the preview cache the way the web app does: the bridge command storeAutoFillPreviewCache. */
    private fun cache(accounts: String = "", cards: String = "", identities: String = "") {
        // With the defaults every array is empty, so cache() clears all three preview lists.
        val json = """{"accountPreview":[$accounts],"creditCardPreview":[$cards],"identitiesPreview":[$identities]}"""
        var error: String? = null
        val adapter = StorageAdapter(context).apply { rejectCallback = { _, message -> error = message } }
        // MainScope runs handle on the main dispatcher, so the loop idles the main looper until
        // the job completes.
        val job = MainScope().launch { adapter.handle("storeAutoFillPreviewCache", "1", json) }
        while (!job.isCompleted) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // A rejection sets error and fails the test here.
        assertNull(error)
    }

    /** The intent a dataset's authentication or the save's IntentSender starts. */
    private fun opened(sender: IntentSender?): Intent {
        // Fired with the app context; the started intent is read from the application's shadow
        // after idling.
        sender!!.sendIntent(context, 0, null, null, null)
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    }
}
