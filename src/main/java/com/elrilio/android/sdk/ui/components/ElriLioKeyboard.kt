/*
 * A three-column PIN keypad that keeps the typed digits in value and sends the new value to the
 * listener after each press. Both the DELETE key and the digit keys change value.
 */
package com.elrilio.android.sdk.ui.components

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.GridLayout

/** The PIN keypad: ten digits and a delete key; it reports each key press with the value typed. */
class ElriLioKeyboard(context: Context, attrs: AttributeSet? = null) : GridLayout(context, attrs) {
    private var onChange: ((String) -> Unit)? = null

    var value: String = ""

    /**
     * Setting text replaces value without calling the listener.
     */
    var text: CharSequence
        get() = value
        set(newText) {
            value = newText.toString()
        }

    init {
        columnCount = 3
        // Twelve cells fill four rows of three. The empty label is disabled and sits at bottom
        // left, which leaves 0 in the middle of the last row.
        for (key in listOf("1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", DELETE)) {
            val button = Button(context)
            button.text = key
            button.isEnabled = key.isNotEmpty()
            button.setOnClickListener {
                // There is no length cap here. Delete on an empty value leaves it empty, and the
                // listener still fires with "".
                value = if (key == DELETE) value.dropLast(1) else value + key
                onChange?.invoke(value)
            }
            // Weight 1 on both axes spreads the keys evenly over the grid.
            addView(button, LayoutParams(spec(UNDEFINED, 1f), spec(UNDEFINED, 1f)))
        }
    }

    fun setOnChangeListener(listener: (String) -> Unit) {
        onChange = listener
    }

    companion object {
        const val DELETE = "\u232b"
    }
}
