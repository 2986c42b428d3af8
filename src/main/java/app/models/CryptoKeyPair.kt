/*
 * Serializable key pair record for a user: both keys as strings, plus state and fingerprint.
 */
package app.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.elrilio.shared.models.CryptoKeyPair")
data class CryptoKeyPair(
    val id: String,
    val userId: String,
    val state: String,
    val publicKey: String,
    val privateKey: String,
    val pkFingerprint: String
)
