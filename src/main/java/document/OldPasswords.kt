/*
 * Holds a list of OldPassword entries with its encrypted form; serializer() returns
 * ListValueSerializer.
 */
package document

import app.models.ListValueSerializer
import kotlinx.serialization.KSerializer

data class OldPasswords(
	val isDecrypted: Boolean,
	val encryptedValue: String,
	var value: List<OldPassword>
) {
	companion object{
		fun serializer(): KSerializer<OldPasswords> {
			return ListValueSerializer
		}
	}

}
