/*
 * Answers Android autofill fill and save requests from stored logins, payment cards and
 * identities. Both handlers parse the last fill context's view structure with FillResponseBuilder,
 * which yields a source domain and field pairs tagged with hints. The fill path picks data
 * categories from those hints and loads entries from AutofillCache. It builds one dataset per
 * entry plus an open-app entry, and each dataset's authentication is a PendingIntent to
 * autoFillActivity that carries the field ids and hints. The save path puts the captured username
 * and password text into an intent for saveFeatureActivity. Exceptions go to errorCallback, and
 * the request is then answered with a failure or an empty reply.
 */
package unnamed

import android.app.ActivityOptions
import android.app.PendingIntent
import android.app.assist.AssistStructure
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.CancellationSignal
import android.service.autofill.AutofillService
import android.service.autofill.Dataset
import android.service.autofill.FillCallback
import android.service.autofill.FillRequest
import android.service.autofill.FillResponse
import android.service.autofill.SaveCallback
import android.service.autofill.SaveInfo
import android.service.autofill.SaveRequest
import android.view.autofill.AutofillId
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import app.autofill.AutofillCache
import app.autofill.FieldPatterns
import app.autofill.FillResponseBuilder
import autofill.capture.AutofillLogger
import com.elrilio.android.R
import autofill.isContactField
import autofill.isCreditCardField
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import icon.IconProvider
import presentation.DatasetFactory
import presentation.PresentationBuilder

/**
 * legacyPopup is used only by PresentationBuilder. iconCache is looked up by card type, and a null
 * result falls back to inlineAutoFillIcon.
 */
class SPAutofillService(
    private val saveInfoEnabled: Boolean,
    legacyPopup: Boolean,
    private val openAppText: String,
    private val selectAccountText: String,
    private val inlineAutoFillIcon: Bitmap,
    private val inlineAutofillTitle: String,
    private val autoFillActivity: Class<*>,
    private val saveFeatureActivity: Class<*>,
    private val autoFillService: AutofillService,
    private val iconLoader: IconProvider,
    private val identityIcon: Bitmap,
    private val iconCache: (String) -> Bitmap?,
) {
    private val dataSource = AutofillCache(autoFillService)
    private val captureLogger = AutofillLogger()
    /**
     * Built at construction time, so the Play Store map asset is read and decoded as a
     * String-to-String JSON map here. A missing or malformed asset makes the constructor throw.
     * This app's own package is added ahead of the ignored packages.
     */
    private val structureParser = FillResponseBuilder(
        FieldPatterns.heuristics,
        FieldPatterns.ignoredLabels,
        listOf(autoFillService.packageName) + FieldPatterns.ignoredPackages,
        autoFillService.assets.open("json/play-store-id-url-map.json").bufferedReader().use { it.readText() }.let { Json.decodeFromString<Map<String, String>>(it) }
    )
    private val presentationBuilder = PresentationBuilder(autoFillService.packageName, legacyPopup)
    private val userIconRes = R.drawable.user_icon
    // Each pending intent gets its own request code so they do not replace one another
    private var requestCode = 0
    /**
     * When true, each parsed request is passed to AutofillLogger before any response is built.
     */
    var trackingEnabled = false
    /**
     * Receives every exception caught in either handler. The calls shown always pass null as the
     * second argument.
     */
    var errorCallback: ((Exception, String?) -> Unit)? = null

    /**
     * Only the last fill context is parsed, because it holds the screen state at the time of
     * saving.
     */
    fun handleSaveRequest(saveRequest: SaveRequest, saveCallback: SaveCallback) {
        try {
            saveCallback.let { callback ->
                val context = saveRequest.fillContexts.last()
                val requestData = structureParser.buildResponse(context.structure)
                if (trackingEnabled) captureLogger.logSaveRequest(autoFillService, saveRequest, requestData)

                val fieldPairs = requestData.fieldPairs
                val intent = Intent(autoFillService, saveFeatureActivity).apply {
                    putFieldValue(fieldPairs, this, "password", "password")
                    putFieldValue(fieldPairs, this, "username", "username")
                    putFieldValue(fieldPairs, this, "username", "emailAddress")
                    // A null domain is sent as an empty string.
                    putExtra("accountUrl", requestData.source.domain.orEmpty())
                    putExtra("method", "account-capture")
                }

                // On API 28 and higher, the framework receives an IntentSender and launches the
                // save activity itself. Older versions start the activity directly and report
                // plain success.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // From API 34 the options explicitly allow a background activity start for
                    // this pending intent. Earlier versions pass null options.
                    val activityOptions = if (Build.VERSION.SDK_INT >= 34) {
                        ActivityOptions.makeBasic().apply {
                            pendingIntentBackgroundActivityStartMode =
                                ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED
                        }.toBundle()
                    } else {
                        null
                    }
                    // The request code comes from the counter shared with createPendingIntent, so
                    // this intent never replaces a fill-path intent.
                    val pendingIntent = PendingIntent.getActivity(
                        autoFillService,
                        requestCode++,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
                        activityOptions,
                    )
                    callback.onSuccess(pendingIntent.intentSender)
                } else {
                    autoFillService.startActivity(intent)
                    callback.onSuccess()
                }
            }
        } catch (e: Exception) {
            errorCallback?.invoke(e, null)
            // API 29 and higher report a failure message. Older versions still end the request by
            // calling onSuccess.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                saveCallback.onFailure("Auto fill error please contact support")
            } else {
                saveCallback.onSuccess()
            }
        }
    }

    // Copies the text of the first field with the given hint into the intent
    private fun putFieldValue(pairs: List<Pair<String, AssistStructure.ViewNode>>, intent: Intent, extraKey: String, hint: String) {
        // If no pair has this hint, the extra stays unset. A matching field with no text value
        // puts an empty string.
        pairs.firstOrNull { it.first == hint }?.let { intent.putExtra(extraKey, it.second.autofillValue?.textValue?.toString().orEmpty()) }
    }

    /**
     * The fallback user icon is loaded first, then returned when the domain is null or when the
     * icon loader throws.
     */
    private suspend fun getIconForDomain(domain: String?): Bitmap {
        val fallback = ContextCompat.getDrawable(autoFillService, userIconRes)?.toBitmap()
        if (domain == null) return fallback!!
        return try {
            iconLoader.getIconByDomain(domain)
        } catch (e: Exception) {
            fallback!!
        }
    }

    /**
     * Every successful path returns inside the try block. Execution reaches the failure reply at
     * the end only after an exception.
     */
    suspend fun handleFillRequest(request: FillRequest, signal: CancellationSignal, callback: FillCallback) {
        try {
            callback.let {
                val context = request.fillContexts.last()
                val requestData = structureParser.buildResponse(context.structure)
                if (trackingEnabled) captureLogger.logFillRequest(autoFillService, request, requestData)

                val fieldPairs = requestData.fieldPairs
                val domain = requestData.source.domain
                // If no field was recognised, the reply is a null response, so no suggestions are
                // shown.
                if (fieldPairs.isEmpty()) {
                    callback.onSuccess(null)
                    return
                }

                val cardFields = fieldPairs.filter(::isCreditCardField)
                // The same pair may fall into more than one of these lists.
                val loginFields = fieldPairs.filter { it.first == "password" || it.first == "username" || it.first == "emailAddress" }
                val contactFields = fieldPairs.filter(::isContactField)

                // A category is skipped when its only field is more likely part of another, larger group
                val hideIdentities = contactFields.size == 1 && contactFields.any { it.first == "emailAddress" }
                // Example: if emailAddress is the only login field and three contact fields exist,
                // logins are not loaded and the open-app entry is not shown.
                val hideLogins = loginFields.size == 1 && contactFields.size > 1 && loginFields.any { it.first == "emailAddress" }
                // If personName is the only card field and more than one contact field exists,
                // cards are treated as part of the contact form and skipped.
                val hideCards = cardFields.size == 1 && contactFields.size > 1 && cardFields.any { it.first == "personName" }
                // If one contact field sits beside a card group of two or more fields that
                // includes personName, identities are skipped.
                val hideIdentitiesForCard = contactFields.size == 1 && cardFields.size > 1 && cardFields.any { it.first == "personName" }

                // Cards and identities are not filtered by domain; only logins are.
                val creditCards = if (cardFields.isNotEmpty() && !hideCards) dataSource.getPaymentCards() else emptyList()
                val identities = if (contactFields.isNotEmpty() && !hideIdentities && !hideIdentitiesForCard) dataSource.getIdentities() else emptyList()
                val logins = if (loginFields.isNotEmpty() && !hideLogins) {
                    val allLogins = dataSource.getLogins()
                    // A null or empty domain gives no logins, but the open-app entry below can
                    // still appear.
                    if (domain != "" && domain != null) allLogins.filter { urlMatchesDomain(it.url, domain) } else emptyList()
                } else {
                    emptyList()
                }

                val datasets = ArrayList<Dataset.Builder>()
                // Fetched once per request and shared by every login dataset, both as the menu
                // icon and as the inline icon.
                val iconBitmap = getIconForDomain(domain)

                logins.forEach {
                    val pendingIntent = createPendingIntent(fieldPairs, domain, it.id, "account")
                    val (presentation, inlinePresentation) = presentationBuilder.build(it.title, selectAccountText, request, pendingIntent, it.title, iconBitmap, iconBitmap)
                    val dataset = DatasetFactory.create(loginFields, presentation, inlinePresentation)
                    // Because the dataset needs authentication, selecting it launches
                    // autoFillActivity with this login's id and type "account" before anything is
                    // filled.
                    dataset.setAuthentication(pendingIntent.intentSender)
                    datasets.add(dataset)
                }

                creditCards.forEach {
                    val pendingIntent = createPendingIntent(fieldPairs, domain, it.id, "creditCard")
                    // Example: title "Visa" with preview "1234" shows "Visa **1234".
                    val title = "${it.title} **${it.preview}"
                    val (presentation, inlinePresentation) = presentationBuilder.build(
                        title,
                        selectAccountText,
                        request,
                        pendingIntent,
                        title,
                        iconCache(it.type) ?: inlineAutoFillIcon,
                        iconCache(it.type) ?: inlineAutoFillIcon,
                    )
                    val dataset = DatasetFactory.create(cardFields, presentation, inlinePresentation)
                    dataset.setAuthentication(pendingIntent.intentSender)
                    datasets.add(dataset)
                }

                identities.forEach {
                    val pendingIntent = createPendingIntent(fieldPairs, domain, it.id, "identity")
                    // The address is the menu subtitle and is also appended to the inline text.
                    // The menu uses identityIcon and the inline view uses inlineAutoFillIcon.
                    val (presentation, inlinePresentation) = presentationBuilder.build(it.title, it.address, request, pendingIntent, "${it.title} ${it.address}", identityIcon, inlineAutoFillIcon)
                    val dataset = DatasetFactory.create(contactFields, presentation, inlinePresentation)
                    dataset.setAuthentication(pendingIntent.intentSender)
                    datasets.add(dataset)
                }

                val showOpenApp = loginFields.isNotEmpty() && !hideLogins
                if (showOpenApp) {
                    // Only the login fields are passed, with null id and type, so the activity
                    // opens without a preselected entry.
                    val pendingIntent = createPendingIntent(loginFields, domain, null, null)
                    val (presentation, inlinePresentation) = presentationBuilder.build(null, openAppText, request, pendingIntent, inlineAutofillTitle, null, inlineAutoFillIcon)
                    val dataset = DatasetFactory.create(loginFields, presentation, inlinePresentation)
                    dataset.setAuthentication(pendingIntent.intentSender)
                    datasets.add(dataset)
                }

                // This happens when every category was hidden or found no matching data. The
                // cancellation signal is cancelled before the null reply.
                if (datasets.isEmpty()) {
                    signal.cancel()
                    callback.onSuccess(null)
                    return
                }

                callback.onSuccess(FillResponseFactory.buildFillResponse(datasets, saveInfoEnabled, fieldPairs))
                return
            }
        } catch (e: Exception) {
            errorCallback?.invoke(e, null)
        }

        // Reached only after an exception was caught above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            callback.onFailure("Auto fill error please contact support")
        } else {
            callback.onSuccess(null)
        }
    }

    // Extracts the lower-case host of a URL or bare host name
    private fun hostOf(value: String): String? {
        val trimmed = value.trim()
        if (trimmed.isEmpty()) return null
        // A bare host gets a scheme so that Uri.parse finds a host. Example: "Example.com."
        // becomes "example.com" after lowercasing and trimming the trailing dot.
        val withScheme = if (trimmed.contains("://")) trimmed else "https://$trimmed"
        return Uri.parse(withScheme).host?.lowercase()?.trimEnd('.')?.takeIf { it.isNotEmpty() }
    }

    // A saved URL matches when its host is the requested domain or one of its subdomains
    private fun urlMatchesDomain(url: String, domain: String): Boolean {
        val savedHost = hostOf(url) ?: return false
        val requestHost = hostOf(domain) ?: return false
        return savedHost == requestHost || savedHost.endsWith(".$requestHost")
    }

    /**
     * Hints and ids are parallel arrays in field order, so index i of "ids" belongs to index i of
     * "hints".
     */
    private fun createPendingIntent(fieldPairs: List<Pair<String, AssistStructure.ViewNode>>, domain: String?, id: String?, type: String?): PendingIntent {
        val hints = arrayOfNulls<String>(fieldPairs.size)
        val ids = arrayOfNulls<AutofillId>(fieldPairs.size)
        fieldPairs.forEachIndexed { index, pair ->
            ids[index] = pair.second.autofillId
            hints[index] = pair.first
        }

        val intent = Intent(autoFillService, autoFillActivity).apply {
            putExtra("ids", ids)
            putExtra("hints", hints)
            putExtra("domain", domain)
            putExtra("documentId", id)
            putExtra("type", type)
        }
        // The shared counter gives each dataset its own request code, so FLAG_UPDATE_CURRENT never
        // overwrites the extras of another entry.
        return PendingIntent.getActivity(autoFillService, requestCode++, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    /**
     * Called from handleFillRequest as FillResponseFactory. Datasets are built here in the order
     * they were added: logins, cards, identities, then the open-app entry.
     */
    companion object FillResponseFactory {
        fun buildFillResponse(datasets: List<Dataset.Builder>, saveInfoEnabled: Boolean, fields: List<Pair<String, AssistStructure.ViewNode>>): FillResponse {
            val response = FillResponse.Builder()
            if (saveInfoEnabled) {
                val saveFlags = SaveInfo.SAVE_DATA_TYPE_PASSWORD or SaveInfo.SAVE_DATA_TYPE_USERNAME
                // When enabled, SaveInfo covers the autofill id of every parsed field, not only
                // the login fields. It is typed as password and username data, which lets the
                // framework offer to save what is entered.
                response.setSaveInfo(SaveInfo.Builder(saveFlags, fields.map { it.second.autofillId!! }.toTypedArray()).build())
            }
            datasets.forEach { response.addDataset(it.build()) }
            return response.build()
        }
    }
}
