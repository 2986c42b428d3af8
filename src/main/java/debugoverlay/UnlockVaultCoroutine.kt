/*
 * Logs in with the given pairing id; any exception's message appears in a toast.
 */
package debugoverlay

import android.widget.Toast

suspend fun DebugOverlay.unlockVaultCoroutine(pairingId: String) {
    try {
        pwmComponent.loginWithPairingId(pairingId)
    } catch (e: Exception) {
        Toast.makeText(context, "Error: ${e.message}", Toast.LENGTH_LONG).show()
    }
}
