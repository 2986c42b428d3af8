/*
 * Builds a NotificationItem from the web app's arguments and schedules it. Any exception is sent
 * to the error reporter rather than thrown.
 */
package pin

import app.main.AppInfoProvider
import notifications.NotificationItem
import notifications.NotificationRepository

class ScheduleNotificationAction(private val store: NotificationRepository, private val services: AppInfoProvider): (String, String, Long, String?) -> Unit {
    override fun invoke(title: String, content: String, at: Long, redirectUrl: String?) {
        try {
            // at is in milliseconds, and the id becomes at / 1000, so two items within the same
            // second share an id and a single alarm.
            val notification = NotificationItem(title, content, at, redirectUrl)
            store.schedule(notification, services)
        } catch (e: Exception) {
            services.errorReporter.report(e)
        }
    }
}
