/*
 * Turns an AssistStructure from an autofill request into FillRequestData. It walks every window's
 * view tree with one FieldCollector, then patches the detected fields with password and username
 * fallbacks, merges guessed fields, filters fields by the focused field's id prefix, and resolves
 * the app's URL. Packages in trustedPackages return early with empty field and node lists.
 */
package app.autofill

import android.app.assist.AssistStructure
import app.fill.AppInfo
import app.fill.AppInfoSource
import inclusion.InclusionList
import app.fill.FillRequestData
import app.parser.FieldCollector
import autofill.SessionFilter
import app.parser.IdPrefixPredicate
import app.parser.NoIdPrefixPredicate
import autofill.addField
import autofill.containsHint
import autofill.isPasswordField

class FillResponseBuilder(
  val inclusionList: InclusionList,
  val exclusionList: List<String>,
  val trustedPackages: List<String>,
  val appIdUrlMap: Map<String, String>
) {

  fun buildResponse(structure: AssistStructure): FillRequestData {
    val packageName = structure.activityComponent.packageName
    if (trustedPackages.contains(packageName)) {
      return FillRequestData(AppInfo(packageName, null, null), listOf(), listOf())
    }

    val collector = FieldCollector(structure, inclusionList, exclusionList)
    for (index in 0 until structure.windowNodeCount) {
      val windowNode = structure.getWindowNodeAt(index)
      val viewNode = windowNode.rootViewNode
      collector.traverse(viewNode)
    }

    // Fallbacks run only for zero or one detected field; with two or more, the collector's result
    // stands as found.
    if (collector.fields.isEmpty()) {
      collector.nodes.firstOrNull { it.isPasswordField() }?.let {
        collector.fields.addField("password", it)
        collector.addUsernameBefore(it)
      }
    } else if (collector.fields.size == 1) {
      // A lone password field gets a username searched for before it; a lone non-password field
      // gets the first password-type node added instead.
      val passwordNode = collector.fields.find { it.first == "password" }?.second
      if (passwordNode != null) {
        collector.addUsernameBefore(passwordNode)
      } else {
        collector.nodes
          .firstOrNull { it.isPasswordField() }
          ?.let {
            collector.fields.addField("password", it)
          }
      }
    }

    for ((hint, node) in collector.guessedFields) {
      val fieldWithSameId = collector.fields.firstOrNull { it.second.autofillId == node.autofillId }
      // A guess is skipped when its hint is already present or its node's autofill id is already
      // used, so guesses never override or duplicate a detected field.
      if (!collector.fields.containsHint(hint) && fieldWithSameId == null) {
        collector.fields.addField(hint, node)
      }
    }

    val focused = collector.fields.firstOrNull { it.second.isFocused }
    if (focused?.second?.autofillId != null) {
      // The prefix is the text before the first colon, e.g. '12:5' gives '12'; removeIf then drops
      // every field the IdPrefixPredicate accepts for that prefix.
      if (focused.second.autofillId.toString().contains(":")) {
        val prefix = focused.second.autofillId.toString().split(":")[0]
        val condition = IdPrefixPredicate(SessionFilter(prefix))
        collector.fields.removeIf(condition)
      } else {
        // Without a colon in the focused id, NoIdPrefixPredicate decides which fields are dropped.
        collector.fields.removeIf(NoIdPrefixPredicate())
      }
    }

    val app: AppInfo
    val appUrl = collector.appUrl
    // URL precedence: the collector's appUrl with source APPLICATION, then the appIdUrlMap entry
    // with source DOMAIN_MAP, otherwise a null URL and null source.
    if (appUrl == null) {
      val mapUrl = appIdUrlMap[packageName]
      if (mapUrl == null) {
        // no url resolvers
        app = AppInfo(packageName, appUrl, null)
      } else {
        app = AppInfo(packageName, mapUrl, AppInfoSource.DOMAIN_MAP)
      }
    } else {
      app = AppInfo(packageName, appUrl, AppInfoSource.APPLICATION)
    }
    return FillRequestData(app, collector.fields, collector.nodeInfos)
  }
}
