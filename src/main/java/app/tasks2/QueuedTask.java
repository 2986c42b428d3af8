/*
 * Immutable pairing of a runnable with the executor it must later be submitted to, as queued by
 * SerialExecutor.
 */
package app.tasks2;

import java.util.concurrent.Executor;

public final class QueuedTask {
    public final Executor executor;
    public final Runnable runnable;

    public QueuedTask(Executor executor, Runnable runnable) {
        this.executor = executor;
        this.runnable = runnable;
    }
}
