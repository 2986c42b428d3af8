/*
 * Serializable account with credentials and key material; id, username, password and url are
 * required when decoding, while the other fields default to empty or false.
 */
package app.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.elrilio.shared.models.AutoFillAccountV1")
data class AutoFillAccountV1(
    val title: String = "",
    val id: String,
    val username: String,
    val password: String,
    val url: String,

    val encKey: String = "",
    val encryptedPrivateKey: String = "",
    val publicKey: String = "",
    val isShared: Boolean = false
)
