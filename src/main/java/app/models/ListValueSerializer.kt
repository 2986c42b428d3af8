/*
 * Converts OldPasswords to and from JSON in two shapes. A decrypted list is written as an object
 * whose value field holds the OldPassword list, and an encrypted one is written as a plain string
 * of its encryptedValue. Reading chooses the case from the element's type, so a round trip keeps
 * the isDecrypted flag.
 */
package app.models

import document.OldPassword
import document.OldPasswords
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

@OptIn(ExperimentalSerializationApi::class)
object ListValueSerializer : KSerializer<OldPasswords> {

    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("StringValue", PrimitiveKind.STRING)

    /**
     * Decrypted output needs a JsonEncoder because an object is written. The list is encoded to
     * text and parsed back into an element so it can be wrapped under the value key.
     */
    override fun serialize(encoder: Encoder, value: OldPasswords) {
        if (value.isDecrypted){
            require(encoder is JsonEncoder)
            val jsonString = Json.encodeToString(
                ListSerializer(OldPassword.serializer()),
                value.value
            )
            val jsonElement = Json.parseToJsonElement(jsonString)
            encoder.encodeJsonElement(JsonObject(mapOf("value" to jsonElement)))
        }else{
            // A null encryptedValue is written as an empty string, which reads back as an
            // encrypted OldPasswords with empty text.
            encoder.encodeString(value.encryptedValue.orEmpty())
        }
    }

    override fun deserialize(decoder: Decoder): OldPasswords {
        require(decoder is JsonDecoder)
        val jsonElement = decoder.decodeJsonElement()

        return if (jsonElement is JsonPrimitive && jsonElement.isString){
            OldPasswords(
                false,
                jsonElement.contentOrNull.orEmpty(),
                emptyList()
            )
        }else if (jsonElement is JsonObject){
            // An object without a value key throws a NullPointerException here.
            val jObject = jsonElement["value"]!!
            val oldPasswords = Json.decodeFromJsonElement(
                ListSerializer(OldPassword.serializer()),
                jObject
            )
            OldPasswords(
                true,
                "",
                oldPasswords
            )
        }else{
            throw Exception()
        }
    }
}
