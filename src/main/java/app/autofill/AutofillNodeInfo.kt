/*
 * Pairs an autofill id with the keywords found for that view, printing both for debugging.
 */
package app.autofill

import android.view.autofill.AutofillId

data class AutofillNodeInfo(
  val autofillId: AutofillId,
  val keywords: List<String>
) {
  override fun toString(): String {
    return "AutofillNodeDebug(" +
      "autofillId=$autofillId, " +
      "keywords=$keywords" +
      ")"
  }
}
