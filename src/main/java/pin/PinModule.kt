package pin

import android.content.Context
import app.main.AppInfoProvider
import app.prefs.EncryptedPrefsStore
import app.prefs.SecureCredentialStore
import model.Credentials

/**
 * The PIN lock. pinStore seals the credentials with the PIN in cryptor_prefs; isPinValid also
 * works in a new instance (a new process), and after it pinCredentials returns the credentials.
 */
class PinModule(private val context: Context, options: AppInfoProvider) {
    val pinStore = SecureCredentialStore(context, options.errorReporter)

    /** The stored username: null until a PIN has been created. */
    fun getStoredUsername(): String? {
        return EncryptedPrefsStore.create(context, "cryptor_prefs").getString("3cc42200-e49c-11eb-92eb-00155db9a44a", null)
    }

    fun isPinValid(pin: String): Boolean = pinStore.isPinValid(pin)

    /** Null until createPin or isPinValid has succeeded on this instance. */
    fun pinCredentials(): Credentials? = pinStore.loadCredentials()

    /** Forgets the PIN and what it seals: all of cryptor_prefs, as the web app's logout does. */
    fun clear() {
        context.getSharedPreferences("cryptor_prefs", Context.MODE_PRIVATE).edit().clear().commit()
    }
}
