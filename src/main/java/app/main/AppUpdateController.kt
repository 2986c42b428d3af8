package app.main

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import androidx.preference.PreferenceManager
import com.elrilio.android.R
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.snackbar.SnackbarContentLayout
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import java.util.concurrent.TimeUnit

/**
 * Handles the logic of checking for app updates, showing prompts
 * to users, and keeping track of the install state.
 *
 * @property activity The [Activity] to manage.
 */
class AppUpdateController(
    var activity: Activity,
    val appInfo: AppInfoProvider,
) : InstallStateUpdatedListener {

    var appUpdateManager: AppUpdateManager = managerFactory(activity)
    val delayMillis = 500
    val intervalMillis = TimeUnit.DAYS.toMillis(7)
    val lastShownKey = "update_last_shown"
    var updateState = AppUpdateType.FLEXIBLE

    init {
        appUpdateManager.appUpdateInfo.addOnSuccessListener {
            if (it.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                val now = System.currentTimeMillis()
                val last = PreferenceManager
                    .getDefaultSharedPreferences(activity.applicationContext)
                    .getLong(lastShownKey, 0)
                // The prompt appears at most once per 7 days. For example, if it was shown on day
                // 0, it can show again only after day 7 has fully passed.
                if (last + intervalMillis < now || last == 0L) {
                    // The time is saved before the flow starts, so a cancelled or failed flow
                    // still waits the full interval.
                    PreferenceManager
                        .getDefaultSharedPreferences(activity.applicationContext)
                        .edit()
                        .putLong(lastShownKey, System.currentTimeMillis())
                        .apply()
                    appUpdateManager.startUpdateFlowForResult(
                        it,
                        AppUpdateType.FLEXIBLE,
                        this.activity,
                        delayMillis,
                    )
                    updateState = AppUpdateType.FLEXIBLE
                }
            }
        }
        // Install state changes arrive in onStateUpdate from here on.
        appUpdateManager.registerListener(this)
    }

    override fun onStateUpdate(installState: InstallState) {

        // Only DOWNLOADED triggers the restart prompt. All other states are ignored.
        if (installState.installStatus() == InstallStatus.DOWNLOADED) {
            showRestartSnackbar()
        }
    }

    fun showRestartSnackbar() {
        // The activity layout must contain R.id.parentView for the snackbar to attach to.
        val parentView = activity.findViewById<View>(R.id.parentView)!!
        // LENGTH_INDEFINITE keeps the prompt visible until the user acts or it is dismissed.
        val snackbar = Snackbar
            .make(
                parentView,
                parentView.resources.getText(R.string.UPDATE_DOWNLOADED),
                Snackbar.LENGTH_INDEFINITE
            )
        val restart = parentView.resources.getText(R.string.RESTART)
        val clickListener = View.OnClickListener {
            appUpdateManager.completeUpdate()
        }
        snackbar.setAction(restart, clickListener)
        // This relies on the first child of the snackbar view being its content layout, so that
        // the action text can be recoloured.
        val contentLayout = (snackbar.view as ViewGroup).getChildAt(0) as SnackbarContentLayout
        contentLayout.actionView.setTextColor(Color.WHITE)
        snackbar.show()
    }

    companion object {
        /**
         * Makes the manager a new controller talks to: the Play Store's. Where no store answers
         * (Robolectric), put the library's own FakeAppUpdateManager here before the activity starts.
         */
        var managerFactory: (Context) -> AppUpdateManager = AppUpdateManagerFactory::create
    }
}
