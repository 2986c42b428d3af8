package autofill.capture

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.elrilio.shared.autofill.capture.OutputResult")
data class OutputResult(
    val fillRequest: FillRequest2? = null,
    val saveRequest: FillRequest2? = null,
    val resultData: AutoFillResult
)
