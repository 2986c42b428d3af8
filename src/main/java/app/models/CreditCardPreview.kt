/*
 * Serializable credit card summary: an id plus title, name, preview and type strings.
 */
package app.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.elrilio.shared.models.CreditCardPreview")
data class CreditCardPreview(
    val id: String,
    val title: String,
    val name: String,
    val preview: String,
    val type: String
)
