/*
 * Reads the component's current screen and shows it in a snackbar.
 */
package debugoverlay

suspend fun DebugOverlay.currentScreenCoroutine() {
    val currentScreen = pwmComponent.getCurrentScreen()
    showSnackbar("Current screen: $currentScreen")
}
