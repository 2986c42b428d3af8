package pin

import com.elrilio.android.sdk.PasswordManagerComponent
import kotlinx.coroutines.launch
import ma.h0_2
import ma.y_2

class AccountsListHandler(private val component: PasswordManagerComponent): (List<Any>) -> Unit {
    override fun invoke(accounts: List<Any>) {
        y_2.b().launch(h0_2.b, block = UpdateAccountsCoroutine(component, accounts))
    }
}
