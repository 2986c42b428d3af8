package pin

import android.widget.Toast
import com.elrilio.android.sdk.PasswordManagerComponentWithPin
import androidx.preference.PreferenceManager
import kotlin.jvm.internal.Ref

// Every tenth call flips the debug flag that controls saving of autofill structures
class ToggleAutofillCaptureAction(private val pinState: Ref.IntRef, private val pinView: PasswordManagerComponentWithPin): () -> Unit {
    override fun invoke() {
        pinState.element += 1

        if (pinState.element >= 10) {
            pinState.element = 0

            val shouldCaptureAutofillData = !PreferenceManager.getDefaultSharedPreferences(pinView.context).getBoolean("DEBUG_shouldCaptureAutofillData", false)

            PreferenceManager.getDefaultSharedPreferences(pinView.context).edit().putBoolean("DEBUG_shouldCaptureAutofillData", shouldCaptureAutofillData).apply()

            Toast.makeText(pinView.context, "Saving autofill structure set to: $shouldCaptureAutofillData", Toast.LENGTH_LONG).show()
        }
    }
}
