/*
 * Passes index to remove as the notification id, that is, the seconds of the item's time. Failures
 * are reported, not thrown.
 */
package pin

import app.main.AppInfoProvider
import notifications.NotificationRepository

class RemoveNotificationAction(private val store: NotificationRepository, private val services: AppInfoProvider): (Int) -> Unit {
    override fun invoke(index: Int) {
        try {
            store.remove(index)
        } catch (e: Exception) {
            services.errorReporter.report(e)
        }
    }
}
