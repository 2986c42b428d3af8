/*
 * Immutable bundle of an executor, a scheduler, a result listener and an event sink. DispatchTask
 * type 0 reads its sink to submit completion callbacks.
 */
package app.dispatch;

import app.events.EventSink;
import app.scheduling.Scheduler;

import java.util.concurrent.Executor;

public final class TaskContext {
  public final Executor executor;
  public final Scheduler client;
  public final ResultListener listener;
  public final EventSink sink;

  public TaskContext(Executor executor, Scheduler client, ResultListener listener, EventSink sink) {
    this.executor = executor;
    this.client = client;
    this.listener = listener;
    this.sink = sink;
  }
}
