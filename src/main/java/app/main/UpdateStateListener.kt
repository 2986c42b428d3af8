package app.main

import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability

/**
 * Reacts to the current update info: shows the restart prompt once a flexible
 * update has been downloaded, and resumes an immediate update still in progress.
 */
class UpdateStateListener(val controller: AppUpdateController) :
    OnSuccessListener<AppUpdateInfo> {

    override fun onSuccess(info: AppUpdateInfo) {
        when (controller.updateState) {

            AppUpdateType.FLEXIBLE -> {
                if (info.installStatus() == InstallStatus.DOWNLOADED) {
                    controller.showRestartSnackbar()
                }
            }

            else -> {}

        }

        // Only in IMMEDIATE mode with an update in progress is the immediate flow started again, using
        // the controller's activity and delay.
        if (controller.updateState == AppUpdateType.IMMEDIATE && info.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {

            controller.appUpdateManager.startUpdateFlowForResult(
                info,
                AppUpdateType.IMMEDIATE,
                controller.activity,
                controller.delayMillis
            )

            controller.updateState = AppUpdateType.IMMEDIATE

        }

    }
}
