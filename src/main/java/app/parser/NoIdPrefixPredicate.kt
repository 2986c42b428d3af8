package app.parser

import android.app.assist.AssistStructure.ViewNode
import java.util.function.Predicate

/** True for fields with a virtual AutofillId ("parent:child"), which removeIf drops when the focused field has none. */
class NoIdPrefixPredicate : Predicate<Pair<String, ViewNode>> {
  override fun test(t: Pair<String, ViewNode>): Boolean = t.second.autofillId.toString().contains(":")
}
