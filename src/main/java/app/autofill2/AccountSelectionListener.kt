package app.autofill2

import app.models.Account
import com.elrilio.android.sdk.autofill.PasswordManagerAutoFillComponent

internal class AccountSelectionListener(
  private val component: PasswordManagerAutoFillComponent
) : Function1<Account, Unit> {
  override fun invoke(account: Account) {
    component.accountSelectedListener?.invoke(account)
  }
}
