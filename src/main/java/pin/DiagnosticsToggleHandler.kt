/*
 * Saves the diagnostics checkbox state in the default shared preferences, then asks the password
 * manager view to run its resume handling again.
 */
package pin

import com.elrilio.android.sdk.PasswordManagerComponentWithPin
import androidx.preference.PreferenceManager

class DiagnosticsToggleHandler(private val pinComponent: PasswordManagerComponentWithPin): (Boolean) -> Unit {
    override fun invoke(isChecked: Boolean) {
        val editor = PreferenceManager.getDefaultSharedPreferences(pinComponent.context).edit()
        editor.putBoolean("isDiagnosticsEnabled", isChecked)
        // commit() is synchronous, so the value is written before notifyResume is called.
        editor.commit()

        pinComponent.viewBinding.passwordManager.notifyResume()
    }
}
