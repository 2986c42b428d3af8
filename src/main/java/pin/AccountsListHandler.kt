/*
 * Passes each received account list to the component's updateAccounts without blocking the caller.
 */
package pin

import com.elrilio.android.sdk.PasswordManagerComponent
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import app.models.AutoFillAccountV1

class AccountsListHandler(private val component: PasswordManagerComponent): (List<AutoFillAccountV1>) -> Unit {
    override fun invoke(accounts: List<AutoFillAccountV1>) {
        // Each call starts its own MainScope and runs the update on Dispatchers.IO.
        MainScope().launch(Dispatchers.IO) { component.updateAccounts(accounts) }
    }
}
