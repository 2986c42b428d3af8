/*
 * Stops a running worker through the Processor. With stopInForeground, it removes the worker for
 * the token's workSpecId under the processor lock and always interrupts it. Otherwise it acts only
 * when the work is absent from the foreground map and the token is among that work's runs. In both
 * cases the interrupt happens after the lock is released.
 */
package app.work.internal

import app.common.Config
import app.tasks.Processor
import app.tasks.StartToken
import app.tasks.WorkerWrapper

/**
 * A [Runnable] that asks the [Processor] to stop the work started with [token].
 */
public class StopWorkRunnable(
    private val processor: Processor,
    private val token: StartToken,
    private val stopInForeground: Boolean,
    private val stopReason: Int
) : Runnable {

    override fun run() {
        if (stopInForeground) {
            val workSpecId = token.id.workSpecId
            val wrapper: WorkerWrapper? = synchronized(processor.lock) {
                processor.cleanUpWorker(workSpecId)
            }
            Processor.interrupt(wrapper, stopReason)
        } else {
            val workSpecId = token.id.workSpecId
            var wrapper: WorkerWrapper? = null
            var shouldInterrupt = false
            synchronized(processor.lock) {
                if (processor.foregroundWorkMap[workSpecId] != null) {
                    // Work running in the foreground is not stopped here
                    Config.get()
                } else {
                    val tokens = processor.workRuns[workSpecId]
                    // A token from a different run of the same workSpecId does not match, so that
                    // token cannot stop the current run.
                    if (tokens != null && tokens.contains(token)) {
                        wrapper = processor.cleanUpWorker(workSpecId)
                        shouldInterrupt = true
                    }
                }
            }
            if (shouldInterrupt) {
                Processor.interrupt(wrapper, stopReason)
            }
        }

        Config
            .get()

        Config.tag("StopWorkRunnable")
        val workSpecId = token.id.workSpecId
    }
}
