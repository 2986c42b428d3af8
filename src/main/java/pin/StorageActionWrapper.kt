package pin

import core.Services
import overlay.OverlayHelper

class StorageActionWrapper(private val store: OverlayHelper, private val services: Services): () -> Unit {
    override fun invoke() {
        try {
            store.reset()
        } catch (e: Exception) {
            services.b().a(e)
        }
    }
}
