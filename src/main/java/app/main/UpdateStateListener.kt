package app.main

import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.install.model.AppUpdateType

/**
 * Reacts to the current update info: shows the restart prompt once a flexible
 * update has been downloaded, and resumes an immediate update still in progress.
 */
class UpdateStateListener(val controller: AppUpdateController) :
    OnSuccessListener<AppUpdateInfo> {

    override fun onSuccess(info: AppUpdateInfo) {
        when (controller.updateState) {

            AppUpdateType.FLEXIBLE -> {
                if (info.installStatus() == 11) {
                    controller.showRestartSnackbar()
                }
            }

            else -> {}

        }

        // Only in IMMEDIATE mode with availability 3 is the immediate flow started again, using
        // the controller's activity and delay.
        if (controller.updateState == AppUpdateType.IMMEDIATE && info.updateAvailability() == 3) {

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
