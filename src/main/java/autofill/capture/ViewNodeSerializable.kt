/*
 * Converts an Android AssistStructure.ViewNode tree into a kotlinx-serializable tree of plain
 * values. fromViewNode walks the hierarchy depth-first and builds each child before its parent, so
 * the returned node holds its whole subtree. Platform types such as CharSequence and AutofillId
 * become strings, and HTML attribute pairs become Kotlin pairs.
 */
package autofill.capture

import android.app.assist.AssistStructure
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization uses the name given in SerialName for this type, not the Kotlin class
 * path.
 */
@Serializable
@SerialName("com.elrilio.shared.autofill.capture.ViewNodeSerializable")
data class ViewNodeSerializable(
    val id: Int,
    val idEntry: String? = null,
    val className: String? = null,
    val text: String? = null,
    val hint: String? = null,
    val autofillId: String? = null,
    val isFocusable: Boolean = false,
    val htmlInfo: HtmlInfoSerializable? = null,
    val autofillHints: List<String>? = null,
    val inputType: Int = 0,
    val isFocused: Boolean = false,
    val webDomain: String? = null,
    val children: List<ViewNodeSerializable> = emptyList(),
    val autofillType: Int = 0,
    val autofillOptions: String? = null,
) {
    companion object {

        // Recursively captures the node and all of its children.
        fun fromViewNode(viewNode: AssistStructure.ViewNode): ViewNodeSerializable {
            val children = mutableListOf<ViewNodeSerializable>().also {
                // Children are read by index from 0 to childCount, so their order matches the view
                // hierarchy, and a leaf with childCount 0 gets an empty list.
                repeat(viewNode.childCount) { idx ->
                    it.add(fromViewNode(viewNode.getChildAt(idx)))
                }
            }

            return ViewNodeSerializable(
                id = viewNode.id,
                idEntry = viewNode.idEntry,
                className = viewNode.className,
                text = viewNode.text?.toString(),
                hint = viewNode.hint,
                autofillId = viewNode.autofillId?.toString(),
                isFocusable = viewNode.isFocusable,
                htmlInfo = viewNode.htmlInfo?.let {
                    // A null attribute list stays null rather than becoming empty, and each
                    // platform pair is copied field by field into a Kotlin Pair.
                    HtmlInfoSerializable(it.tag, it.attributes?.map { pair ->
                        pair.first to pair.second
                    })
                },
                autofillHints = viewNode.autofillHints?.toList(),
                autofillType = viewNode.autofillType,
                autofillOptions = viewNode.autofillOptions?.toString(),
                inputType = viewNode.inputType,
                isFocused = viewNode.isFocused,
                webDomain = viewNode.webDomain,
                children = children
            )
        }
    }
}
