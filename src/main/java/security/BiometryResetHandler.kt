package security

import android.content.Context
import android.widget.Toast
import com.elrilio.android.R

/** Tells the user that biometric unlock was turned off because its key is gone. */
object BiometryResetHandler {
    fun handle(context: Context) {
        Toast.makeText(context, R.string.BIOMETRY_RESET, Toast.LENGTH_LONG).show()
    }
}
