/*
 * Runs a region-setting script through the web interface's JS evaluator and confirms with a toast.
 * Any exception is shown as an error toast.
 */
package debugoverlay

import android.widget.Toast

suspend fun DebugOverlay.setRegionCoroutine() {
    try {
        pwmComponent.webInterface.jsEvaluator.createContinuation(
            "window.setRegion('deu')"
        )
        Toast.makeText(
            context,
            "Region set!",
            Toast.LENGTH_LONG
        ).show()
    } catch (e: Exception) {
        Toast.makeText(context, "Error: ${e.message}", Toast.LENGTH_LONG).show()
    }
}
