/*
 * Applies to work whose requiredNetworkType equals 4; a network state passes only when it is
 * connected and not roaming.
 */
package app.constraints

import model.WorkSpec
import state.NetworkState
import trackers.ConstraintTracker
import work.Config

internal class NetworkNotRoamingController(tracker: ConstraintTracker<NetworkState>) :
    ConstraintController<NetworkState>(tracker) {

    companion object {
        private val TAG = Config.tagWithPrefix("NetworkNotRoamingCtrlr")
    }

    override val constraintId = 7

    override fun isConstrained(workSpec: WorkSpec): Boolean {
        val networkType = workSpec.constraints.requiredNetworkType

        return networkType == 4
    }

    /**
     * Example: a connected but roaming state returns true, so the work stays constrained with id
     * 7.
     */
    override fun isViolated(value: NetworkState): Boolean {
        return !value.isConnected || !value.isNotRoaming
    }
}
