/*
 * Turns NotificationItems into Notifications and either posts them at once or arms an RTC_WAKEUP
 * alarm whose broadcast carries the built notification to LocalNotificationTrigger. Scheduled ids
 * are kept as a string set in the default preferences, so remove and removeAll can cancel alarms
 * even after a restart. Each item's id serves as its notification id and as the request code of
 * both of its PendingIntents.
 */
package notifications

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.preference.PreferenceManager
import app.main.AppInfoProvider
import com.elrilio.android.R
import com.elrilio.android.notification.LocalNotificationTrigger

/** Schedules the web app's local notifications with AlarmManager; LocalNotificationTrigger posts them. */
class NotificationRepository(private val context: Context) {
    private val alarmManager get() = context.getSystemService(AlarmManager::class.java)!!
    private val preferences get() = PreferenceManager.getDefaultSharedPreferences(context)

    fun schedule(item: NotificationItem, options: AppInfoProvider) {
        // Scheduling an id that is already scheduled replaces the earlier alarm, because the
        // PendingIntent matches and FLAG_UPDATE_CURRENT swaps in the new extras.
        alarmManager.set(AlarmManager.RTC_WAKEUP, item.at, trigger(item.id, build(item, options)))
        // Builds a new set, because the set that getStringSet returns must not be changed in
        // place.
        preferences.edit().putStringSet(SCHEDULED_IDS, scheduledIds() + item.id.toString()).apply()
    }

    fun show(item: NotificationItem, options: AppInfoProvider) {
        NotificationManagerCompat.from(context).notify(item.id, build(item, options))
    }

    fun remove(id: Int) {
        // Cancelling matches the PendingIntent by component and request code and ignores extras,
        // so passing a null notification still finds the alarm.
        alarmManager.cancel(trigger(id, null))
        NotificationManagerCompat.from(context).cancel(id)
        preferences.edit().putStringSet(SCHEDULED_IDS, scheduledIds() - id.toString()).apply()
    }

    fun removeAll() {
        // Only ids recorded by schedule are cancelled as alarms; cancelAll then clears every shown
        // notification, including those posted by show.
        scheduledIds().forEach { remove(it.toInt()) }
        NotificationManagerCompat.from(context).cancelAll()
    }

    private fun scheduledIds(): Set<String> = preferences.getStringSet(SCHEDULED_IDS, emptySet())!!

    private fun build(item: NotificationItem, options: AppInfoProvider): Notification {
        // The channel must exist before notifying on Android 8 and later; creating an existing
        // channel again only updates it.
        context.getSystemService(NotificationManager::class.java)!!.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT),
        )
        val intent = Intent(context, options.mainActivityClass).putExtra("redirectUrl", item.redirectUrl)
        // Using the id as the request code keeps each notification's redirectUrl extra separate
        // from the others.
        val contentIntent =
            PendingIntent.getActivity(context, item.id, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        return NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(item.title)
            .setContentText(item.content)
            .setContentIntent(contentIntent)
            .setAutoCancel(true)
            .build()
    }

    private fun trigger(id: Int, notification: Notification?): PendingIntent {
        val intent = Intent(context, LocalNotificationTrigger::class.java)
            .putExtra("notification.id", id)
            .putExtra("notification.key", notification)
        return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
    }

    companion object {
        private const val CHANNEL_ID = "local_notifications"
        private const val SCHEDULED_IDS = "scheduled_notification_ids"
    }
}
