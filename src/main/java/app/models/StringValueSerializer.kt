/*
 * Converts a Password to and from JSON. A decrypted password becomes an object such as
 * {"value":"abc"}, and an encrypted one becomes a bare string holding encryptedValue. Decoding
 * needs a JSON decoder and chooses the case from the element's shape, which also restores
 * isDecrypted.
 */
package app.models

import document.Password
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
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
import kotlinx.serialization.json.jsonObject

@OptIn(ExperimentalSerializationApi::class)
object StringValueSerializer : KSerializer<Password> {

    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("StringValue", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: Password) {
        if (value.isDecrypted){
            require(encoder is JsonEncoder)
            // Writing an object needs a JsonEncoder, so any other encoder fails the require with
            // an IllegalArgumentException.
            encoder.encodeJsonElement(Json.parseToJsonElement(JsonObject(mapOf("value" to JsonPrimitive(value.value))).toString()))
        }else{
            encoder.encodeString(value.encryptedValue.orEmpty())
        }
    }

    override fun deserialize(decoder: Decoder): Password {
        require(decoder is JsonDecoder)
        val jsonElement = decoder.decodeJsonElement()

        // A bare string gives a Password with isDecrypted false. Any other element must be an
        // object, because jsonObject throws for a number or a JSON null.
        return if (jsonElement is JsonPrimitive && jsonElement.isString){
            Password(
                false,
                jsonElement.contentOrNull.orEmpty(),
                ""
            )
        }else{
            val jPrimitive = jsonElement.jsonObject["value"]
            // The object's value must itself be a string, so {"value":5}, {"value":null} or a
            // missing key each end in an exception.
            if (jPrimitive is JsonPrimitive){
                if (jPrimitive.isString){
                    Password(
                        true,
                        "",
                        jPrimitive.contentOrNull.orEmpty()
                    )
                } else{
                    throw Exception()
                }
            }else{
                throw Exception()
            }
        }
    }
}
