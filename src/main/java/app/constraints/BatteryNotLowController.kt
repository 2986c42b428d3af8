/*
 * Gates work that requires battery-not-low on a Boolean tracker reading, and treats a false
 * reading as a violation reported with id 5.
 */
package app.constraints

import model.WorkSpec
import trackers.ConstraintTracker

internal class BatteryNotLowController(tracker: ConstraintTracker<Boolean>) :
    ConstraintController<Boolean>(tracker) {

    override val constraintId = 5

    override fun isConstrained(workSpec: WorkSpec) = workSpec.constraints.requiresBatteryNotLow

    override fun isViolated(value: Boolean) = value.not()
}
