/*
 * Wraps a task so it always starts with a fresh, empty deque in ContextHolder's thread-local.
 */
package app.tasks2;

import java.util.ArrayDeque;

public final class ContextResettingRunnable implements Runnable {
    public final Runnable task;

    public ContextResettingRunnable(Runnable runnable) {
        this.task = runnable;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Overwrites any deque left by an earlier task on a reused thread, so that task's context
        // is not seen.
        ContextHolder.threadLocal.set(new ArrayDeque());
        this.task.run();
    }
}
