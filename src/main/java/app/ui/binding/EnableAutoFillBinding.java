package app.ui.binding;

import android.widget.FrameLayout;

import com.elrilio.android.sdk.PasswordManagerComponent;
import com.elrilio.android.sdk.ui.views.EnableAutoFillView;
import com.elrilio.android.sdk.ui.views.PinScreen;

/**
 * The root here is a FrameLayout. It holds the enable-autofill view, the SDK component and a PIN
 * screen.
 */
public final class EnableAutoFillBinding {
    public final FrameLayout frameLayout;
    public final EnableAutoFillView enableAutoFillView;
    public final PasswordManagerComponent passwordManagerComponent;
    public final PinScreen pinScreen;

    /**
     * Stores the four views as passed, without checks.
     */
    public EnableAutoFillBinding(
            FrameLayout frameLayout,
            EnableAutoFillView enableAutoFillView,
            PasswordManagerComponent passwordManagerComponent,
            PinScreen pinScreen
    ) {
        this.frameLayout = frameLayout;
        this.enableAutoFillView = enableAutoFillView;
        this.passwordManagerComponent = passwordManagerComponent;
        this.pinScreen = pinScreen;
    }
}
