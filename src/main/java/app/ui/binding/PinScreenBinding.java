package app.ui.binding;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.elrilio.android.sdk.ui.components.PinIndicator;
import com.elrilio.android.sdk.ui.components.PinVerification;

import header.HeaderView;

/**
 * Views of the PIN screen. It holds two PinVerification views, one named for a repeated entry, so
 * callers must pick the matching field.
 */
public final class PinScreenBinding {
    public final ConstraintLayout constraintLayout;
    public final MaterialButton confirmButton;
    public final PinIndicator pinIndicator;
    public final Button skipButton;
    public final HeaderView headerView;
    public final ImageView imageView;
    public final MaterialButton secondaryButton;
    public final PinVerification pinVerification;
    public final PinVerification repeatPinVerification;
    public final LinearLayout linearLayout;
    public final Button cancelButton;
    public final AppCompatTextView titleText;
    public final AppCompatTextView subtitleText;

    /**
     * Several parameters share a type: two MaterialButtons, two Buttons, two PinVerifications and
     * two AppCompatTextViews. The compiler cannot catch swapped arguments of the same type, so the
     * argument order must match the fields exactly.
     */
    public PinScreenBinding(
            ConstraintLayout constraintLayout,
            MaterialButton confirmButton,
            PinIndicator pinIndicator,
            Button skipButton,
            HeaderView headerView,
            ImageView imageView,
            MaterialButton secondaryButton,
            PinVerification pinVerification,
            PinVerification repeatPinVerification,
            LinearLayout linearLayout,
            Button cancelButton,
            AppCompatTextView titleText,
            AppCompatTextView subtitleText
    ) {
        this.constraintLayout = constraintLayout;
        this.confirmButton = confirmButton;
        this.pinIndicator = pinIndicator;
        this.skipButton = skipButton;
        this.headerView = headerView;
        this.imageView = imageView;
        this.secondaryButton = secondaryButton;
        this.pinVerification = pinVerification;
        this.repeatPinVerification = repeatPinVerification;
        this.linearLayout = linearLayout;
        this.cancelButton = cancelButton;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
    }
}
