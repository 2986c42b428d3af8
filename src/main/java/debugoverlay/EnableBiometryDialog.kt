/*
 * Shows a dialog fragment that asks whether to enable fingerprint authentication. It reports the
 * user's choice through two optional callbacks, which the caller sets before showing the dialog.
 */
package debugoverlay

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.elrilio.android.R
import app.ui.binding.EnableBiometryBinding

class EnableBiometryDialog : DialogFragment() {
    private lateinit var viewBinding: EnableBiometryBinding
    /**
     * A null callback is skipped, but the button still dismisses the dialog.
     */
    var enableCallback: (() -> Unit)? = null
    var cancelCallback: (() -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewBinding =
            (EnableBiometryBinding.bind(inflater.inflate(R.layout.view_enable_biometry_prompt, container, false)))
        dialog?.setTitle("Fingerprint authentication")
        // Touches outside the dialog do not close it; a back press still cancels it and reaches
        // onCancel.
        dialog?.setCanceledOnTouchOutside(false)

        viewBinding.enableButton.setOnClickListener{
            enableCallback?.invoke()
            dismiss()
        }

        viewBinding.cancelButton.setOnClickListener{
            cancelCallback?.invoke()
            dismiss()
        }

        return viewBinding.root
    }

    /**
     * Runs when the dialog is cancelled, such as by a back press, but not on dismiss() from the
     * buttons, so cancelCallback fires once per close.
     */
    override fun onCancel(dialog: DialogInterface) {
        cancelCallback?.invoke()
    }
}
