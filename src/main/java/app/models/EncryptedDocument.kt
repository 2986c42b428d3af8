package app.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Encrypted Document consists of Encrypted Meta and Data,
 * plus the optional permissions and sharedBy information.
 */
@Serializable
@SerialName("com.elrilio.shared.models.EncryptedDocument")
data class EncryptedDocument(
  val data: EncryptedData, val meta: EncryptedMeta,
  val permissions: JsonElement? = null, val sharedBy: JsonElement? = null
)
