/*
 * Serializable reference pairing a key id with a numeric version.
 */
package document

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.elrilio.shared.models.document.EncKey")
data class EncKey(
    val id: String,
    val version: Long

)
