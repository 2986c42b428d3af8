package app.models

import document.EncKey
import document.SequenceNumber
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Document's meta information:
 *  author, creation and update time, deletion flag, encryption key,
 *  id, namespaces, owner, sequence number and an optional monitoring GUID.
 */
@Serializable
@SerialName("com.elrilio.shared.models.EncryptedMeta")
data class EncryptedMeta(
  val authorId: String,
  val createdAt: Long,
  val deleted: Boolean,
  val encKey: EncKey,
  val id: String,
  val namespaces: List<String>,
  val ownerId: String,
  val seq: SequenceNumber,
  val updatedAt: Long,
  val monitoringGuid: String? = null
)
