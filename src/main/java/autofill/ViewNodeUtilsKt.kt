package autofill

import android.app.assist.AssistStructure.ViewNode
import android.text.InputType
import android.view.View.AUTOFILL_TYPE_TEXT
import java.util.Locale

/**
 * Checks if a list of [Pair] containing a [ViewNode] contains a specific hint
 *
 * @param hint to look for on the sublist.
 *
 * @return `true` if the list contains the given hint, `false` otherwise.
 */
fun List<Pair<String, ViewNode>>.containsHint(hint: String): Boolean {
  // Hints are compared exactly and case-sensitively, and an empty list gives false.
  if (this.isNotEmpty()) {
    for (pair in this) { if (pair.first == hint) return true }
  }
  return false
}

/** Checks if a [ViewNode] is an HTML input */
fun ViewNode.isHtmlInput(): Boolean = htmlInfo?.tag.equals("input")

/** Checks if a [ViewNode] is a text input */
fun ViewNode.isTextInput(): Boolean =
  autofillType == AUTOFILL_TYPE_TEXT ||
    className.toString() == "android.widget.EditText" ||
    className.toString() == "android.widget.AutoCompleteTextView" ||
    isHtmlInput()

/** Checks if a [ViewNode] is a password input */
fun ViewNode.isPasswordField(): Boolean {
  // The class bits and the variation bits are isolated separately, so a password variation only
  // counts under its matching class.
  val inFilter = inputType and InputType.TYPE_MASK_CLASS
  val inVariation = inputType and InputType.TYPE_MASK_VARIATION

  // Native field case
  if (inFilter == InputType.TYPE_CLASS_TEXT &&
    (inVariation == InputType.TYPE_TEXT_VARIATION_PASSWORD ||
      inVariation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
  ) {
    return true // native field
  } else if (inFilter == InputType.TYPE_CLASS_TEXT &&
    inVariation == InputType.TYPE_TEXT_VARIATION_PASSWORD ||
    inFilter == InputType.TYPE_CLASS_NUMBER &&
    inVariation == InputType.TYPE_NUMBER_VARIATION_PASSWORD ||
    inFilter == InputType.TYPE_CLASS_TEXT &&
    inVariation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD
  ) {
    return true // native field
  }

  // Web input field.
  if (htmlInfo != null) {
    // When attributes exist, the lambda's return exits isPasswordField with the any() result. Null
    // attributes fall through to false.
    htmlInfo?.attributes?.any { it.first == "type" && it.second == "password" }
      ?.takeIf { it -> return it }
  }

  return false
}

/** Checks if a [ViewNode] is a URL bar */
fun ViewNode.isUrlBarField(): Boolean =
  idEntry.equals("url_bar") || inputType and InputType.TYPE_TEXT_VARIATION_URI != 0

/* Checks to see if a string is not null, is not empty and matches any of the [terms]  */
fun String?.isMatchedTerm(terms: List<String>): Boolean =
  if (isNullOrEmpty()) false else terms.any { this!!.lowercase(Locale.ROOT).contains(it) }

/** Adds [node] together with its [hint] to this list. */
fun MutableList<Pair<String, ViewNode>>.addField(hint: String, node: ViewNode) {
  add(Pair(hint, node))
}
