/*
 * Applies to work whose requiredNetworkType equals 5; a network state passes only when it is both
 * connected and metered.
 */
package app.constraints

import model.WorkSpec
import state.NetworkState
import trackers.ConstraintTracker
import work.Config

internal class NetworkMeteredController(tracker: ConstraintTracker<NetworkState>) :
    ConstraintController<NetworkState>(tracker) {

    companion object {
        private val TAG = Config.tagWithPrefix("NetworkMeteredCtrlr")
    }

    /**
     * Shares id 7 with the other network controllers, so a Constrained state alone does not tell
     * them apart.
     */
    override val constraintId = 7

    override fun isConstrained(workSpec: WorkSpec): Boolean {
        val networkType = workSpec.constraints.requiredNetworkType

        return networkType == 5
    }

    override fun isViolated(value: NetworkState): Boolean {
        return !value.isConnected || !value.isMetered
    }
}
