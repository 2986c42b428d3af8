/*
 * Runs submitted runnables one at a time, each on the executor given with it. When idle, execute
 * starts a task at once and sets running under lock. When busy, it queues the task with its
 * executor. runNextQueued takes the next task, or clears running once the queue is empty.
 */
package app.tasks2;

import app.dispatch.DelegatingRunnable;

import androidx.annotation.RecentlyNonNull;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicReference;

public final class SerialExecutor {
    public boolean running;
    public final Object lock = new Object();
    public final ArrayDeque queue = new ArrayDeque();
    public final AtomicReference<Thread> runner = new AtomicReference<>();

    public final void execute(@RecentlyNonNull Executor executor, @RecentlyNonNull Runnable runnable) {
        synchronized (this.lock) {
            if (this.running) {
                this.queue.add(new QueuedTask(executor, runnable));
                return;
            }
            this.running = true;
        }
        // Called outside the lock, so a slow or inline executor never blocks other callers of
        // execute.
        runDirectly(executor, runnable);
    }

    public final void runDirectly(Executor executor, Runnable runnable) {
        try {
            executor.execute(new DelegatingRunnable(this, runnable, 2));
        } catch (RejectedExecutionException e) {
            // A rejected task is dropped and the queue advances, so running cannot stay stuck
            // true. With an empty queue, running becomes false and the next execute starts
            // directly. Repeated rejections recurse once per queued task.
            runNextQueued();
        }
    }

    public final void runNextQueued() {
        QueuedTask queuedTask;
        synchronized (this.lock) {
            if (this.queue.isEmpty()) {
                this.running = false;
                return;
            }
            queuedTask = (QueuedTask) this.queue.remove();
        }
        runDirectly(queuedTask.executor, queuedTask.runnable);
    }
}
