package app.main

import android.app.Activity
import android.content.Context
import androidx.preference.PreferenceManager
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import io.sentry.Sentry
import java.util.concurrent.TimeUnit

/**
 * Asks the user for an in-app review; see [maybeRequestReview].
 */
object ReviewPrompt {

    /**
     * Minimum gap between review requests.
     */
    val reviewIntervalMillis = TimeUnit.DAYS.toMillis(14)
    private val flowDelay = TimeUnit.MINUTES.toMillis(2)

    /**
     * Makes the review manager: the Play Store's. Where no store answers (Robolectric), put the
     * library's own FakeReviewManager here.
     */
    var managerFactory: (Context) -> ReviewManager = ReviewManagerFactory::create

    fun saveReviewShownTime(ctx: Context) {
        PreferenceManager.getDefaultSharedPreferences(ctx)
            .edit()
            .putLong("review_last_shown", System.currentTimeMillis())
            .apply()
    }

    /**
     * Requests a review when [reviewIntervalMillis] has passed since the last one
     * and fewer than three reviews were counted.
     */
    fun maybeRequestReview(activity: Activity) {
        // For example, after a request saved on day 0, the next one can come only after day 14,
        // and only while review_count is below 3.
        val now = System.currentTimeMillis()
        val last =
            PreferenceManager.getDefaultSharedPreferences(activity.applicationContext).getLong("review_last_shown", 0)
        val count = PreferenceManager.getDefaultSharedPreferences(activity.applicationContext).getInt("review_count", 0)
        if (last == 0L) {
            // Never shown before: record the current time so the first
            // request comes one interval later.
            saveReviewShownTime(activity.applicationContext)
        } else if (last + reviewIntervalMillis < now && count < 3) {
            // The time and the count are saved before requesting, so a failed request still waits
            // the full interval and counts as one of the three.
            saveReviewShownTime(activity.applicationContext)
            PreferenceManager.getDefaultSharedPreferences(activity.applicationContext)
                .edit()
                .putInt("review_count", count + 1)
                .apply()
            try {
                // Falls back to the activity when applicationContext is null.
                val ctx = activity.applicationContext ?: activity
                val manager = managerFactory(ctx)
                val request = manager.requestReviewFlow()
                request.addOnCompleteListener { task ->
                    // A request the store could not answer (no Play Store) has no result to launch.
                    if (task.isSuccessful) {
                        manager.launchReviewFlow(activity, task.result)
                    }
                }
            } catch (e: Exception) {
                // Exceptions are reported only when Sentry is enabled. Otherwise they are dropped.
                if (Sentry.isEnabled()) {
                    Sentry.captureException(e)
                }
            }
        }
    }

}
