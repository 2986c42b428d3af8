/*
 * Serializes Meta, the type tag and timestamps attached to documents such as Identity, through a
 * serializer bound by the @Serializable annotation. Only "type" is required. Both dates pass
 * through DateSerializer and are always written, null included. uniqueProperties is written only
 * when non-null, and skippedValidation only when true, unless the format encodes defaults. Missing
 * optional elements come back as null or false.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package document

import app.models.DateSerializer
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.Serializable
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException
import kotlinx.serialization.UnknownFieldException
import java.util.Date

/**
 * The with argument makes Meta.serializer(), which Identity calls, resolve to the private
 * Serializer below.
 */
@Serializable(with = Meta.Serializer::class)
data class Meta(
	val type: String,
	@Serializable(with = DateSerializer::class) val createdAt: Date? = null,
	@Serializable(with = DateSerializer::class) val updatedAt: Date? = null,
	val uniqueProperties: JsonObject? = null,
	val skippedValidation: Boolean = false
) {
	@OptIn(InternalSerializationApi::class)
	private object Serializer : GeneratedSerializer<Meta> {

		/**
		 * The element order here fixes indices 0..4, which serialize, deserialize and
		 * childSerializers use.
		 */
		override val descriptor: SerialDescriptor =
			PluginGeneratedSerialDescriptor("com.elrilio.shared.models.document.Meta", this, 5).apply {
				addElement("type", false)
				addElement("createdAt", true)
				addElement("updatedAt", true)
				addElement("uniqueProperties", true)
				addElement("skippedValidation", true)
			}

		override fun serialize(encoder: Encoder, value: Meta) {
			val output: CompositeEncoder = encoder.beginStructure(descriptor)
			output.encodeStringElement(descriptor, 0, value.type)
			// The dates use no default check, so a null createdAt or updatedAt is still emitted as
			// a null element.
			output.encodeNullableSerializableElement(descriptor, 1, DateSerializer, value.createdAt)
			output.encodeNullableSerializableElement(descriptor, 2, DateSerializer, value.updatedAt)
			if (output.shouldEncodeElementDefault(descriptor, 3) || value.uniqueProperties != null)
				output.encodeNullableSerializableElement(descriptor, 3, JsonObject.serializer(), value.uniqueProperties)
			// false is the default. For example, skippedValidation = false is omitted under
			// default settings, while true is always written.
			if (output.shouldEncodeElementDefault(descriptor, 4) || value.skippedValidation)
				output.encodeBooleanElement(descriptor, 4, value.skippedValidation)

			output.endStructure(descriptor)
		}

		override fun deserialize(decoder: Decoder): Meta {
			val input = decoder.beginStructure(descriptor)
			// Bit 1 records that "type" was read. No other element needs tracking.
			var seen = 0
			var type = ""
			var createdAt: Date? = null
			var updatedAt: Date? = null
			var uniqueProperties: JsonObject? = null
			var skippedValidation = false
			loop@ while (true) {
				when (val index = input.decodeElementIndex(descriptor)) {
					0 -> {
						type = input.decodeStringElement(descriptor, 0)
						seen = seen or 1
					}
					// The current value is passed along as the previous value for the element.
					1 -> createdAt =
						input.decodeNullableSerializableElement(descriptor, 1, DateSerializer, createdAt)
					2 -> updatedAt =
						input.decodeNullableSerializableElement(descriptor, 2, DateSerializer, updatedAt)
					3 -> uniqueProperties = input.decodeNullableSerializableElement(descriptor, 3, JsonObject.serializer(), uniqueProperties)
					4 -> skippedValidation = input.decodeBooleanElement(descriptor, 4)
					// Indices other than 0..4 and DECODE_DONE raise UnknownFieldException.
					CompositeDecoder.DECODE_DONE -> break@loop
					else -> throw UnknownFieldException(index)
				}
			}
			input.endStructure(descriptor)

			// "type" is the only required element
			if ((seen and 1) != 1) throwMissingFieldException(seen, 1, descriptor)

			// For example, input holding only {"type": "Identity"} yields Meta("Identity", null,
			// null, null, false).
			return Meta(type, createdAt, updatedAt, uniqueProperties, skippedValidation)
		}

		/**
		 * The nullable wrappers match the nullable properties at indices 1 to 3.
		 */
		override fun childSerializers(): Array<KSerializer<*>> {
			return arrayOf(
				String.serializer(), DateSerializer.nullable, DateSerializer.nullable,
				JsonObject.serializer().nullable, Boolean.serializer()
			)
		}
	}
}
