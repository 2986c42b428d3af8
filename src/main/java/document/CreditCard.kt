/*
 * A kotlinx.serialization model of a stored payment card under a fixed serial name; notes,
 * favorite and meta are written even at their defaults.
 */
package document

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The opt-in covers the experimental EncodeDefault; name, number, type and both expiry fields have
 * no default and must be given.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
@SerialName("com.elrilio.shared.models.document.CreditCard")
data class CreditCard(
	var name: String,
	var cardName: String = "",
	var number: String,
	var securityCode: String = "",
	var pinCode: String = "",
	var type: String,
	var expirationDateMonth: String,
	var expirationDateYear: String,
	// The following fields are always written, even when they equal their defaults
	@EncodeDefault
	var notes: String = "",
	@EncodeDefault
	var favorite: Boolean = false,

	@EncodeDefault
	@SerialName("_meta")
	val meta: Meta = Meta("CreditCard")
) {
	companion object {
	}
}
