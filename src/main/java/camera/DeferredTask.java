/*
 * Packs one of several deferred actions into a single Runnable: the constructor stores an owner,
 * two arguments and a kind code, and run() casts them to the types that kind expects and performs
 * the action. Kind 0 registers a callback with its executor, 1 swaps an event on a queue's target,
 * 2 notifies a session's query callback, 3 waits on a future and then retires a finished task and
 * informs observers, and any other kind resolves a pending native promise with a string value.
 */
package camera;

import cameracore.Callback;
import cameracore.EventQueue;
import config.Config;
import database.DatabaseSession;
import futures.PendingFuture;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import model.ResultEntry;
import tasks.Observer;
import tasks.Processor;
import tasks.Task;
import util.ResultLookup;
import webbridge.NativePromise;

public final class DeferredTask implements Runnable {
    /**
     * Chooses the branch in run(); any value outside 0 to 3 reaches the default branch.
     */
    public final int kind;
    public final Object owner;
    public final Object argOne;
    public final Object argTwo;

    /**
     * Arguments are stored without type checks, so a mismatch with kind surfaces as a
     * ClassCastException only when run() executes.
     */
    public DeferredTask(final Object owner, final Object argOne, final Object argTwo, final int kind) {
        this.kind = kind;
        this.owner = owner;
        this.argOne = argOne;
        this.argTwo = argTwo;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                final CaptureCallbacks captureCallbacks = (CaptureCallbacks) this.owner;
                final Executor executor = (Executor) this.argOne;
                final Callback callback = (Callback) this.argTwo;
                final CaptureCallbacks.ListenerRegistry registry = captureCallbacks.sessionListeners;
                // The list and the executor map are both updated, so each registered callback has
                // an executor entry.
                registry.callbacks.add(callback);
                registry.executors.put(callback, executor);
                break;
            case 1:
                final EventQueue eventQueue = (EventQueue) this.owner;
                final EventQueue.Event oldEvent = (EventQueue.Event) this.argOne;
                final EventQueue.Event newEvent = (EventQueue.Event) this.argTwo;
                // A null old event means there is nothing to detach; the new event is attached
                // either way.
                if (oldEvent != null) {
                    eventQueue.target.detach(oldEvent);
                }
                eventQueue.target.attach(newEvent);
                break;
            case 2:
                final DatabaseSession databaseSession = (DatabaseSession) this.owner;
                final String sql = (String) this.argOne;
                final List inputArguments = (List) this.argTwo;
                b1.e_2.i(databaseSession, "this$0");
                b1.e_2.i(sql, "$sql");
                b1.e_2.i(inputArguments, "$inputArguments");
                databaseSession.queryCallback.onQuery();
                break;
            case 3:
                final Processor processor = (Processor) this.owner;
                final Future future = (PendingFuture) this.argOne;
                final Task task = (Task) this.argTwo;
                final int counter = Processor.counter;
                Objects.requireNonNull(processor);
                // Stays true when get() throws InterruptedException or ExecutionException, because
                // those are caught and not rethrown.
                boolean booleanValue = true;
                try {
                    booleanValue = (Boolean) future.get();
                } catch (InterruptedException | ExecutionException ex) {}
                // Removal and notification run under processor.lock, so they do not interleave
                // with other code holding the same lock.
                synchronized (processor.lock) {
                    final ResultEntry entry = ResultLookup.toEntry(task.definition);
                    final String key = entry.key;
                    // Removes the entry only if the key still maps to this same task; if the key
                    // now maps to a different task, that task stays.
                    if (processor.findTask(key) == task) {
                        processor.removeTask(key);
                    }
                    Objects.requireNonNull(Config.instance());
                    // Every observer receives the same entry and completion flag.
                    final Iterator iterator = processor.observers.iterator();
                    while (iterator.hasNext()) {
                        ((Observer) iterator.next()).onExecuted(entry, booleanValue);
                    }
                    break;
                }
            default:
                final NativePromise nativePromise = (NativePromise) this.owner;
                final String promiseId = (String) this.argOne;
                final String value = (String) this.argTwo;
                final int noPromiseId = NativePromise.NO_PROMISE_ID;
                b1.e_2.i(nativePromise, "this$0");
                b1.e_2.i(promiseId, "$promiseId");
                nativePromise.resolvePendingPromise(promiseId, false, value);
                break;
        }
    }
}
