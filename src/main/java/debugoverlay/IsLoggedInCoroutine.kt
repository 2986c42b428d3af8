/*
 * Shows in a snackbar whether the component reports itself unlocked.
 */
package debugoverlay

suspend fun DebugOverlay.isLoggedInCoroutine() {
    val isLoggedIn = pwmComponent.isUnlocked()
    showSnackbar("IsLoggedIn: $isLoggedIn")
}
