package app.work.internal

import androidx.work.WorkerParameters
import app.tasks.Processor
import app.tasks.StartToken

/**
 * A [Runnable] that asks the [Processor] to start the work of [token].
 */
public class StartWorkRunnable(
    private val processor: Processor,
    private val token: StartToken?,
    private val runtimeExtras: WorkerParameters.RuntimeExtras?
) : Runnable {
    override fun run() {
        // Both token and runtimeExtras may be null and are handed to the Processor as they are.
        processor.startWork(token, runtimeExtras)
    }
}
