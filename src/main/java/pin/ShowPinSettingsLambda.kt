/*
 * Opens the PIN settings dialog and sets its callbacks after showing it. The checked state comes
 * from the isDiagnosticsEnabled default preference, which is false when unset. Dismissal goes to
 * DismissAction, and diagnostics changes go to DiagnosticsToggleHandler on the component.
 */
package pin

import androidx.preference.PreferenceManager
import com.elrilio.android.sdk.PasswordManagerComponentWithPin
import debugoverlay.PinSettingsDialog

internal class ShowPinSettingsLambda(
    private val outer: PasswordManagerComponentWithPin,
) : Function0<Unit> {

    override fun invoke() {
        val dialog = PinSettingsDialog()
        val isDiagnosticsEnabled = PreferenceManager.getDefaultSharedPreferences(outer.context)
            .getBoolean("isDiagnosticsEnabled", false)
        dialog.show(outer.mainActivity.supportFragmentManager, "PinScreenSettings")
        dialog.checkedCallback = SetCheckedAction(dialog, isDiagnosticsEnabled)
        dialog.dismissCallback = DismissAction(dialog)
        dialog.diagnosticsCallback = DiagnosticsToggleHandler(outer)
    }
}
