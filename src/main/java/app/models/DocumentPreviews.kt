/*
 * Serializable bundle of credit card, account and identity previews, held as three lists with no
 * defaults.
 */
package app.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.elrilio.shared.models.DocumentPreviews")
data class DocumentPreviews(
    val creditCardPreview: List<CreditCardPreview>,
    val accountPreview: List<AccountPreview>,
    val identitiesPreview: List<IdentityPreview>
)
