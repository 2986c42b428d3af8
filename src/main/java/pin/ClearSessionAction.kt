/*
 * Ends a session by wiping the cryptor_prefs preferences and the autofill cache, then notifying
 * the logout listener.
 */
package pin

import android.content.Context
import com.elrilio.android.sdk.PasswordManagerComponent

class ClearSessionAction(private val component: PasswordManagerComponent): () -> Unit {
    override fun invoke() {
        val context = component.context


        // commit() writes synchronously, so the preferences are cleared before the logout listener
        // runs.
        context.getSharedPreferences("cryptor_prefs", Context.MODE_PRIVATE).edit().clear().commit()
        component.autofillCache.clear()
        component.logoutListener?.invoke()
    }
}
