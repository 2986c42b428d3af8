/*
 * Text view whose text is built from two attributes of the FormatTextView styleable: index 0 is a
 * format string and index 1 the value put into it. The single-argument constructor has no
 * attributes and leaves the text unformatted.
 */
package com.elrilio.android.widget;

import a.b.h.g.x;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import app.client.core.Styleable;

public class FormatTextView
        extends x {
    public FormatTextView(Context context) {
        super(context);
    }

    public FormatTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        applyFormat(context, attributeSet);
    }

    public FormatTextView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        applyFormat(context, attributeSet);
    }

    // Formats the first styled attribute with the second one as argument.
    public final void applyFormat(Context context, AttributeSet attributeSet) {
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, Styleable.FormatTextView);
        // With "Total: %s" at index 0 and "12" at index 1 the text is "Total: 12"; without index
        // 0, String.format gets null and throws NullPointerException, and without index 1 "%s"
        // prints "null".
        setText(String.format(obtainStyledAttributes.getString(0), obtainStyledAttributes.getString(1)));
    }
}
