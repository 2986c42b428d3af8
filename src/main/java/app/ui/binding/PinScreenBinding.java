/*
 * Collects every view of the PIN screen layout, from the logo, title and user email to the PIN
 * indicator, keyboard scaler and action buttons. inflate builds the layout without a parent, casts
 * its root and passes twelve id lookups positionally to the constructor. getRoot hands back that
 * root for the caller to attach.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.elrilio.android.R;
import com.google.android.material.button.MaterialButton;
import com.elrilio.android.sdk.ui.components.PinIndicator;
import com.elrilio.android.sdk.ui.components.PinVerification;

import header.KeyboardScaler;

/**
 * Views of the PIN screen. It holds two PinVerification views, one for each PIN rule, so
 * callers must pick the matching field.
 */
public final class PinScreenBinding {
    public final ConstraintLayout constraintLayout;
    public final MaterialButton biometryIconButton;
    public final PinIndicator choosePinWidget;
    public final Button logoutBtn;
    /**
     * KeyboardScaler is found with findViewById like the other fields, so it has to be a View
     * subclass for this to compile.
     */
    public final KeyboardScaler keyboardScaler;
    public final ImageView pinScreenLogo;
    public final MaterialButton pinScreenSettingsButton;
    public final PinVerification pinVerificationUnique;
    public final PinVerification pinVerificationContinuous;
    public final LinearLayout pinVerificationContainer;
    public final Button repeatPinBtn;
    public final AppCompatTextView screenTitlePin;
    /**
     * The binding never fills this text view, so its content comes from the layout or from
     * callers.
     */
    public final AppCompatTextView userEmail;

    public PinScreenBinding(
            ConstraintLayout constraintLayout,
            MaterialButton biometryIconButton,
            PinIndicator choosePinWidget,
            Button logoutBtn,
            KeyboardScaler keyboardScaler,
            ImageView pinScreenLogo,
            MaterialButton pinScreenSettingsButton,
            PinVerification pinVerificationUnique,
            PinVerification pinVerificationContinuous,
            LinearLayout pinVerificationContainer,
            Button repeatPinBtn,
            AppCompatTextView screenTitlePin,
            AppCompatTextView userEmail
    ) {
        this.constraintLayout = constraintLayout;
        this.biometryIconButton = biometryIconButton;
        this.choosePinWidget = choosePinWidget;
        this.logoutBtn = logoutBtn;
        this.keyboardScaler = keyboardScaler;
        this.pinScreenLogo = pinScreenLogo;
        this.pinScreenSettingsButton = pinScreenSettingsButton;
        this.pinVerificationUnique = pinVerificationUnique;
        this.pinVerificationContinuous = pinVerificationContinuous;
        this.pinVerificationContainer = pinVerificationContainer;
        this.repeatPinBtn = repeatPinBtn;
        this.screenTitlePin = screenTitlePin;
        this.userEmail = userEmail;
    }

    public ConstraintLayout getRoot() {
        return constraintLayout;
    }

    /**
     * Each call inflates a fresh view tree, so two calls give two independent bindings.
     */
    public static PinScreenBinding inflate(LayoutInflater inflater) {
        // With no parent and attachToRoot false, the root comes back detached and its own layout_
        // attributes are not applied.
        View root = inflater.inflate(R.layout.pin_screen, null, false);
        // Several parameters share a type: two MaterialButtons, two Buttons, two PinVerifications
        // and two AppCompatTextViews. Swapping ids within such a pair still compiles and silently
        // puts the wrong view in a field. Any id absent from the layout yields null.
        return new PinScreenBinding(
                (ConstraintLayout) root,
                root.findViewById(R.id.biometry_icon_button),
                root.findViewById(R.id.choose_pin_widget),
                root.findViewById(R.id.logout_btn),
                root.findViewById(R.id.keyboard_scaler),
                root.findViewById(R.id.pin_screen_logo),
                root.findViewById(R.id.pin_screen_settings_button),
                root.findViewById(R.id.pin_verification_unique),
                root.findViewById(R.id.pin_verification_continuous),
                root.findViewById(R.id.pin_verification_container),
                root.findViewById(R.id.repeat_pin_btn),
                root.findViewById(R.id.screen_title_pin),
                root.findViewById(R.id.user_email));
    }
}
