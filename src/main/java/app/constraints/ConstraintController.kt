/*
 * Pairs a tracker of T with rules for which work it applies to and which readings violate that
 * work's constraint.
 */
package app.constraints

import model.WorkSpec
import trackers.ConstraintTracker

internal abstract class ConstraintController<T>(val tracker: ConstraintTracker<T>) {
    abstract val constraintId: Int

    abstract fun isConstrained(workSpec: WorkSpec): Boolean

    abstract fun isViolated(value: T): Boolean
}
