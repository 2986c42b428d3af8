package debugoverlay

suspend fun DebugOverlay.isLoggedInCoroutine() {
    var isLoggedIn = pwmComponent.isUnlocked();
    showSnackbar("IsLoggedIn: $isLoggedIn");
}
