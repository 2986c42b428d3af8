/*
 * Runs a task through ContextHolder.restore, handing it the deque that the calling thread
 * currently holds in ContextHolder's thread-local.
 */
package app.tasks2;

public final class ContextRestoringRunnable implements Runnable {
    public final Runnable task;

    public ContextRestoringRunnable(Runnable runnable) {
        this.task = runnable;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ContextHolder.restore(ContextHolder.threadLocal.get(), this.task);
    }
}
