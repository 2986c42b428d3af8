/*
 * For debugging, records autofill fill and save requests to JSON files under the app's files
 * directory. Each log call builds an OutputResult from two parts. capture turns the request's
 * latest view structure into serializable nodes, one root per window, and resultOf takes the
 * autofill id of the field found for each hint in the request data. write encodes the result and
 * stores it in a new file named after the kind of request.
 */
package autofill.capture

import android.app.assist.AssistStructure
import android.content.Context
import android.service.autofill.FillRequest
import android.service.autofill.SaveRequest
import app.fill.FillRequestData
import com.elrilio.shared.autofill.capture.AutoFillResultData
import com.elrilio.shared.autofill.capture.FillRequestSerializable
import kotlinx.serialization.json.Json
import java.io.File

/**
 * Debug capture (pref DEBUG_shouldCaptureAutofillData): writes each request's view structure and
 * the fields found in it as an OutputResult JSON file under files/autofill-capture.
 */
class AutofillLogger {

    fun logFillRequest(context: Context, request: FillRequest, requestData: FillRequestData) {
        // Only the last fill context is captured, which is the newest structure of the request;
        // earlier contexts of a multi-step request are not written.
        write(context, "fill", OutputResult(fillRequest = capture(request.fillContexts.last().structure), resultData = resultOf(requestData)))
    }

    fun logSaveRequest(context: Context, request: SaveRequest, requestData: FillRequestData) {
        write(context, "save", OutputResult(saveRequest = capture(request.fillContexts.last().structure), resultData = resultOf(requestData)))
    }

    /**
     * Windows are read in index order, 0 to windowNodeCount minus 1, so a structure with no
     * windows gives an empty list.
     */
    private fun capture(structure: AssistStructure): FillRequestSerializable =
        FillRequestSerializable((0 until structure.windowNodeCount).map {
            ViewNodeSerializable.fromViewNode(structure.getWindowNodeAt(it).rootViewNode)
        })

    private fun resultOf(requestData: FillRequestData): AutoFillResultData {
        val fields = requestData.fieldPairs
        // Takes the first pair whose hint matches, so later fields with the same hint are ignored.
        // The result is null when no pair matches or the node has no autofill id.
        fun idOf(hint: String): String? = fields.firstOrNull { it.first == hint }?.second?.autofillId?.toString()
        return AutoFillResultData(
            usernameId = idOf("username"),
            passwordId = idOf("password"),
            emailId = idOf("emailAddress"),
            nameId = idOf("personName"),
            creditCardNumberId = idOf("creditCardNumber"),
            creditCardExpirationMonthId = idOf("creditCardExpirationMonth"),
            creditCardExpirationYearId = idOf("creditCardExpirationYear"),
            creditCardExpirationDateId = idOf("creditCardExpirationDate"),
            creditCardSecurityCodeId = idOf("creditCardSecurityCode"),
            firstNameId = idOf("personGivenName"),
            lastNameId = idOf("personFamilyName"),
            companyNameId = idOf("companyName"),
            streetAddressId = idOf("postalAddress") ?: idOf("streetAddress"),
            streetAddressExtendedId = idOf("extendedAddress"),
            zipCodeId = idOf("postalCode"),
            cityId = idOf("addressLocality"),
            phoneId = idOf("phoneNumber"),
            countryId = idOf("addressCountry"),
            regionId = idOf("addressRegion"),
            domain = requestData.source.domain,
            appId = requestData.source.packageName
        )
    }

    private fun write(context: Context, kind: String, result: OutputResult) {
        // mkdirs also creates files when it is missing. If the directory already exists it returns
        // false and the code goes on.
        val directory = File(context.filesDir, "autofill-capture")
        directory.mkdirs()
        // Two requests of the same kind written in the same millisecond get the same name, so the
        // second file replaces the first. This uses kotlinx's default Json, not JsonConfig.
        File(directory, "$kind-${System.currentTimeMillis()}.json")
            .writeText(Json.encodeToString(OutputResult.serializer(), result))
    }
}
