/*
 * Holds the views of activity_main as final fields for code that works with the main screen's
 * layout. The constructor stores the views it is given and looks nothing up, and getRoot returns
 * the root view.
 */
package app.ui.binding;

import android.widget.FrameLayout;

import com.elrilio.android.sdk.PasswordManagerComponentWithPin;

/**
 * Views of activity_main: the root FrameLayout (parentView) holding the component.
 */
public final class ActivityMainBinding {
    public final FrameLayout root;
    public final FrameLayout parentView;
    public final PasswordManagerComponentWithPin passwordManagerComponent;

    /**
     * The caller must pass views that come from one inflated activity_main. No id lookup or null
     * check is done here, so a wrong or null view stays in the field as given.
     */
    public ActivityMainBinding(
            FrameLayout root,
            FrameLayout parentView,
            PasswordManagerComponentWithPin passwordManagerComponent
    ) {
        this.root = root;
        this.parentView = parentView;
        this.passwordManagerComponent = passwordManagerComponent;
    }

    /**
     * Returns the same object as the public root field.
     */
    public FrameLayout getRoot() {
        return root;
    }
}
