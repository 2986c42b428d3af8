package app.autofill2

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class AccountSelectedErrorCoroutine(
  val activity: AutofillActivity,
  private val exception: Exception
) {

  suspend operator fun invoke() {
    val accounts = withContext(Dispatchers.IO) { activity.viewBinding.component.storage.accountPreviews() }
    val account = accounts.find { it.id == activity.accountId }
    activity.options.hub.captureMessage("Account url: ${account?.url}\n${exception.message}")
    activity.options.hub.captureException(exception)
  }
}
