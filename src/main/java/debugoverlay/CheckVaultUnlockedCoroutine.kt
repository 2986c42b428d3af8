package debugoverlay

import android.widget.Toast

suspend fun DebugOverlay.checkVaultUnlockedCoroutine() {
    try {
        var vaultUnlocked = pwmComponent.isLoginTokenAvailable();
        Toast.makeText(getContext(), "Vault unlocked$vaultUnlocked", 1).show();
    } catch (e: Exception) {
        Toast.makeText(getContext(), "Error: ${e.message}", 1).show();
    }
}
