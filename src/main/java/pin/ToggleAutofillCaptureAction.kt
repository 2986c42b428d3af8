/*
 * Keeps its tap count in a caller-owned IntRef, so instances sharing one ref count together;
 * reaching ten toggles a debug preference and reports it by toast.
 */
package pin

import android.widget.Toast
import com.elrilio.android.sdk.PasswordManagerComponentWithPin
import androidx.preference.PreferenceManager
import kotlin.jvm.internal.Ref

// Every tenth call flips the debug flag that controls saving of autofill structures
class ToggleAutofillCaptureAction(private val tapCount: Ref.IntRef, private val component: PasswordManagerComponentWithPin): () -> Unit {
    override fun invoke() {
        tapCount.element += 1

        // Resetting to zero restarts the count: taps 1 to 9 do nothing, tap 10 toggles, and tap 20
        // toggles again.
        if (tapCount.element >= 10) {
            tapCount.element = 0

            val shouldCaptureAutofillData = !PreferenceManager.getDefaultSharedPreferences(component.context).getBoolean("DEBUG_shouldCaptureAutofillData", false)

            PreferenceManager.getDefaultSharedPreferences(component.context).edit().putBoolean("DEBUG_shouldCaptureAutofillData", shouldCaptureAutofillData).apply()

            Toast.makeText(component.context, "Saving autofill structure set to: $shouldCaptureAutofillData", Toast.LENGTH_LONG).show()
        }
    }
}
