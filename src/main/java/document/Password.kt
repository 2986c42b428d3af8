package document

import app.models.StringValueSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.KSerializer

@Serializable(with = StringValueSerializer::class)
data class Password(
	val isDecrypted: Boolean,
	val encryptedValue: String,
	var value: String
) {
	companion object {
		fun serializer(): KSerializer<Password> {
			return StringValueSerializer.instance
		}
	}
}
