package pin

import core.Services
import overlay.Note
import overlay.OverlayHelper

class SaveNoteAction(private val entryStore: OverlayHelper, private val services: Services): (String, String, Long, String?) -> Unit {
    override fun invoke(title: String, content: String, guid: Long, recipient: String?) {
        try {
            val note = Note(title, content, guid, recipient)
            entryStore.saveNote(note, services.c())
        } catch (e: Exception) {
            services.b().a(e)
        }
    }
}
