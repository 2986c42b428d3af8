/*
 * Holds a short summary of one identity, with its id, title and address all required.
 */
package app.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.elrilio.shared.models.IdentityPreview")
data class IdentityPreview(
    @SerialName("id")
    val id: String,

    @SerialName("title")
    val title: String,

    @SerialName("address")
    val address: String
) {
    companion object
}
