package document

import app.models.DateSerializer
import ab.a0_2
import ab.b0_2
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
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException
import kotlinx.serialization.UnknownFieldException
import java.util.Date

@Serializable
data class Meta(
	val type: String,
	@Serializable(with = DateSerializer::class) val createdAt: Date? = null,
	@Serializable(with = DateSerializer::class) val updatedAt: Date? = null,
	val uniqueProperties: a0_2? = null,
	val skippedValidation: Boolean = false
) {
	companion object {
		fun serializer(): KSerializer<Meta> {
			return Serializer
		}
	}

	@OptIn(InternalSerializationApi::class)
	private object Serializer : GeneratedSerializer<Meta> {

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
			output.encodeNullableSerializableElement(descriptor, 1, DateSerializer.instance, value.createdAt)
			output.encodeNullableSerializableElement(descriptor, 2, DateSerializer.instance, value.updatedAt)
			if (output.shouldEncodeElementDefault(descriptor, 3) || value.uniqueProperties != null)
				output.encodeNullableSerializableElement(descriptor, 3, b0_2, value.uniqueProperties)
			if (output.shouldEncodeElementDefault(descriptor, 4) || value.skippedValidation)
				output.encodeBooleanElement(descriptor, 4, value.skippedValidation)

			output.endStructure(descriptor)
		}

		override fun deserialize(decoder: Decoder): Meta {
			val input = decoder.beginStructure(descriptor)
			var seen = 0
			var type = ""
			var createdAt: Date? = null
			var updatedAt: Date? = null
			var uniqueProperties: a0_2? = null
			var skippedValidation = false
			loop@ while (true) {
				when (val index = input.decodeElementIndex(descriptor)) {
					0 -> {
						type = input.decodeStringElement(descriptor, 0)
						seen = seen or 1
					}
					1 -> createdAt =
						input.decodeNullableSerializableElement(descriptor, 1, DateSerializer.instance, createdAt)
					2 -> updatedAt =
						input.decodeNullableSerializableElement(descriptor, 2, DateSerializer.instance, updatedAt)
					3 -> uniqueProperties = input.decodeNullableSerializableElement(descriptor, 3, b0_2, uniqueProperties)
					4 -> skippedValidation = input.decodeBooleanElement(descriptor, 4)
					CompositeDecoder.DECODE_DONE -> break@loop
					else -> throw UnknownFieldException(index)
				}
			}
			input.endStructure(descriptor)

			// "type" is the only required element
			if ((seen and 1) != 1) throwMissingFieldException(seen, 1, descriptor)

			return Meta(type, createdAt, updatedAt, uniqueProperties, skippedValidation)
		}

		override fun childSerializers(): Array<KSerializer<*>> {
			return arrayOf(
				String.serializer(), DateSerializer.instance.nullable, DateSerializer.instance.nullable,
				b0_2.nullable, Boolean.serializer()
			)
		}
	}
}
