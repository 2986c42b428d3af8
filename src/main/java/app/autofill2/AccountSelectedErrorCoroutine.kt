/*
 * Reports an error for the chosen account: it loads the logins on the IO dispatcher, finds the one
 * with the activity's account id, and sends that login's url and the message before the exception
 * itself.
 */
package app.autofill2

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class AccountSelectedErrorCoroutine(
  val activity: AutofillActivity,
  private val exception: Exception
) {

  suspend operator fun invoke() {
    val accounts = withContext(Dispatchers.IO) { activity.viewBinding.autoFillComponent.storage.getLogins() }
    val account = accounts.find { it.id == activity.accountId }
    activity.options.errorReporter.captureMessage("Account url: ${account?.url}\n${exception.message}")
    activity.options.errorReporter.report(exception)
  }
}
