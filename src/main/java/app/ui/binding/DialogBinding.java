/*
 * Holds a ConstraintLayout root, an action button and a message text that the caller has already
 * found; nothing is looked up or checked here.
 */
package app.ui.binding;

import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class DialogBinding {
    public final ConstraintLayout constraintLayout;
    public final Button actionButton;
    public final TextView messageText;

    public DialogBinding(
            ConstraintLayout constraintLayout,
            Button actionButton,
            TextView messageText
    ) {
        this.constraintLayout = constraintLayout;
        this.actionButton = actionButton;
        this.messageText = messageText;
    }
}
