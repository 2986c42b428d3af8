/*
 * Clears every scheduled and shown local notification. Any exception goes to the error reporter
 * and does not reach the caller.
 */
package pin

import app.main.AppInfoProvider
import notifications.NotificationRepository

class RemoveAllNotificationsAction(private val store: NotificationRepository, private val services: AppInfoProvider): () -> Unit {
    override fun invoke() {
        try {
            store.removeAll()
        } catch (e: Exception) {
            services.errorReporter.report(e)
        }
    }
}
