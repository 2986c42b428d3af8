/*
 * Serializes OldPassword, a pair of a change time stored as a Long and a password string. Unlike
 * Identity and Meta, both elements are required and always written. deserialize records each
 * element it reads in a bitmask and fails if either is missing. For example, input with only
 * "changedAt" leaves seen at 1, and 1 and 3 gives 1, not 3, so throwMissingFieldException is
 * raised.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package document

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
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

data class OldPassword(
	val changedAt: Long,
	val password: String
) {
	companion object {
		fun serializer(): KSerializer<OldPassword> {
			return Serializer
		}
	}

	@OptIn(InternalSerializationApi::class)
	private object Serializer : GeneratedSerializer<OldPassword> {
		/**
		 * Both elements are registered as not optional, at indices 0 and 1.
		 */
		override val descriptor: SerialDescriptor =
			PluginGeneratedSerialDescriptor("com.elrilio.shared.models.document.OldPassword", this, 2).apply {
				addElement("changedAt", false)
				addElement("password", false)
			}

		override fun serialize(encoder: Encoder, value: OldPassword) {
			val output: CompositeEncoder = encoder.beginStructure(descriptor)

			output.encodeLongElement(descriptor, 0, value.changedAt)
			output.encodeStringElement(descriptor, 1, value.password)

			output.endStructure(descriptor)
		}

		override fun deserialize(decoder: Decoder): OldPassword {
			val input = decoder.beginStructure(descriptor)
			// Bit 1 marks changedAt and bit 2 marks password, so 3 means both were read.
			var seen = 0
			var changedAt = 0L
			var password = ""
			loop@ while (true) {
				when (val index = input.decodeElementIndex(descriptor)) {
					0 -> {
						changedAt = input.decodeLongElement(descriptor, 0)
						seen = seen or 1
					}
					1 -> {
						password = input.decodeStringElement(descriptor, 1)
						seen = seen or 2
					}
					// An unexpected index aborts with UnknownFieldException instead of being
					// skipped.
					CompositeDecoder.DECODE_DONE -> break@loop
					else -> throw UnknownFieldException(index)
				}
			}
			input.endStructure(descriptor)

			// both elements are required
			if ((seen and 3) != 3) throwMissingFieldException(seen, 3, descriptor)

			return OldPassword(changedAt, password)
		}

		override fun childSerializers(): Array<KSerializer<*>> {
			// The order must match the descriptor: Long at index 0, String at index 1.
			return arrayOf(Long.serializer(), String.serializer())
		}
	}
}
