/*
 * Serializable user record whose JSON keys match the property names, except that bp_uuid maps to
 * bpUUID; forbiddenActions stays an untyped JSON array.
 */
package app.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonArray

@Serializable
data class UserInfo(
    @SerialName("id") val id: String,
    val uid: String,
    val email: String,
    val createdAt: Long,
    val totpEnabled: Boolean,
    val appProduct: String,
    @SerialName("bp_uuid") val bpUUID: String,
    val forbiddenActions: JsonArray,
    val activated: Boolean
)
