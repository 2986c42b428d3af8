/*
 * Holds a FrameLayout root with the enable-autofill view, the password manager component and the
 * PIN screen. It has no factory method, so callers build it from views they have already located;
 * getRoot returns the frame.
 */
package app.ui.binding;

import android.widget.FrameLayout;

import com.elrilio.android.sdk.PasswordManagerComponent;
import com.elrilio.android.sdk.ui.views.EnableAutoFillView;
import com.elrilio.android.sdk.ui.views.PinScreen;

public final class EnableAutoFillBinding {
    public final FrameLayout frameLayout;
    public final EnableAutoFillView enableAutofillView;
    public final PasswordManagerComponent passwordManager;
    public final PinScreen pinScreen;

    public EnableAutoFillBinding(
            FrameLayout frameLayout,
            EnableAutoFillView enableAutofillView,
            PasswordManagerComponent passwordManager,
            PinScreen pinScreen
    ) {
        this.frameLayout = frameLayout;
        this.enableAutofillView = enableAutofillView;
        this.passwordManager = passwordManager;
        this.pinScreen = pinScreen;
    }

    public FrameLayout getRoot() {
        return frameLayout;
    }
}
