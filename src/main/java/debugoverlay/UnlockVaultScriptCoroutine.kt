package debugoverlay

import android.widget.Toast
import org.json.JSONObject

suspend fun DebugOverlay.unlockVaultScriptCoroutine(vaultPassword: String) {
    try {
        // The password is passed as a quoted JS string literal so it cannot alter the script
        pwmComponent.webInterface.jsEvaluator.createContinuation(
            "window.unlockVault(${JSONObject.quote(vaultPassword)})"
        );
        Toast.makeText(getContext(), "Vault unlocked", 1).show();
    } catch (e: Exception) {
        Toast.makeText(getContext(), "Error: ${e.message}", 1).show();
    }
}
