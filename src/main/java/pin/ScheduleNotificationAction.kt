package pin

import app.main.AppInfoProvider
import notifications.NotificationItem
import notifications.NotificationRepository

class ScheduleNotificationAction(private val entryStore: NotificationRepository, private val services: AppInfoProvider): (String, String, Long, String?) -> Unit {
    override fun invoke(title: String, content: String, guid: Long, recipient: String?) {
        try {
            val note = NotificationItem(title, content, guid, recipient)
            entryStore.schedule(note, services)
        } catch (e: Exception) {
            services.errorReporter.report(e)
        }
    }
}
