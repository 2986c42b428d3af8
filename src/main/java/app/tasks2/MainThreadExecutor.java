/*
 * Single-instance executor that posts each runnable to the handler held by MainLooperHolder.get().
 */
package app.tasks2;

import java.util.concurrent.Executor;

public enum MainThreadExecutor implements Executor {
    INSTANCE;

    @Override // java.util.concurrent.Executor
    public final void execute(Runnable runnable) {
        MainLooperHolder.get().handler.post(runnable);
    }
}
