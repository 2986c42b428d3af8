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
    withContext(Dispatchers.IO) { activity.pinModule.isPinValid(pin) }
      .let { valid ->
        if (valid.not()) {
          activity.viewBinding.pinView.clear()
          return
        }
      }

    val credentials = withContext(Dispatchers.IO) { activity.pinModule.getCredentials() }
    activity.viewBinding.pinView.visibility = View.GONE
    activity.viewBinding.pinView.stop()
    credentials ?: return

    when {
      activity.accountId != null -> {
        MainScope().launch {
          val accountId = activity.accountId
            ?: return@launch activity.viewBinding.component.loadAccounts()
          activity.completeAutofill(accountId)
        }
      }
      activity.creditCardId != null -> {
        MainScope().launch {
          activity.creditCardId?.also { creditCardId ->
            try {
              val ids = activity.intent.getParcelableArray<AutofillId>()
              val hints = activity.intent.getStringArrayExtra("hints")
              activity.credentials = activity.credentials
                ?: activity.pinModule.getCredentials()
              activity.autoFillSdk.unlock(activity.credentials!!.password)

              if (ids == null || hints == null || activity.credentials == null) {
                return@launch
              }
              val card = activity.loadCreditCardOrIdentity(creditCardId) ?: return@launch
              val dataset = buildCreditCardDataset(ids, hints, card)
              val replyIntent = Intent().apply {
                putExtra(EXTRA_AUTHENTICATION_RESULT, dataset)
              }
              activity.setResult(Activity.RESULT_OK, replyIntent)
              activity.finish()
            } catch (e: Exception) {
              MainScope().launch {
                e.message
                activity.options.hub.captureMessage("${e.message}")
                activity.options.hub.captureException(e)
              }
            }
          }
        }
      }
      activity.identityId != null -> {
        MainScope().launch {
          activity.identityId?.also { identityId ->
            try {
              val ids = activity.intent.getParcelableArray<AutofillId>()
              val hints = activity.intent.getStringArrayExtra("hints")
              activity.credentials = activity.credentials
                ?: activity.pinModule.getCredentials()
              activity.autoFillSdk.unlock(activity.credentials!!.password)
              if (ids == null || hints == null || activity.credentials == null) {
                return@launch
              }

              val identity = activity.autoFillSdk.loadDocument(identityId) ?: return@launch
              val dataset = buildIdentityDataset(ids, hints, identity)
              val replyIntent = Intent().apply {
                putExtra(EXTRA_AUTHENTICATION_RESULT, dataset)
              }
              activity.setResult(Activity.RESULT_OK, replyIntent)
              activity.finish()
            } catch (e: Exception) {
              MainScope().launch {
                e.message
                activity.options.hub.captureMessage("${e.message}")
                activity.options.hub.captureException(e)
              }
            }
          }
        }
      }
      else -> {
        activity.viewBinding.component.loadAccounts()
      }
    }
  }
}
