package debugoverlay

import android.widget.Toast

suspend fun DebugOverlay.setRegionCoroutine() {
    try {
        pwmComponent.webInterface.jsEvaluator.createContinuation(
            "window.setRegion('deu')"
        );
        Toast.makeText(
            getContext(),
            "Region set!",
            1
        ).show();
    } catch (e: Exception) {
        Toast.makeText(getContext(), "Error: ${e.message}", 1).show();
    }
}
