package pin

import android.content.Context
import com.elrilio.android.sdk.PasswordManagerComponent

class ClearSessionAction(private val component: PasswordManagerComponent): () -> Unit {
    override fun invoke() {
        val context = component.context

        component.options.reset()

        context.getSharedPreferences("cryptor_prefs", Context.MODE_PRIVATE).edit().clear().commit()
        component.autoFillStorage.clear()
        component.logoutListener?.invoke()
    }
}
