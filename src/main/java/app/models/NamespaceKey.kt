/*
 * Links a key to a key pair, namespace and user, with a version number. The property names are the
 * encoded keys.
 */
package app.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.elrilio.shared.models.NamespaceKey")
data class NamespaceKey(
    val id: String,
    val encKey: String,
    val keyPairId: String,
    val namespaceId: String,
    val userId: String,
    val version: Int
) {
    companion object
}
