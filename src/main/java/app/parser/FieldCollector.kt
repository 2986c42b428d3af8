package app.parser

import android.app.assist.AssistStructure
import android.app.assist.AssistStructure.ViewNode
import app.autofill.AutofillNodeInfo
import autofill.containsHint
import autofill.addField
import autofill.hintPatternsOf
import autofill.isMatchedTerm
import autofill.isPasswordField
import autofill.isTextInput
import autofill.matchHint
import com.google.common.net.InternetDomainName
import inclusion.InclusionList

/**
 * Walks the view nodes of a structure and collects the text inputs, the fields named by the
 * inclusion patterns (the first node wins for each hint) and the web domain.
 */
class FieldCollector(
  structure: AssistStructure,
  inclusionList: InclusionList,
  private val exclusionList: List<String>
) {
  private val hintMatchers = hintPatternsOf(inclusionList)
  private val passwordHints = inclusionList.passwordHints
  private val usernameHints = inclusionList.usernameHints

  /** Fields named by the patterns, in traversal order. */
  val fields: MutableList<Pair<String, ViewNode>> = mutableListOf()

  /** Fields found only by the id hints, or guessed from a password field; used where fields lack the hint. */
  val guessedFields: MutableList<Pair<String, ViewNode>> = mutableListOf()

  /** Every text input, in traversal order. */
  val nodes: MutableList<ViewNode> = mutableListOf()

  /** The keywords read from each text input. */
  val nodeInfos: MutableList<AutofillNodeInfo> = mutableListOf()

  /** The registrable domain of the first web domain in the structure. */
  var appUrl: String? = null

  fun traverse(node: ViewNode) {
    val webDomain = node.webDomain
    if (appUrl == null && !webDomain.isNullOrEmpty()) {
      appUrl = domainOf(webDomain)
    }

    val autofillId = node.autofillId
    if (autofillId != null && node.isTextInput()) {
      nodes.add(node)
      val keywords = keywordsOf(node)
      nodeInfos.add(AutofillNodeInfo(autofillId, keywords))

      if (keywords.none { it.isMatchedTerm(exclusionList) }) {
        val hint = hintOf(node, keywords)
        if (hint != null) {
          if (!fields.containsHint(hint)) {
            fields.addField(hint, node)
          }
        } else if (keywords.any { passwordHints.matcher(it).find() }) {
          guessedFields.addField("password", node)
        } else if (keywords.any { usernameHints.matcher(it).find() }) {
          guessedFields.addField("username", node)
        }
      }
    }

    for (index in 0 until node.childCount) {
      traverse(node.getChildAt(index))
    }
  }

  /** Takes the text input right before a password field as its username field. */
  fun addUsernameBefore(passwordNode: ViewNode) {
    val index = nodes.indexOf(passwordNode)
    if (index > 0) {
      nodes.subList(0, index)
        .lastOrNull { !it.isPasswordField() }
        ?.let { guessedFields.addField("username", it) }
    }
  }

  // The node's own autofill hints first, then the first keyword a pattern matches
  private fun hintOf(node: ViewNode, keywords: List<String>): String? {
    node.autofillHints
      ?.firstOrNull { hint -> hintMatchers.any { it.first == hint } }
      ?.let { return it }
    for (keyword in keywords) {
      matchHint(keyword, hintMatchers)?.let { return it }
    }
    return null
  }

  private fun keywordsOf(node: ViewNode): List<String> {
    val keywords = mutableListOf<String>()
    node.hint?.let { keywords.add(it) }
    node.idEntry?.let { keywords.add(it) }
    // The text of an EditText is its value, read as in the old collector
    if (node.className?.contains("EditText") == true && !node.isPasswordField()) {
      node.text?.let { keywords.add(it.toString()) }
    }
    node.contentDescription?.let { keywords.add(it.toString()) }
    node.htmlInfo?.attributes?.forEach {
      when (it.first) {
        "id", "class", "name", "placeholder", "ng-model", "aria-label", "label", "type", "autocomplete" ->
          it.second?.let { value -> keywords.add(value) }
      }
    }
    return keywords.filter { it.isNotBlank() }
  }

  // Saved accounts match the domain or its subdomains, so a host is cut to its registrable domain
  private fun domainOf(webDomain: String): String {
    if (!InternetDomainName.isValid(webDomain)) return webDomain
    val domainName = InternetDomainName.from(webDomain)
    return if (domainName.isUnderPublicSuffix) domainName.topPrivateDomain().toString() else webDomain
  }
}
