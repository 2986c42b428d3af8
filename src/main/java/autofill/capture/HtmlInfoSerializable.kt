/*
 * Holds one HTML element's tag and its attribute name-value pairs for kotlinx.serialization.
 */
package autofill.capture

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Encoded type names come from this fixed string, not from the package autofill.capture.
 */
@Serializable
@SerialName("com.elrilio.shared.autofill.capture.HtmlInfoSerializable")
data class HtmlInfoSerializable(
    val tag: String,
    val attributes: List<Pair<String?, String?>>?,
)
