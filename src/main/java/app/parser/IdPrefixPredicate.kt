package app.parser

import android.app.assist.AssistStructure.ViewNode
import java.util.function.Predicate

/** Lets a filter such as autofill.SessionFilter decide which fields removeIf drops. */
class IdPrefixPredicate(private val filter: (Pair<String, ViewNode>) -> Boolean) : Predicate<Pair<String, ViewNode>> {
  override fun test(t: Pair<String, ViewNode>): Boolean = filter(t)
}
