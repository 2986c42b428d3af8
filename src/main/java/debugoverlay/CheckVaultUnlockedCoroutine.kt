/*
 * Asks the component whether a login token is available and shows the answer, or any exception's
 * message, in a long toast.
 */
package debugoverlay

import android.widget.Toast

suspend fun DebugOverlay.checkVaultUnlockedCoroutine() {
    try {
        val vaultUnlocked = pwmComponent.isLoginTokenAvailable()
        Toast.makeText(context, "Vault unlocked$vaultUnlocked", Toast.LENGTH_LONG).show()
    } catch (e: Exception) {
        Toast.makeText(context, "Error: ${e.message}", Toast.LENGTH_LONG).show()
    }
}
