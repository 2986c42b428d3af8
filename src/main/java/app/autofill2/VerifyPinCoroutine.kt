/*
 * Checks an entered PIN and, if it is valid, resumes the autofill flow the activity was started
 * for. The PIN check and the credential lookup run on the IO dispatcher, and after them the PIN
 * screen is hidden and its attempt count reset. An account id fills that account. A credit card or
 * identity id builds a dataset from the intent's "ids" and "hints" extras and returns it as the
 * authentication result. Otherwise the account list is loaded. Errors in the card and identity
 * paths go to the error reporter.
 */
package app.autofill2

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.autofill.AutofillId
import android.view.autofill.AutofillManager.EXTRA_AUTHENTICATION_RESULT
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class VerifyPinCoroutine(val activity: AutofillActivity, private val pin: String) {
  suspend operator fun invoke() {
    // An invalid PIN hands control back to the PIN screen and stops before any credentials are
    // read.
    withContext(Dispatchers.IO) { activity.pinModule.isPinValid(pin) }
      .let { valid ->
        if (valid.not()) {
          activity.viewBinding.pinScreen.onPinEntered()
          return
        }
      }

    val credentials = withContext(Dispatchers.IO) { activity.pinModule.pinCredentials() }
    activity.viewBinding.pinScreen.visibility = View.GONE
    activity.viewBinding.pinScreen.resetAttemptCount()
    // Null credentials end the flow here, after the PIN screen has already been hidden and reset.
    credentials ?: return

    // The ids are checked in order, so an account id wins over a card id, and a card id wins over
    // an identity id.
    when {
      activity.accountId != null -> {
        MainScope().launch {
          // The id is read again inside the launched coroutine; if it is null by then, the account
          // list is loaded instead of filling an account.
          val accountId = activity.accountId
            ?: return@launch activity.viewBinding.autoFillComponent.loadAccounts()
          AutofillActivity.fillAccount(activity, accountId)
        }
      }
      activity.creditCardId != null -> {
        MainScope().launch {
          activity.creditCardId?.also { creditCardId ->
            try {
              // Each parcelable is cast to AutofillId; any other type throws and is reported by
              // the catch below.
              val ids = activity.intent.getParcelableArrayExtra("ids")?.map { it as AutofillId }?.toTypedArray()
              val hints = activity.intent.getStringArrayExtra("hints")
              // Credentials the activity already holds are reused; they are fetched from the PIN
              // module only when absent.
              activity.credentials = activity.credentials
                ?: activity.pinModule.pinCredentials()
              activity.vaultSession.unlock(activity.credentials!!.password)

              // A missing "ids" or "hints" extra ends the coroutine without a result, even though
              // the vault is already unlocked.
              if (ids == null || hints == null || activity.credentials == null) {
                return@launch
              }
              // If the card id loads nothing, the flow ends without setting a result.
              val card = activity.loadCreditCardOrIdentity(creditCardId) ?: return@launch
              val dataset = AutofillDatasetBuilder.buildCreditCardDataset(ids, hints, card)
              val replyIntent = Intent().apply {
                putExtra(EXTRA_AUTHENTICATION_RESULT, dataset)
              }
              activity.setResult(Activity.RESULT_OK, replyIntent)
              activity.finish()
            } catch (e: Exception) {
              // The report runs in a new main-scope coroutine and is not awaited.
              MainScope().launch {
                activity.options.errorReporter.captureMessage("${e.message}")
                activity.options.errorReporter.report(e)
              }
            }
          }
        }
      }
      activity.identityId != null -> {
        MainScope().launch {
          activity.identityId?.also { identityId ->
            try {
              val ids = activity.intent.getParcelableArrayExtra("ids")?.map { it as AutofillId }?.toTypedArray()
              val hints = activity.intent.getStringArrayExtra("hints")
              activity.credentials = activity.credentials
                ?: activity.pinModule.pinCredentials()
              activity.vaultSession.unlock(activity.credentials!!.password)
              if (ids == null || hints == null || activity.credentials == null) {
                return@launch
              }

              // The identity is loaded directly from the vault session, whereas the card path
              // loads through the activity.
              val identity = activity.vaultSession.loadDocument(identityId) ?: return@launch
              val dataset = AutofillDatasetBuilder.buildAddressDataset(ids, hints, identity)
              val replyIntent = Intent().apply {
                putExtra(EXTRA_AUTHENTICATION_RESULT, dataset)
              }
              activity.setResult(Activity.RESULT_OK, replyIntent)
              activity.finish()
            } catch (e: Exception) {
              MainScope().launch {
                activity.options.errorReporter.captureMessage("${e.message}")
                activity.options.errorReporter.report(e)
              }
            }
          }
        }
      }
      else -> {
        // With no account, card or identity id, the plain account list is shown.
        activity.viewBinding.autoFillComponent.loadAccounts()
      }
    }
  }
}
