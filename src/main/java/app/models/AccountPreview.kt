/*
 * Serializable account preview; only title has a default, so decoding fails if any other field is
 * missing.
 */
package app.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.elrilio.shared.models.AccountPreview")
data class AccountPreview(
    val id: String,
    val title: String = "",
    val username: String,
    val url: String,
    val isShared: Boolean
)
