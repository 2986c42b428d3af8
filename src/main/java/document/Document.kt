/*
 * Describes a stored document as a serializable record whose payload type DocData is chosen by
 * each use; the optional fields default to null when absent from the input.
 */
package document

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * The JSON keys "_id" and "authorId" map to id and authorID.
 */
@Serializable
@SerialName("com.elrilio.shared.models.document.Document")
data class Document<DocData>(

    @SerialName("_id")
    val id: String,

    val owner: String,

    @SerialName("authorId")
    val authorID: String,

    val namespaces: List<String>,

    val encKey: EncKey,

    val monitoringGuid: String? = null,

    val seq: SequenceNumber? = null,

    val data: DocData,

    val permissions: JsonElement? = null,

    val sharedBy: JsonElement? = null,

    val synced: Boolean? = null
)
