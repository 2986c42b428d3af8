/*
 * Shows one PIN rule as a sign followed by its title. The colour of the text follows the state:
 * neutral, passed or failed.
 */
package com.elrilio.android.sdk.ui.components

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.elrilio.android.R

/** One PIN rule row: neutral until the PIN is long enough, then passed or failed. */
class PinVerification(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    private var title: String = ""

    /**
     * A new title always shows in the neutral state.
     */
    fun setTitle(title: String) {
        this.title = title
        reset()
    }

    fun reset() = markNeutral()

    fun markNeutral() = mark("\u2022", R.color.sp_pin_title_default_color)

    fun markPassed() = mark("\u2713", R.color.sp_pin_rule_passed_color)

    fun markFailed() = mark("\u2717", R.color.sp_persian_red_color)

    /**
     * Replaces the whole text, so the title set last is shown after the sign.
     */
    private fun mark(sign: String, colorId: Int) {
        text = "$sign $title"
        setTextColor(ContextCompat.getColor(context, colorId))
    }
}
