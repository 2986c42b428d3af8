package debugoverlay

import android.widget.Toast
import org.json.JSONObject

suspend fun DebugOverlay.unlockVaultScriptCoroutine(vaultPassword: String) {
    try {
        // The password is passed as a quoted JS string literal so it cannot alter the script
        pwmComponent.webInterface.jsEvaluator.createContinuation(
            "window.unlockVault(${JSONObject.quote(vaultPassword)})"
        )
        Toast.makeText(context, "Vault unlocked", Toast.LENGTH_LONG).show()
    } catch (e: Exception) {
        Toast.makeText(context, "Error: ${e.message}", Toast.LENGTH_LONG).show()
    }
}
