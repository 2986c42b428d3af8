/*
 * Drives MainActivity's startup checks through WebAppSide, swapping the Play update and review
 * managers for the library's fakes through the managerFactory hooks. Each test reads the results
 * from default shared preferences, the fakes' state, the snackbar texts and the last evaluated
 * script. Preferences are written with commit() before WebAppSide.start(), so they are already on
 * disk when the checks read them. The factories are shared state, and realStores() puts back the
 * factories captured at construction, so a test that sets none, such as the Play Store one, meets
 * the real managers.
 */
package com.elrilio.android

import android.app.Activity
import android.content.Context
import android.content.pm.PackageInfo
import android.content.res.ColorStateList
import android.view.View
import android.widget.Button
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import app.main.AppUpdateController
import app.main.ReviewPrompt
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.testing.FakeReviewManager
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers

/**
 * Issue 10, what MainActivity checks as it starts: the in-app update (the app-update library's
 * FakeAppUpdateManager plays the Play Store), the review prompt (FakeReviewManager), the root check
 * the web app asks for and the WebView version.
 */
@RunWith(RobolectricTestRunner::class)
class StartupChecksTest {
    @Before
    fun keyStore() = stubs.registerAndroidKeyStore()

    private val context: Context get() = RuntimeEnvironment.getApplication()
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(context)
    /**
     * Built lazily once per test instance, so every start within one test shares the same fake; 2
     * is the version code the fake reports as available.
     */
    private val store by lazy { FakeAppUpdateManager(context).apply { setUpdateAvailable(2) } }

    /**
     * Read when the test instance is built, before any test body swaps the factories, so these
     * hold the real ones for realStores() to restore.
     */
    private val updateFactory = AppUpdateController.managerFactory
    private val reviewFactory = ReviewPrompt.managerFactory

    @After
    fun realStores() {
        AppUpdateController.managerFactory = updateFactory
        ReviewPrompt.managerFactory = reviewFactory
    }

    /**
     * Epoch milliseconds a whole number of days back: daysAgo(6) is now minus 518,400,000 ms, and
     * daysAgo(1) used as a lower bound means the time was written during this test.
     */
    private fun daysAgo(days: Long) = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days)

    private fun startWithStore(): WebAppSide {
        AppUpdateController.managerFactory = { store }
        return WebAppSide.start()
    }

    @Test
    fun flexibleUpdateIsOfferedAndTheTimeKept() {
        startWithStore()

        assertTrue(store.isConfirmationDialogVisible)
        assertTrue(prefs.getLong("update_last_shown", 0) > daysAgo(1))
    }

    @Test
    fun updateShownLessThan7DaysAgoIsNotOfferedAgain() {
        // Six days is inside the seven-day gap, so the fake shows no dialog and the stored time
        // stays exactly as written.
        val shown = daysAgo(6)
        prefs.edit().putLong("update_last_shown", shown).commit()

        startWithStore()

        assertFalse(store.isConfirmationDialogVisible)
        assertEquals(shown, prefs.getLong("update_last_shown", 0))
    }

    @Test
    fun finishedDownloadAsksToRestart() {
        val app = startWithStore()
        // The fake is walked through accept, start and complete in that order, as the Play Store
        // would report a flexible download.
        store.userAcceptsUpdate()
        store.downloadStarts()

        store.downloadCompletes()
        // Runs the main-looper work the completion queued, so the snackbar is in the window before
        // it is read.
        idle()

        assertEquals(listOf(context.getString(R.string.UPDATE_DOWNLOADED)), app.snackbarTexts())
        val restart = app.activity.window.decorView.findViewById<Button>(R.id.snackbar_action)
        assertEquals(context.getString(R.string.RESTART), restart.text.toString())
        // The restart action is expected to ask the store to install, which the fake shows as its
        // install splash screen.
        restart.performClick()
        assertTrue(store.isInstallSplashScreenVisible)
    }

    @Test
    fun downloadFinishingAfterTheActivityIsGoneWaitsForTheNextStart() {
        val first = startWithStore()
        store.userAcceptsUpdate()
        store.downloadStarts()
        first.controller.pause().stop().destroy()

        store.downloadCompletes()
        idle()
        assertEquals(emptyList<String>(), first.snackbarTexts())

        // The factory still returns the same lazily built store, so this new activity sees the
        // download that completed while no activity was alive.
        val next = WebAppSide.start()
        assertEquals(listOf(context.getString(R.string.UPDATE_DOWNLOADED)), next.snackbarTexts())
    }

    /** The library's fake, counting the review flows launched. */
    private class ReviewStore(context: Context) : FakeReviewManager(context) {
        var launched = 0
        override fun launchReviewFlow(activity: Activity, info: ReviewInfo) =
            super.launchReviewFlow(activity, info).also { launched++ }
    }

    @Test
    fun reviewIsAskedForAtMostEvery14Days() {
        val store = ReviewStore(context)
        ReviewPrompt.managerFactory = { store }
        val app = WebAppSide.start()
        // The first start only starts the clock.
        assertEquals(0, store.launched)
        assertTrue(prefs.getLong("review_last_shown", 0) > daysAgo(1))

        // Fifteen days back is past the 14-day gap, so a resume followed by running the looper
        // should launch one flow and raise review_count to 1.
        prefs.edit().putLong("review_last_shown", daysAgo(15)).commit()
        app.controller.pause().resume()
        idle()
        assertEquals(1, store.launched)
        assertEquals(1, prefs.getInt("review_count", 0))

        // This second resume comes right after the first launch, inside the gap, so the count must
        // stay at 1.
        app.controller.pause().resume()
        idle()
        assertEquals(1, store.launched)
    }

    @Test
    fun reviewAskedForThreeTimesIsNotAskedAgain() {
        val store = ReviewStore(context)
        ReviewPrompt.managerFactory = { store }
        // The gap has passed but review_count is already 3, so the cap alone must keep the flow
        // from launching and leave the count unchanged.
        prefs.edit().putLong("review_last_shown", daysAgo(15)).putInt("review_count", 3).commit()

        WebAppSide.start()

        assertEquals(0, store.launched)
        assertEquals(3, prefs.getInt("review_count", 0))
    }

    @Test
    fun reviewRequestTheStoreCannotAnswerLeavesTheAppRunning() {
        // Robolectric has no Play Store: the real manager's request fails (PLAY_STORE_NOT_FOUND).
        prefs.edit().putLong("review_last_shown", daysAgo(15)).commit()

        val app = WebAppSide.start()

        assertFalse(app.activity.isFinishing)
    }

    /**
     * Puts a known root-manager package on Robolectric's package manager, where the device's own
     * root check can find it.
     */
    private fun installMagisk() =
        shadowOf(context.packageManager).installPackage(PackageInfo().apply { packageName = "com.topjohnwu.magisk" })

    @Test
    fun rootCheckAnswersTheDebugPreferenceOverTheDevicesCheck() {
        installMagisk()
        // Once set, the debug preference wins: the answer is false even though the package is
        // installed.
        prefs.edit().putBoolean("DEBUG_isDeviceRooted", false).commit()
        val app = WebAppSide.start()

        app.sends("isDeviceRooted", promiseId = "root")

        // The answer reaches the page as a quoted string, not a JavaScript boolean.
        assertEquals("window.SPBridge.resolvePromiseById(\"root\", \"false\")", app.lastScript)
    }

    @Test
    fun rootCheckWithoutThePreferenceIsRootBeers() {
        installMagisk()
        val app = WebAppSide.start()

        app.sends("isDeviceRooted", promiseId = "root")

        assertEquals("window.SPBridge.resolvePromiseById(\"root\", \"true\")", app.lastScript)
    }

    @Test
    fun oldWebViewShowsTheRedNotSupportedSnackbar() {
        val app = WebAppSide.start()
        // The first script evaluated at startup is this feature probe, and its callback decides
        // whether the WebView is new enough.
        assertEquals("typeof Object.fromEntries === \"function\"", app.lastScript)

        // Answering the probe with the text false plays a WebView that lacks Object.fromEntries.
        shadowOf(app.webView).lastEvaluatedJavascriptCallback.onReceiveValue("false")
        idle()

        assertEquals(listOf(context.getString(R.string.ERRORS_WEBVIEW_NOT_SUPPORTED)), app.snackbarTexts())
        val text = app.activity.window.decorView.findViewById<View>(R.id.snackbar_text)
        // Walks up the parents from the text view until it reaches the snackbar's own layout.
        val snackbar = generateSequence(text) { it.parent as? View }.first { it is Snackbar.SnackbarLayout }
        // The snackbar's layout keeps the tint it applies to its background to itself.
        val tint = ReflectionHelpers.getField<ColorStateList>(snackbar, "backgroundTint")
        assertEquals(ContextCompat.getColor(context, R.color.sp_persian_red_color), tint.defaultColor)
        assertTrue(ShadowLog.getLogsForTag("ErrorReporter").any { it.msg == "WEBVIEW_VERSION_NOT_SUPPORTED" })
    }
}
