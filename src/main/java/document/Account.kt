/*
 * A kotlinx.serialization model of a saved login; the password, old passwords and both dates go
 * through custom serializers, and the fixed serial name keeps the wire type apart from the Kotlin
 * package.
 */
package document

import app.models.DateSerializer
import app.models.ListValueSerializer
import app.models.StringValueSerializer
import generated.SocialMediaType
import java.util.Date
import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * EncodeDefault is experimental, hence the opt-in; callers must supply username, url, password and
 * favorite, and each Account gets a fresh oldPasswords list because the default runs per
 * construction.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
@SerialName("com.elrilio.shared.models.document.Account")
data class Account(
	var username: String,
	var url: String,
	var title: String = "",
	@Serializable(StringValueSerializer::class)
	var password: Password,
	var favorite: Boolean,
	var notes: String = "",
	var totpKey: String = "",
	@Serializable(ListValueSerializer::class)
	val oldPasswords: OldPasswords = OldPasswords(true, "", mutableListOf()),
	@Serializable(DateSerializer::class)
	var lastPasswordUpdate: Date? = null,
	@Serializable(DateSerializer::class)
	var lastUsedAt: Date? = null,
	var autologin: Boolean = false,

	val socialMediaType: SocialMediaType? = null,

	// Always written, even when it equals the default
	@EncodeDefault
	@SerialName("_meta")
	val meta: Meta = Meta("Account")
) {
	companion object {
	}
}
