/*
 * Passes a chosen account to the component's optional selection callback; if no callback is set,
 * nothing happens.
 */
package app.autofill2

import app.models.AccountPreview
import com.elrilio.android.sdk.autofill.PasswordManagerAutoFillComponent

internal class AccountSelectionListener(
  private val component: PasswordManagerAutoFillComponent
) : Function1<AccountPreview, Unit> {
  override fun invoke(account: AccountPreview) {
    component.accountSelectedListener?.invoke(account)
  }
}
