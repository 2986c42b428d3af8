/*
 * Caches each autofill account as JSON under its id in the auto-fill-account-cache section, then
 * hands the same list to the optional update listener. An empty list only notifies the listener.
 */
package pin

import app.models.AutoFillAccountV1
import com.elrilio.android.sdk.PasswordManagerComponent
import kotlinx.serialization.json.Json

internal suspend fun PasswordManagerComponent.updateAccounts(accounts: List<AutoFillAccountV1>) {
    accounts.forEach { account ->
        autofillCache.storage.putValue(
            "auto-fill-account-cache",
            account.id,
            Json.encodeToString(
                AutoFillAccountV1.serializer(),
                account,
            ),
        )
    }
    this.updateAccountsListener?.invoke(accounts)
}
