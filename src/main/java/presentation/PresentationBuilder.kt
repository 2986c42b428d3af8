/*
 * Produces the pair a dataset needs: a RemoteViews row filled from the title, subtitle and icon,
 * and an optional InlinePresentation. The inline chip is built only on Android 11 and later, only
 * when the legacy popup is off, and only when the request carries a presentation spec whose style
 * supports the v1 inline UI. Otherwise the second value is null and only the menu row is shown.
 */
package presentation

import android.app.PendingIntent
import android.graphics.Bitmap
import android.graphics.drawable.Icon
import android.os.Build
import android.service.autofill.FillRequest
import android.service.autofill.InlinePresentation
import android.view.View
import android.widget.RemoteViews
import androidx.autofill.inline.UiVersions
import androidx.autofill.inline.v1.InlineSuggestionUi
import com.elrilio.android.R

/**
 * Builds a dataset's presentations: the row of the autofill menu and, when the keyboard asks for
 * inline suggestions and the legacy popup is off, the inline chip.
 */
class PresentationBuilder(private val packageName: String, private val legacyPopup: Boolean) {

    fun build(
        title: String?,
        subtitle: String,
        request: FillRequest,
        attribution: PendingIntent,
        inlineTitle: String,
        icon: Bitmap?,
        inlineIcon: Bitmap?
    ): Pair<RemoteViews, InlinePresentation?> {
        val presentation = RemoteViews(packageName, R.layout.autofill_dataset_item).apply {
            // A null title hides the title view instead of leaving it blank, and a null icon hides
            // the icon view in the same way.
            if (title != null) {
                setTextViewText(R.id.autofill_title, title)
            } else {
                setViewVisibility(R.id.autofill_title, View.GONE)
            }
            setTextViewText(R.id.autofill_subtitle, subtitle)
            if (icon != null) {
                setImageViewBitmap(R.id.autofill_icon, icon)
            } else {
                setViewVisibility(R.id.autofill_icon, View.GONE)
            }
        }
        val inlinePresentation = if (!legacyPopup && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            buildInline(request, attribution, inlineTitle, inlineIcon)
        } else {
            null
        }
        return Pair(presentation, inlinePresentation)
    }

    // The first spec the keyboard gives is used, when its style takes the v1 inline UI
    private fun buildInline(request: FillRequest, attribution: PendingIntent, title: String, icon: Bitmap?): InlinePresentation? {
        // Repeats the version check so that the request and inline APIs, which exist only from
        // Android 11, are guarded inside this method too.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return null
        // When there is no inline suggestions request, or it has no specs, the keyboard takes no
        // chips.
        val spec = request.inlineSuggestionsRequest?.inlinePresentationSpecs?.firstOrNull() ?: return null
        if (!UiVersions.getVersions(spec.style).contains(UiVersions.INLINE_UI_VERSION_1)) return null
        val content = InlineSuggestionUi.newContentBuilder(attribution).setTitle(title)
        if (icon != null) {
            content.setStartIcon(Icon.createWithBitmap(icon))
        }
        // The last argument marks the chip as not pinned.
        return InlinePresentation(content.build().slice, spec, false)
    }
}
