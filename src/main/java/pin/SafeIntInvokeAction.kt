package pin

import core.Services
import overlay.OverlayHelper

class SafeIntInvokeAction(private val store: OverlayHelper, private val services: Services): (Int) -> Unit {
    override fun invoke(index: Int) {
        try {
            store.write(index)
        } catch (e: Exception) {
            services.b().a(e)
        }
    }
}
