/*
 * Shows a row of dots: setMaxPinLength builds one dot per PIN digit, and setCurrentPinLength fills
 * the first dots to match the number of digits typed.
 */
package com.elrilio.android.sdk.ui.components

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.elrilio.android.R

/** One dot per PIN digit, filled for each digit typed. */
class PinIndicator(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val dots = ArrayList<View>()

    /**
     * Rebuilds the row from nothing and starts all dots empty. Each dot gets half its size as
     * margin on both sides, so neighbours sit one dot apart.
     */
    fun setMaxPinLength(length: Int) {
        removeAllViews()
        dots.clear()
        val size = resources.getDimensionPixelSize(R.dimen.pin_dot_size)
        repeat(length) {
            val dot = View(context)
            addView(dot, LayoutParams(size, size).apply { setMargins(size / 2, 0, size / 2, 0) })
            dots.add(dot)
        }
        setCurrentPinLength(0)
    }

    /**
     * A length of the dot count or more fills every dot, and zero or a negative length fills none.
     * For example, length 2 of 4 fills the first two.
     */
    fun setCurrentPinLength(length: Int) {
        dots.forEachIndexed { index, dot ->
            dot.background = ContextCompat.getDrawable(context, if (index < length) R.drawable.pin_full else R.drawable.pin_empty)
        }
    }
}
