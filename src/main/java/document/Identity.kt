/*
 * Reads and writes an Identity, a record of address and contact strings with a favorite flag and a
 * Meta, through kotlinx.serialization using a hand-written serializer. The descriptor fixes
 * sixteen element indices, and serialize, deserialize and childSerializers all rely on that same
 * order. On output, empty strings from title through phoneNumber are left out unless the format
 * asks for defaults. On input, only "street" must be present; any other missing element falls back
 * to an empty string, false or a fresh Meta("Identity").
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

/**
 * Only street has no default, so deserialize rejects input that lacks the "street" element; every
 * other property can be omitted.
 */
data class Identity(
	var street: String,
	var title: String = "",
	var firstName: String = "",
	var lastName: String = "",
	var country: String = "",
	var zip: String = "",
	var city: String = "",
	var street2: String = "",
	var company: String = "",
	var county: String = "",
	var region: String = "",
	var email: String = "",
	var phoneNumber: String = "",
	var notes: String = "",
	var favorite: Boolean = false,
	val meta: Meta = Meta("Identity")
) {
	/**
	 * Callers obtain the private Serializer object through Identity.serializer().
	 */
	companion object {
		fun serializer(): KSerializer<Identity> {
			return Serializer
		}
	}

	@OptIn(InternalSerializationApi::class)
	private object Serializer : GeneratedSerializer<Identity> {

		/**
		 * The second argument of addElement marks an element optional, so only "street" is
		 * required. The meta property appears under the name "_meta" on the wire.
		 */
		override val descriptor: SerialDescriptor =
			PluginGeneratedSerialDescriptor("com.elrilio.shared.models.document.Identity", this, 16).apply {
				addElement("street", false)
				addElement("title", true)
				addElement("firstName", true)
				addElement("lastName", true)
				addElement("country", true)
				addElement("zip", true)
				addElement("city", true)
				addElement("street2", true)
				addElement("company", true)
				addElement("county", true)
				addElement("region", true)
				addElement("email", true)
				addElement("phoneNumber", true)
				addElement("notes", true)
				addElement("favorite", true)
				addElement("_meta", true)
			}

		override fun serialize(encoder: Encoder, value: Identity) {
			val output: CompositeEncoder = encoder.beginStructure(descriptor)

			output.apply {
				encodeStringElement(descriptor, 0, value.street)
				// An empty string counts as the default here. For example, a title of "" is
				// skipped unless the encoder's format is set to encode defaults, while "Dr" is
				// always written.
				if (shouldEncodeElementDefault(descriptor, 1) || value.title != "")
					encodeStringElement(descriptor, 1, value.title)
				if (shouldEncodeElementDefault(descriptor, 2) || value.firstName != "")
					encodeStringElement(descriptor, 2, value.firstName)
				if (shouldEncodeElementDefault(descriptor, 3) || value.lastName != "")
					encodeStringElement(descriptor, 3, value.lastName)
				if (shouldEncodeElementDefault(descriptor, 4) || value.country != "")
					encodeStringElement(descriptor, 4, value.country)
				if (shouldEncodeElementDefault(descriptor, 5) || value.zip != "")
					encodeStringElement(descriptor, 5, value.zip)
				if (shouldEncodeElementDefault(descriptor, 6) || value.city != "")
					encodeStringElement(descriptor, 6, value.city)
				if (shouldEncodeElementDefault(descriptor, 7) || value.street2 != "")
					encodeStringElement(descriptor, 7, value.street2)
				if (shouldEncodeElementDefault(descriptor, 8) || value.company != "")
					encodeStringElement(descriptor, 8, value.company)
				if (shouldEncodeElementDefault(descriptor, 9) || value.county != "")
					encodeStringElement(descriptor, 9, value.county)
				if (shouldEncodeElementDefault(descriptor, 10) || value.region != "")
					encodeStringElement(descriptor, 10, value.region)
				if (shouldEncodeElementDefault(descriptor, 11) || value.email != "")
					encodeStringElement(descriptor, 11, value.email)
				if (shouldEncodeElementDefault(descriptor, 12) || value.phoneNumber != "")
					encodeStringElement(descriptor, 12, value.phoneNumber)
				// Unlike the fields above, notes, favorite and meta are written even when they
				// hold their defaults.
				encodeStringElement(descriptor, 13, value.notes)
				encodeBooleanElement(descriptor, 14, value.favorite)
				encodeSerializableElement(descriptor, 15, Meta.serializer(), value.meta)
			}

			output.endStructure(descriptor)
		}

		override fun deserialize(decoder: Decoder): Identity {
			val input = decoder.beginStructure(descriptor)
			// Bitmask of required elements read so far. Bit 1 stands for street, the only element
			// that must be tracked.
			var seen = 0
			var street = ""
			var title = ""
			var firstName = ""
			var lastName = ""
			var country = ""
			var zip = ""
			var city = ""
			var street2 = ""
			var company = ""
			var county = ""
			var region = ""
			var email = ""
			var phoneNumber = ""
			var notes = ""
			var favorite = false
			// Kept nullable so an absent "_meta" element can be detected and replaced by
			// Meta("Identity") when the object is built.
			var meta: Meta? = null
			loop@ while (true) {
				// Elements may arrive in any order. If an index repeats, each assignment
				// overwrites the previous one, so the last value wins.
				when (val index = input.decodeElementIndex(descriptor)) {
					0 -> {
						street = input.decodeStringElement(descriptor, 0)
						seen = seen or 1
					}
					1 -> title = input.decodeStringElement(descriptor, 1)
					2 -> firstName = input.decodeStringElement(descriptor, 2)
					3 -> lastName = input.decodeStringElement(descriptor, 3)
					4 -> country = input.decodeStringElement(descriptor, 4)
					5 -> zip = input.decodeStringElement(descriptor, 5)
					6 -> city = input.decodeStringElement(descriptor, 6)
					7 -> street2 = input.decodeStringElement(descriptor, 7)
					8 -> company = input.decodeStringElement(descriptor, 8)
					9 -> county = input.decodeStringElement(descriptor, 9)
					10 -> region = input.decodeStringElement(descriptor, 10)
					11 -> email = input.decodeStringElement(descriptor, 11)
					12 -> phoneNumber = input.decodeStringElement(descriptor, 12)
					13 -> notes = input.decodeStringElement(descriptor, 13)
					14 -> favorite = input.decodeBooleanElement(descriptor, 14)
					15 -> meta = input.decodeSerializableElement(descriptor, 15, Meta.serializer(), meta)
					// Any index outside 0..15 that is not DECODE_DONE ends decoding with
					// UnknownFieldException.
					CompositeDecoder.DECODE_DONE -> break@loop
					else -> throw UnknownFieldException(index)
				}
			}
			// For example, input with only "title" leaves seen at 0. Then 0 and 1 gives 0, which
			// differs from 1, so the missing-field exception is thrown.
			input.endStructure(descriptor)

			// "street" is the only required element
			if ((seen and 1) != 1) throwMissingFieldException(seen, 1, descriptor)

			return Identity(
				street,
				title,
				firstName,
				lastName,
				country,
				zip,
				city,
				street2,
				company,
				county,
				region,
				email,
				phoneNumber,
				notes,
				favorite,
				meta ?: Meta("Identity")
			)
		}

		/**
		 * The array order must match the descriptor indices: fourteen strings, then the Boolean at
		 * 14 and Meta at 15.
		 */
		override fun childSerializers(): Array<KSerializer<*>> {
			return arrayOf(
				String.serializer(), String.serializer(), String.serializer(), String.serializer(),
				String.serializer(), String.serializer(), String.serializer(), String.serializer(),
				String.serializer(), String.serializer(), String.serializer(), String.serializer(),
				String.serializer(), String.serializer(), Boolean.serializer(), Meta.serializer()
			)
		}
	}
}
