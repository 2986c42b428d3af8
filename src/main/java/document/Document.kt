package document

import ab.c_2
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.elrilio.shared.models.document.Document")
data class Document<DocData>(

    @get:JsName("id")
    @SerialName("_id")
    val id: String,

    @get:JsName("owner")
    val owner: String,

    @get:JsName("authorId")
    @SerialName("authorId")
    val authorID: String,

    @get:JsName("namespaces")
    val namespaces: List<String>,

    @get:JsName("encKey")
    val encKey: EncKey,

    @get:JsName("monitoringGuid")
    val monitoringGuid: String? = null,

    @get:JsName("seq")
    val seq: SequenceNumber? = null,

    @get:JsName("data")
    val data: DocData,

    @get:JsName("permissions")
    val permissions: c_2? = null,

    @get:JsName("sharedBy")
    val sharedBy: c_2? = null,

    @get:JsName("synced")
    val synced: Boolean? = null
)
