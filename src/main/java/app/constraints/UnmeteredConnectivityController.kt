/*
 * Applies to work whose requiredNetworkType is 3, or 6 on Android R and later; a state passes only
 * when it is connected and unmetered.
 */
package app.constraints

import android.os.Build
import model.WorkSpec
import state.NetworkState
import trackers.ConstraintTracker

internal class UnmeteredConnectivityController(tracker: ConstraintTracker<NetworkState>) :
    ConstraintController<NetworkState>(tracker) {

    override val constraintId = 7

    override fun isConstrained(workSpec: WorkSpec): Boolean {
        val networkType = workSpec.constraints.requiredNetworkType

        // On an SDK below R a value of 6 returns false, so that work is not gated by this
        // controller.
        return networkType == 3 ||
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && networkType == 6)
    }

    override fun isViolated(value: NetworkState): Boolean {
        return !value.isConnected || value.isMetered
    }
}
