/*
 * Bundles unrelated one-shot actions behind a single Runnable: the constructor stores an int kind
 * and an untyped payload, and run switches on kind, casts payload to the type that branch expects
 * and performs one action on it. Nothing checks the pairing before run, so a payload of the wrong
 * type surfaces there as ClassCastException. Kind 7 is the one branch that hands work onward,
 * passing its Context to a TaskRunner on a fresh pool thread.
 */
package app.tasks;

import android.content.Context;
import android.os.RemoteException;
import android.view.Surface;

import androidx.appcompat.widget.a1_2;

import camera.SessionController;

import camera.compat.CameraAvailabilityCompat;
import camera.compat.CameraManagerCompat;

import dropdown.DropdownController;

import events.Listener;

import frames.FrameCallback;
import frames.FrameProcessor;

import io.sentry.android.core.AppLifecycleIntegration;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import recording.Recorder;

import runtime.Intrinsics;

import sync.DatabaseSession;
import sync.InstanceIdComponent;
import sync.Service;
import sync.Tracker;

/** Runnable that performs one of several small actions, chosen by the kind given at construction. */
public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object payload;

    /**
     * kind selects the branch in run, and payload must match that branch's cast. Payload comes first,
     * kind second.
     */
    public DispatchRunnable(Object payload, int kind) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                {
                    // Runs the pending task at most once: task is cleared only after run returns,
                    // so a later run of this object finds null and does nothing, while an
                    // exception from the task leaves it set.
                    HostActivity.PendingRunnable pending = (HostActivity.PendingRunnable) this.payload;
                    Runnable runnable = pending.task;
                    if (runnable != null) {
                        runnable.run();
                        pending.task = null;
                    }
                    return;
                }
            case 1:
                ((FrameCallback) this.payload).invoke();
                return;
            case 2:
                {
                    SessionController.Listener dispatchListener = (SessionController.Listener) this.payload;
                    dispatchListener.dispatch();
                    return;
                }
            case 3:
                // Forwards the access-priorities change to the delegate callback held by the
                // wrapper.
                CameraAvailabilityCompat.notifyAccessPrioritiesChanged(((CameraManagerCompat.AvailabilityCallbackWrapper) this.payload).delegate);
                return;
            case 4:
                ((Surface) this.payload).release();
                return;
            case 5:
                {
                    Recorder recorder = (Recorder) this.payload;
                    // callback is cleared before release, so release runs with no callback
                    // attached.
                    recorder.callback = null;
                    recorder.release();
                    return;
                }
            case 6:
                {
                    FrameProcessor frameProcessor = (FrameProcessor) this.payload;
                    // Static read that makes sure the listener class is initialized.
                    int flags = Listener.FLAGS;
                    frameProcessor.clear();
                    frameProcessor.release();
                    return;
                }
            case 7:
                {
                    // No core threads, at most one worker, an unbounded queue and 0 ms keep-alive:
                    // the worker ends as soon as its queue is empty.
                    ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue());
                    // TaskRunner opcode 10 needs a Context payload, so this branch's payload must
                    // be one too.
                    threadPoolExecutor.execute(new TaskRunner((Context) this.payload, 10));
                    return;
                }
            case 8:
                a1_2.a(this.payload);
                Intrinsics.checkNotNullParameter(null, "this$0");
                throw null;
            case 9:
                {
                    // A null service leaves the client untouched. Otherwise the token from
                    // register is stored before the observer is checked, so a missing observer
                    // reaches throwUninitializedPropertyAccessException with the token already set
                    // and nothing added to the tracker. A RemoteException inside the try is
                    // swallowed and the run just returns, leaving the client as far as the calls
                    // got.
                    InstanceIdComponent client = (InstanceIdComponent) this.payload;
                    Intrinsics.checkNotNullParameter(client, "this$0");
                    try {
                        Service service = client.service;
                        if (service != null) {
                            client.token = service.register(client.listener, client.id);
                            Tracker tracker = client.tracker;
                            Tracker.Observer observer = client.observer;
                            if (observer != null) {
                                tracker.addObserver(observer);
                                return;
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("observer");
                                throw null;
                            }
                        }
                        return;
                    } catch (RemoteException unused) {
                        return;
                    }
                }
            case 10:
                {
                    DatabaseSession session = (DatabaseSession) this.payload;
                    Intrinsics.checkNotNullParameter(session, "this$0");
                    // The session's task runs synchronously on whatever thread runs this object.
                    session.task.run();
                    return;
                }
            case 11:
                androidx.work.impl.background.systemalarm.c_2.c((androidx.work.impl.background.systemalarm.c_2) this.payload);
                return;
            case 12:
                {
                    DropdownController dropdownController = (DropdownController) this.payload;
                    // The showing state is read once: updateState gets it while the showing field
                    // still holds the previous value, then the field is updated to match.
                    boolean isPopupShowing = dropdownController.popup.isPopupShowing();
                    dropdownController.updateState(isPopupShowing);
                    dropdownController.showing = isPopupShowing;
                    return;
                }
            case 13:
                ((com.google.android.material.timepicker.c_2) this.payload).s();
                return;
            default:
                // Every kind outside 0 to 13, negatives included, ends here, so its payload must
                // be an AppLifecycleIntegration.
                AppLifecycleIntegration.a((AppLifecycleIntegration) this.payload);
                return;
        }
    }
}
