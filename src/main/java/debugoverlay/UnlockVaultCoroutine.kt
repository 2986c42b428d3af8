package debugoverlay

import android.widget.Toast

suspend fun DebugOverlay.unlockVaultCoroutine(vaultPassword: String) {
    try {
        pwmComponent.loginWithPairingId(vaultPassword);
    } catch (e: Exception) {
        Toast.makeText(getContext(), "Error: ${e.message}", 1).show();
    }
}
