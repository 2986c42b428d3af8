package pin

import debugoverlay.DebugScreen

class DismissAction(private val screen: DebugScreen): () -> Unit {
    override fun invoke() {
        screen.dismiss(false, false)
    }
}
