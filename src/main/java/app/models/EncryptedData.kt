/*
 * Serializable envelope: encrypted payload string, a model string and an integer version.
 */
package app.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.elrilio.shared.models.EncryptedData")
data class EncryptedData(
    val encrypted: String,
    val model: String,
    val version: Int
)
