package autofill

import android.app.assist.AssistStructure.ViewNode

class SessionFilter(val idPrefix: String) : Function1<Pair<String, ViewNode>, Boolean> {
  /**
   * An AutofillId string without a colon is compared whole, because split then yields one element.
   */
  override fun invoke(it: Pair<String, ViewNode>): Boolean =
    // Keeps only ViewNodes whose AutofillId prefix differs from the current one
    it.second.autofillId.toString().split(":")[0] != idPrefix
}
