package document

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.elrilio.shared.models.document.EncKey")
data class EncKey(
    @get:JsName("keyHashOrWrappedKey")
    val id: String,
    @get:JsName("version")
    val version: Long

)
