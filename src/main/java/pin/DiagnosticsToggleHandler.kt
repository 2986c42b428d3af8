package pin

import com.elrilio.android.sdk.PasswordManagerComponentWithPin
import j2.a_2

class DiagnosticsToggleHandler(private val pinComponent: PasswordManagerComponentWithPin): (Boolean) -> Unit {
    override fun invoke(isChecked: Boolean) {
        val editor = a_2.a(pinComponent.context).edit()
        editor.putBoolean("isDiagnosticsEnabled", isChecked)
        editor.commit()

        pinComponent.viewBinding.component.notifyResume()
    }
}
