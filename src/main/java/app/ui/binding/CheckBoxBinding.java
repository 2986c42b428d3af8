/*
 * Holds a ConstraintLayout root with a MaterialButton and a MaterialCheckBox. There is no inflate
 * or bind method, so the caller must locate and pass all three views.
 */
package app.ui.binding;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;

public final class CheckBoxBinding {
    public final ConstraintLayout constraintLayout;
    public final MaterialButton materialButton;
    public final MaterialCheckBox checkBox;

    public CheckBoxBinding(
            ConstraintLayout constraintLayout,
            MaterialButton materialButton,
            MaterialCheckBox checkBox
    ) {
        this.constraintLayout = constraintLayout;
        this.materialButton = materialButton;
        this.checkBox = checkBox;
    }
}
