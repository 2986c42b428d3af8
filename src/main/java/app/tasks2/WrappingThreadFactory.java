/*
 * Thread factory that wraps each runnable in a ContextResettingRunnable before handing it to the
 * delegate, so every created thread starts with an empty context deque.
 */
package app.tasks2;

import java.util.concurrent.ThreadFactory;

public final class WrappingThreadFactory implements ThreadFactory {
    public final ThreadFactory delegate;

    public WrappingThreadFactory(ThreadFactory threadFactory) {
        this.delegate = threadFactory;
    }

    @Override // java.util.concurrent.ThreadFactory
    public final Thread newThread(Runnable runnable) {
        return this.delegate.newThread(new ContextResettingRunnable(runnable));
    }
}
