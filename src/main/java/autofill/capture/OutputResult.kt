/*
 * Bundles an autofill result with an optional fill request and an optional save request.
 */
package autofill.capture

import com.elrilio.shared.autofill.capture.AutoFillResultData
import com.elrilio.shared.autofill.capture.FillRequestSerializable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only resultData lacks a default, so decoding fails when it is missing, while absent requests
 * become null.
 */
@Serializable
@SerialName("com.elrilio.shared.autofill.capture.OutputResult")
data class OutputResult(
    val fillRequest: FillRequestSerializable? = null,
    val saveRequest: FillRequestSerializable? = null,
    val resultData: AutoFillResultData
)
