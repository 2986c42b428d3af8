/*
 * PIN entry widget: a row of boxes drawn over an EditText with zero text size and a transparent
 * background that receives the typing. Each text change refills the boxes up to the current
 * length, and when added text brings the length to exactly pinLength the whole string goes to the
 * callback. Every constructor runs init, which builds the EditText and the box container; boxes
 * exist only after setPinLength, which rebuilds them and clears the text.
 */
package com.elrilio.android.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrilio.android.R;

import java.util.LinkedList;

public class ChoosePinWidget
        extends FrameLayout {

    public EditText input;
    public PinCallback callback;
    public LinearLayout pinContainer;
    /**
     * One box per PIN position in display order; fillPins walks it front to back.
     */
    public LinkedList<TextView> pinViews = new LinkedList<>();
    /**
     * Initialized before the constructor body runs init, and one instance of each drawable is
     * shared by all boxes.
     */
    public final Drawable emptyDrawable = getResources().getDrawable(R.drawable.pin_empty);
    public final Drawable fullDrawable = getResources().getDrawable(R.drawable.pin_full);
    /**
     * While it is 0 the completion check can't fire, because non-empty text never has length 0.
     */
    public int pinLength = 0;

    public interface PinCallback {
        void onPinEntered(String str);
    }

    /**
     * Static entry point used by the TextWatcher; it just forwards to fillPins.
     */
    public static void updatePins(ChoosePinWidget choosePinWidget, int filled) {
        choosePinWidget.fillPins(filled);
    }

    /**
     * Boxes before position filled get fullDrawable and the rest emptyDrawable; with 4 boxes and
     * filled 2 that is full, full, empty, empty, and any filled of 4 or more fills all four.
     */
    public final void fillPins(int filled) {
        int index = 0;
        for (TextView pinView : this.pinViews) {
            Drawable background;
            if (index < filled) {
                background = this.fullDrawable;
            } else {
                background = this.emptyDrawable;
            }
            pinView.setBackground(background);
            index++;
        }
    }

    /**
     * Clearing the text first means the rebuilt row starts matching empty input; every new box
     * begins with emptyDrawable.
     */
    public void setPinLength(int i) {
        this.pinLength = i;
        this.input.setText("");
        LayoutInflater from = LayoutInflater.from(getContext());
        this.pinContainer.removeAllViews();
        this.pinViews.clear();
        int i2 = 0;
        while (i2 < this.pinLength) {
            // Inflated against pinContainer for its layout params but not attached, then added
            // explicitly.
            TextView textView = (TextView) from.inflate(R.layout.item_choose_pin_widget_text_view, this.pinContainer, false);
            textView.setBackground(this.emptyDrawable);
            this.pinContainer.addView(textView);
            this.pinViews.add(textView);
            i2++;
        }
    }

    public ChoosePinWidget(Context context) {
        super(context);
        init();
    }

    public ChoosePinWidget(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public ChoosePinWidget(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        init();
    }

    @TargetApi(21)
    public ChoosePinWidget(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Resets the input and empties every box while keeping pinLength and the existing boxes.
     */
    public void clear() {
        this.input.setText("");
        fillPins(0);
    }

    /**
     * input is added first so it fills the widget; pinContainer is added after it and so draws on
     * top, wrapping its width and centered horizontally.
     */
    public final void init() {
        this.input = new EditText(getContext());
        this.input.setLayoutParams(new LayoutParams(-1, -1));
        this.input.setVisibility(0);
        this.input.setTextSize(0.0f);
        this.input.setBackgroundColor(0);
        this.input.setRawInputType(8194);
        addView(this.input);
        this.pinContainer = new LinearLayout(getContext());
        this.pinContainer.setLayoutParams(new LayoutParams(-2, -1, 1));
        this.pinContainer.setOrientation(0);
        addView(this.pinContainer);
        this.input.addTextChangedListener(new TextWatcher() {
            @Override
            public final void afterTextChanged(Editable editable) {
            }

            @Override
            public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // i2 is the count replaced and i3 the count inserted, so i2 < i3 means text was
                // added; with pinLength 4, typing the fourth character (i2 0, i3 1) sends all
                // four, while deleting back down to 4 sends nothing.
                int length = charSequence.length();
                ChoosePinWidget.updatePins(ChoosePinWidget.this, length);
                if (length == ChoosePinWidget.this.pinLength && i2 < i3) {
                    // Until setCallback runs the callback is null and a completed PIN is dropped.
                    if (ChoosePinWidget.this.callback != null) {
                        ChoosePinWidget.this.callback.onPinEntered(charSequence.toString());
                    }
                } else {
                    int pinLength = ChoosePinWidget.this.pinLength;
                }
            }
        });
    }

    public void setCallback(PinCallback pinCallback) {
        this.callback = pinCallback;
    }

    public View getInputView() {
        return this.input;
    }
}
