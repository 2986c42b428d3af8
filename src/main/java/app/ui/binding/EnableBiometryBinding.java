package app.ui.binding;

import android.widget.Button;
import android.widget.LinearLayout;

/**
 * The two buttons are named only by position, so their roles come from whoever wires them.
 */
public final class EnableBiometryBinding {
    public final LinearLayout linearLayout;
    public final Button firstButton;
    public final Button secondButton;

    public EnableBiometryBinding(LinearLayout linearLayout, Button firstButton, Button secondButton) {
        this.linearLayout = linearLayout;
        this.firstButton = firstButton;
        this.secondButton = secondButton;
    }
}
