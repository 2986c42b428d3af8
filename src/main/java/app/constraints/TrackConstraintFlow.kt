package app.constraints

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import state.ConstraintListener
import state.ConstraintState

/**
 * Listens to the controller's tracker until the producer is closed and sends
 * the resulting constraint state on every change.
 */
internal suspend fun <T> ConstraintController<T>.track(scope: ProducerScope<ConstraintState>) {
    val controller = this

    val listener = object : ConstraintListener<T> {
        override fun onConstraintChanged(value: T) {
            val state = if (controller.isViolated(value)) {
                ConstraintState.Constrained(controller.constraintId)
            } else {
                ConstraintState.NotConstrained
            }

            // trySend never suspends inside the callback; if the channel is full or closed, the
            // state is dropped, not retried.
            scope.channel.trySend(state)
        }
    }

    tracker.addListener(listener)

    // Suspends until the producer closes; only then is the listener removed.
    scope.awaitClose {
        tracker.removeListener(listener)
    }
}
