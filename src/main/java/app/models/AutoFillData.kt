/*
 * Serializable wrapper that holds the list of autofill accounts under the key accounts.
 */
package app.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.elrilio.shared.models.AutoFillData")
data class AutoFillData(val accounts: List<AutoFillAccountV1>)
