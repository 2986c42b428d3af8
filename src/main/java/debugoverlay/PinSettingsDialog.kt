/*
 * A dialog fragment whose owner sets the callbacks before showing it. onCreateView inflates the
 * layout, stores a CheckBoxBinding, runs checkedCallback, then wires the checkbox to a
 * CheckedChangeListener and the close button to dismissCallback.
 */
package debugoverlay

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import app.ui.binding.CheckBoxBinding
import com.elrilio.android.R

/** The PIN screen's settings: one checkbox that turns diagnostics on or off. */
class PinSettingsDialog : DialogFragment() {
    /**
     * Set in onCreateView before checkedCallback runs, so that callback can reach the checkbox
     * through it.
     */
    var binding: CheckBoxBinding? = null
    var checkedCallback: (() -> Unit)? = null
    var dismissCallback: (() -> Unit)? = null
    var diagnosticsCallback: ((Boolean) -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.pin_settings_dialog, container, false) as ConstraintLayout
        val binding = CheckBoxBinding(root, root.findViewById(R.id.close_button), root.findViewById(R.id.diagnostics_check_box))
        this.binding = binding
        checkedCallback?.invoke()
        // Attached after checkedCallback, so a checked state that callback sets does not reach the
        // listener.
        binding.checkBox.setOnCheckedChangeListener(CheckedChangeListener(this))
        binding.materialButton.setOnClickListener { dismissCallback?.invoke() }
        return root
    }
}
