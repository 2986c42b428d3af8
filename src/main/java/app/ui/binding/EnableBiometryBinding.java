/*
 * Wraps a layout that is already inflated rather than inflating one.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.elrilio.android.R;

/**
 * The enable and cancel buttons of the enable-biometry prompt.
 */
public final class EnableBiometryBinding {
    public final LinearLayout linearLayout;
    public final Button enableButton;
    public final Button cancelButton;

    public EnableBiometryBinding(LinearLayout linearLayout, Button enableButton, Button cancelButton) {
        this.linearLayout = linearLayout;
        this.enableButton = enableButton;
        this.cancelButton = cancelButton;
    }

    public LinearLayout getRoot() {
        return linearLayout;
    }

    public static EnableBiometryBinding bind(View root) {
        // root must be a LinearLayout or the cast throws. The two buttons are found by id beneath
        // it, and a missing id leaves that field null.
        return new EnableBiometryBinding(
                (LinearLayout) root, root.findViewById(R.id.enable_button), root.findViewById(R.id.cancel_button));
    }
}
