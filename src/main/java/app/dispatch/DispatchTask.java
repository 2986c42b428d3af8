/*
 * Runs one of three actions chosen by taskType on an untyped target. Type 0 submits a
 * CompletionCallback to a TaskContext's event sink, and type 1 delivers a StatusMessage with code
 * 4 to a ClientHolder's connection. Any other type drops one reference on a RefCountedState. When
 * that count reaches zero, the state, which must also be a ResourceHolder, disposes its remote
 * handle and releasable under the holder's lock, then clears its in-use flag.
 */
package app.dispatch;

import android.os.RemoteException;

import app.callbacks.CompletionCallback;
import app.client.ClientBase.Callback;
import app.client.ClientHolder;
import app.release.Releasable;
import app.resources.RemoteHandle;
import app.resources.ResourceHolder;
import app.status.StatusMessage;
import app.tasks2.RefCountedState;

public final class DispatchTask implements Runnable {
  public final int taskType;
  /**
   * The runtime class must match taskType: a TaskContext for 0, a ClientHolder for 1, otherwise a
   * RefCountedState. A mismatch fails with ClassCastException.
   */
  public final Object target;

  @Override
  public final void run() {
    switch (this.taskType) {
      case 0:
        TaskContext taskContext = (TaskContext) this.target;
        taskContext.sink.submit(new CompletionCallback(taskContext));
        return;
      case 1:
        ClientHolder clientHolder = (ClientHolder) this.target;
        ((Callback) clientHolder.connection).deliver(new StatusMessage(4));
        return;
      default:
        RefCountedState refCountedState = (RefCountedState) this.target;
        int remaining = refCountedState.refCount.decrementAndGet();
        n4.n_2.h(remaining >= 0);
        if (remaining == 0) {
          ResourceHolder resourceHolder = (ResourceHolder) refCountedState;
          synchronized (resourceHolder) {
            RemoteHandle remoteHandle = resourceHolder.remoteHandle;
            if (remoteHandle != null) {
              // A RemoteException from dispose is swallowed, so the handle is still nulled and the
              // releasable is still released.
              try {
                remoteHandle.dispose();
              } catch (RemoteException unused) {
              }
              resourceHolder.remoteHandle = null;
            }
            Releasable releasable = resourceHolder.releasable;
            if (releasable != null) {
              releasable.release();
              resourceHolder.releasable = null;
            }
            ResourceHolder.released = true;
          }
          refCountedState.inUse.set(false);
        }
        return;
    }
  }

  public DispatchTask(Object target, int taskType) {
    this.taskType = taskType;
    this.target = target;
  }
}
