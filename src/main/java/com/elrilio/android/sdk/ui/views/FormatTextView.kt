/*
 * Sets its text once at construction: the styled attribute at index 0 is the format and the one at
 * index 1 its single argument. A missing format throws NullPointerException.
 */
package com.elrilio.android.sdk.ui.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import styleable.Styleables

class FormatTextView
@JvmOverloads
constructor(context: Context, attrs: AttributeSet) : AppCompatTextView(context, attrs) {
    init {
        val attributes = context.obtainStyledAttributes(attrs, Styleables.FORMAT_TEXT_VIEW)

        val format = attributes.getString(0)
        val arg1 = attributes.getString(1)
        // A missing argument attribute is null, which a %s placeholder renders as "null".
        val text = String.format(format!!, arg1)
        setText(text)

        attributes.recycle()
    }
}
