/*
 * Gathers the autofill activity views: a ConstraintLayout root holding the autofill component, a
 * not-logged-in screen and a PIN screen. inflate builds the layout and finds each child by id,
 * leaving the caller to attach getRoot().
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.elrilio.android.R;
import com.elrilio.android.sdk.autofill.PasswordManagerAutoFillComponent;
import com.elrilio.android.sdk.ui.views.NotLoggedInScreen;
import com.elrilio.android.sdk.ui.views.PinScreen;

public final class AutofillActivityBinding {
    public final ConstraintLayout constraintLayout;
    public final PasswordManagerAutoFillComponent autoFillComponent;
    public final NotLoggedInScreen notLoggedIn;
    public final PinScreen pinScreen;

    public AutofillActivityBinding(
            ConstraintLayout constraintLayout,
            PasswordManagerAutoFillComponent autoFillComponent,
            NotLoggedInScreen notLoggedIn,
            PinScreen pinScreen
    ) {
        this.constraintLayout = constraintLayout;
        this.autoFillComponent = autoFillComponent;
        this.notLoggedIn = notLoggedIn;
        this.pinScreen = pinScreen;
    }

    public ConstraintLayout getRoot() {
        return constraintLayout;
    }

    public static AutofillActivityBinding inflate(LayoutInflater inflater) {
        // A null parent with attachToRoot false means the root is returned unattached, and its own
        // layout_ attributes are not turned into layout params.
        View root = inflater.inflate(R.layout.autofill_activity, null, false);
        // The root cast throws if the layout's top element is not a ConstraintLayout; a missing
        // child id gives null for that field.
        return new AutofillActivityBinding(
                (ConstraintLayout) root,
                root.findViewById(R.id.auto_fill_component),
                root.findViewById(R.id.not_logged_in),
                root.findViewById(R.id.pin_screen));
    }
}
