/*
 * Applies to work whose requiredNetworkType equals 2, and treats a network state as violating
 * unless it is both connected and validated, reporting id 7.
 */
package app.constraints

import model.WorkSpec
import state.NetworkState
import trackers.ConstraintTracker

internal class NetworkConnectedController(tracker: ConstraintTracker<NetworkState>) :
    ConstraintController<NetworkState>(tracker) {

    override val constraintId = 7

    override fun isConstrained(workSpec: WorkSpec): Boolean {
        val networkType = workSpec.constraints.requiredNetworkType

        return networkType == 2
    }

    override fun isViolated(value: NetworkState): Boolean {
        return !value.isConnected || value.isValidated.not()
    }
}
