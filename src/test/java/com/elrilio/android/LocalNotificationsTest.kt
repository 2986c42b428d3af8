/*
 * Has the web app schedule local notifications over the bridge, then checks through Robolectric's
 * shadow AlarmManager and NotificationManager that each one becomes an RTC_WAKEUP alarm aimed at
 * LocalNotificationTrigger. Each is posted only when its alarm fires, can be removed alone or all
 * together, and opens MainActivity with its redirectUrl. A tapped notification's route waits until
 * the web app reports a logged-in vault before the app navigates to it. Notification ids are the
 * schedule time in whole seconds, which idOf reproduces.
 */
package com.elrilio.android

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import com.elrilio.android.notification.LocalNotificationTrigger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Issue 8: the web app's local notifications, scheduled, posted at their time, removed and tapped. */
@RunWith(RobolectricTestRunner::class)
class LocalNotificationsTest {
    @Before
    fun keyStore() = stubs.registerAndroidKeyStore()

    /**
     * Getters, so every access goes through the current test's application and its shadows.
     */
    private val context get() = RuntimeEnvironment.getApplication()
    private val alarms get() = shadowOf(context.getSystemService(AlarmManager::class.java))
    private val notifications get() = shadowOf(context.getSystemService(NotificationManager::class.java))

    /**
     * Builds the scheduleNotification payload. at is in epoch milliseconds, and the redirectUrl
     * travels inside userInfo.
     */
    private fun WebAppSide.schedules(at: Long, redirectUrl: String) =
        sends(
            "scheduleNotification",
            """{"title":"Renew your plan","content":"It ends soon","at":$at,"userInfo":{"redirectUrl":"$redirectUrl"}}""",
        )

    /**
     * The id the app gives a notification is its time in seconds, cut to Int. For AT,
     * 1_900_000_000_000 / 1000 = 1_900_000_000, which still fits under Int.MAX_VALUE,
     * 2_147_483_647.
     */
    private fun idOf(at: Long) = (at / 1000).toInt()

    /**
     * Trigger times of the alarms still pending; an alarm that has fired is no longer listed.
     */
    private fun alarmTimes() = alarms.scheduledAlarms.map { it.triggerAtTime }

    @Test
    fun scheduledNotificationIsPostedAtItsTimeAndOpensItsPage() {
        val app = WebAppSide.start()
        app.schedules(AT, "/settings")

        val alarm = alarms.scheduledAlarms.single()
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type)
        assertEquals(AT, alarm.triggerAtTime)
        assertEquals(LocalNotificationTrigger::class.java.name, shadowOf(alarm.operation).savedIntent.component!!.className)
        // Scheduling alone posts nothing; the notification appears only when the alarm fires.
        assertEquals(0, notifications.size())

        alarms.fireAlarm(alarm)
        idle()

        val posted = notifications.getNotification(idOf(AT))
        assertEquals("Renew your plan", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("It ends soon", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // The channel the notification names must already exist on the manager.
        assertNotEquals(null, context.getSystemService(NotificationManager::class.java).getNotificationChannel(posted.channelId))
        val opens = shadowOf(posted.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, opens.component!!.className)
        assertEquals("/settings", opens.getStringExtra("redirectUrl"))
    }

    @Test
    fun removingOneCancelsItsAlarmOrTakesItsNotificationAway() {
        val app = WebAppSide.start()
        app.schedules(AT, "/settings")
        app.schedules(LATER, "/accounts")
        // Fires only the earlier alarm, which leaves one posted notification and one pending
        // alarm.
        alarms.fireAlarm(alarms.scheduledAlarms.single { it.triggerAtTime == AT })
        idle()

        // Removing the pending notification cancels its alarm and leaves the posted one alone;
        // removing the posted one then takes it away.
        app.sends("removeNotification", """{"id":${idOf(LATER)}}""")
        assertEquals(emptyList<Long>(), alarmTimes())
        assertEquals(1, notifications.size())

        app.sends("removeNotification", """{"id":${idOf(AT)}}""")
        assertEquals(0, notifications.size())
    }

    @Test
    fun removingAllCancelsEveryAlarmAndNotification() {
        val app = WebAppSide.start()
        app.schedules(AT, "/settings")
        app.schedules(LATER, "/accounts")
        alarms.fireAlarm(alarms.scheduledAlarms.single { it.triggerAtTime == AT })
        idle()

        app.sends("removeAllNotifications")

        assertEquals(emptyList<Long>(), alarmTimes())
        assertEquals(0, notifications.size())
    }

    @Test
    fun tappedNotificationOpensItsPageOnceTheVaultIsUnlocked() {
        val app = WebAppSide.start()
        app.pageLoads()

        app.controller.pause()
        // Pause, new intent and resume act out a notification tap that arrives while the app is
        // running.
        app.controller.newIntent(Intent(context, MainActivity::class.java).putExtra("redirectUrl", "/settings"))
        app.controller.resume()
        idle()
        // Resuming asks the web app whether the vault is unlocked: it is not, nothing opens.
        assertTrue(app.lastScript!!.contains("LoginService.isLoggedIn()"))
        // Answers false to every pending question until none is left.
        while (app.answersPromise("false")) Unit
        assertFalse(app.lastScript!!.contains("redirect-mobile"))

        // The user signs in: the web app shares the credentials and is asked again.
        app.sends("shareLoginCredentials", """{"username":"alice@mail.example","password":"secret"}""")
        while (app.answersPromise("true")) Unit

        assertEquals(app.navigationTo("/settings"), app.lastScript)
        // The stored route is cleared once it has been opened.
        assertNull(app.component.urlFromIntent)
    }

    companion object {
        /**
         * AT is in epoch milliseconds. LATER is one hour later (3_600_000 ms), which gives ids
         * 1_900_000_000 and 1_900_003_600.
         */
        const val AT = 1_900_000_000_000L
        const val LATER = AT + 3_600_000L
    }
}
