/*
 * Gates work that requires charging on the tracker's Boolean reading, and reports constraint id 6
 * whenever the reading is false.
 */
package app.constraints

import model.WorkSpec
import trackers.BatteryChargingTracker

internal class BatteryChargingController(tracker: BatteryChargingTracker) :
    ConstraintController<Boolean>(tracker) {
    override val constraintId = 6

    override fun isConstrained(workSpec: WorkSpec) = workSpec.constraints.requiresCharging

    override fun isViolated(value: Boolean) = value.not()
}
