/*
 * Builds a Dataset.Builder according to the API level. Android 13 and later use Presentations with
 * setField; older versions use the deprecated presentation constructor with setValue.
 */
package presentation

import android.app.assist.AssistStructure
import android.os.Build
import android.service.autofill.Dataset
import android.service.autofill.InlinePresentation
import android.service.autofill.Presentations
import android.widget.RemoteViews

/**
 * Makes a locked dataset over the given fields: no values, only the presentations; the caller
 * adds the authentication that gives the values.
 */
object DatasetFactory {
    fun create(
        fields: List<Pair<String, AssistStructure.ViewNode>>,
        presentation: RemoteViews,
        inlinePresentation: InlinePresentation?
    ): Dataset.Builder {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val presentations = Presentations.Builder().setMenuPresentation(presentation)
            if (inlinePresentation != null) {
                presentations.setInlinePresentation(inlinePresentation)
            }
            val builder = Dataset.Builder(presentations.build())
            // A null field keeps the view in the dataset without a value; the autofillId must be
            // present, or !! throws.
            fields.forEach { builder.setField(it.second.autofillId!!, null) }
            return builder
        }
        @Suppress("DEPRECATION")
        val builder = Dataset.Builder(presentation)
        // The inline chip is added only from Android 11 on; below that, inlinePresentation is
        // dropped.
        if (inlinePresentation != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            @Suppress("DEPRECATION")
            builder.setInlinePresentation(inlinePresentation)
        }
        fields.forEach {
            @Suppress("DEPRECATION")
            builder.setValue(it.second.autofillId!!, null)
        }
        return builder
    }
}
