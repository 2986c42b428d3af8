/*
 * Closes the given PinSettingsDialog when invoked as a no-argument callback.
 */
package pin

import debugoverlay.PinSettingsDialog

class DismissAction(private val screen: PinSettingsDialog): () -> Unit {
    override fun invoke() {
        screen.dismiss()
    }
}
