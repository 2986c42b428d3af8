package debugoverlay

suspend fun DebugOverlay.currentScreenCoroutine() {
    var currentScreen = pwmComponent.getCurrentScreen();
    showSnackbar("Current screen: $currentScreen");
}
