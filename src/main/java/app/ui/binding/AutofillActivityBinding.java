package app.ui.binding;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.elrilio.android.sdk.autofill.PasswordManagerAutoFillComponent;
import com.elrilio.android.sdk.ui.views.NotLoggedInScreen;
import com.elrilio.android.sdk.ui.views.PinScreen;

/**
 * Groups the autofill screen's root layout with three SDK views. All fields are final, so one
 * binding stays tied to a single view tree.
 */
public final class AutofillActivityBinding {
    public final ConstraintLayout constraintLayout;
    public final PasswordManagerAutoFillComponent autoFillComponent;
    public final NotLoggedInScreen notLoggedInScreen;
    public final PinScreen pinScreen;

    /**
     * Stores each argument as given; no null checks are made here.
     */
    public AutofillActivityBinding(
            ConstraintLayout constraintLayout,
            PasswordManagerAutoFillComponent autoFillComponent,
            NotLoggedInScreen notLoggedInScreen,
            PinScreen pinScreen
    ) {
        this.constraintLayout = constraintLayout;
        this.autoFillComponent = autoFillComponent;
        this.notLoggedInScreen = notLoggedInScreen;
        this.pinScreen = pinScreen;
    }
}
