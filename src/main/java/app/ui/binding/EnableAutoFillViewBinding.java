/*
 * Holds the views of enable_auto_fill_view as final fields: the two MaterialButtons, the title and
 * the learn-more button. The constructor only stores what it is given, so the caller finds or
 * inflates the views.
 */
package app.ui.binding;

import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

/**
 * Views of enable_auto_fill_view.
 */
public final class EnableAutoFillViewBinding {
    public final FrameLayout root;
    public final MaterialButton enableAutoFillButton;
    public final MaterialButton enableAutoFillSkipButton;
    public final TextView enableAutoFillTitle;
    public final Button learnMore;

    /**
     * No lookup or check is done here. Every view comes from the caller, and any null passed in
     * stays in its field.
     */
    public EnableAutoFillViewBinding(
            FrameLayout root,
            MaterialButton enableAutoFillButton,
            MaterialButton enableAutoFillSkipButton,
            TextView enableAutoFillTitle,
            Button learnMore
    ) {
        this.root = root;
        this.enableAutoFillButton = enableAutoFillButton;
        this.enableAutoFillSkipButton = enableAutoFillSkipButton;
        this.enableAutoFillTitle = enableAutoFillTitle;
        this.learnMore = learnMore;
    }
}
