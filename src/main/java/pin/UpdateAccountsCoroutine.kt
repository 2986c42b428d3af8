package pin

import app.models.Account
import com.elrilio.android.sdk.PasswordManagerComponent
import kotlinx.serialization.json.Json

private suspend fun PasswordManagerComponent.updateAccounts(accounts: List<Account>) {
    accounts.forEach { account ->
        autoFillStorage.store.put(
            "auto-fill-account-cache",
            account.id,
            Json.encodeToString(
                Account.serializer(),
                account,
            ),
        )
    }
    this.updateAccountsListener?.invoke(accounts)
}
