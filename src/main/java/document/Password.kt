/*
 * Holds a password string with its encrypted form; serializer() returns StringValueSerializer.
 */
package document

import app.models.StringValueSerializer
import kotlinx.serialization.KSerializer

data class Password(
	val isDecrypted: Boolean,
	val encryptedValue: String,
	var value: String
) {
	companion object {
		fun serializer(): KSerializer<Password> {
			return StringValueSerializer
		}
	}
}
