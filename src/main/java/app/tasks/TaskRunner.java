/*
 * Runs one of many small actions selected by opcode, casting the untyped payload to the type its
 * branch expects. Most branches forward a single call. Opcode 11 unregisters a table observer and
 * syncs the tracker when a table loses its last observer. Opcode 14 takes a constraint-tracking
 * worker from reading its delegate class name to starting that delegate, and hangs a MultiTask
 * kind 12 and a PairedTask on its futures as listeners, so the remaining steps run when those
 * futures complete.
 */
package app.tasks;

import android.content.Context;

import androidx.appcompat.widget.f1_2;
import androidx.lifecycle.Lifecycle;
import androidx.work.impl.workers.ConstraintTrackingWorker;

import workmanager.WorkManagerImpl;

import camera.CameraController;
import camera.CameraStateUpdater;
import camera.CaptureCallbacks;
import camera.PairedTask;

import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.android.material.textfield.TextInputLayout;

import config.Config;

import constraints.Trackers;

import controllers.ConstraintTracking;
import controllers.ConstraintsChecker;

import coroutines.Dispatcher;

import dropdown.Presenter;

import events.Holder;
import events.Listener;
import events.ListenerSet;

import executors.DirectExecutor;

import futures.BaseResult;
import futures.SettableResult;

import inline.InlineExecutor;

import java.util.Arrays;
import java.util.Objects;

import coroutines.JobElement;

import listenable.PendingResult;

import logging.Logger;

import model.WorkSpec;
import model.WorkSpecDao;

import runtime.Intrinsics;

import sync.InstanceIdComponent;
import sync.ObserverTask;
import sync.Tracker;

/** Runnable that performs one of several small actions, chosen by the opcode given at construction. */
public final class TaskRunner implements Runnable {
    public final int opcode;
    public final Object payload;

    /**
     * The opcode selects the branch in run, and payload must have the type that branch casts to or run
     * throws ClassCastException. Note the argument order: payload first, opcode second.
     */
    public TaskRunner(Object payload, int opcode) {
        this.opcode = opcode;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.opcode) {
            case 0:
                {
                    HostActivity hostActivity = (HostActivity) this.payload;
                    // Has the activity rebuild its options menu the next time it is shown.
                    hostActivity.invalidateOptionsMenu();
                    return;
                }

            case 1:
                ViewRefresher.refresh((ViewRefresher) this.payload);
                return;

            case 2:
                ((f1_2) this.payload).b(false);
                return;

            case 3:
                {
                    CaptureCallbacks captureCallbacks = (CaptureCallbacks) this.payload;
                    // Re-sends the session's current state to the same callbacks object.
                    captureCallbacks.notifyState(captureCallbacks.session.state);
                    return;
                }

            case 4:
                CameraStateUpdater.update((CameraStateUpdater) this.payload);
                return;

            case 5:
                ((androidx.camera.core.n_2) this.payload).c();
                return;

            case 6:
                {
                    CameraController.ResetCallback resetCallback = (CameraController.ResetCallback) this.payload;
                    // Only an owner in state 2 has its preview reset; any other state makes this
                    // branch a no-op.
                    if (resetCallback.owner.state == 2) {
                        resetCallback.owner.resetPreview(false);
                    }
                    return;
                }

            case 7:
                ((PendingResult) this.payload).cancel(true);
                return;

            case 8:
                {
                    Holder holder = (Holder) this.payload;
                    ListenerSet listenerSet = holder.listeners;
                    // A null listener set notifies nobody; otherwise each listener in items is
                    // notified in turn on this thread.
                    if (listenerSet != null) {
                        for (Listener listener : listenerSet.items) {
                            listener.notifyListener();
                        }
                    }
                    return;
                }

            case 9:
                {
                    androidx.lifecycle.m_2 lifecycleOwner = (androidx.lifecycle.m_2) this.payload;
                    // Static read that makes sure the owner class is initialized.
                    androidx.lifecycle.m_2.b_2 companion = androidx.lifecycle.m_2.x;
                    Intrinsics.checkNotNullParameter(lifecycleOwner, "this$0");
                    // When q is 0, r is set and u gets ON_PAUSE; then, when p is 0 and r is set, u
                    // gets ON_STOP and s is set. With q = 0 and p = 0 both events go out in one
                    // run, pause first; with q = 1 and p = 0, ON_STOP still goes out if r was
                    // already set before this call.
                    int resumed = lifecycleOwner.q;
                    if (resumed == 0) {
                        lifecycleOwner.r = true;
                        lifecycleOwner.u.f(Lifecycle.Event.ON_PAUSE);
                    }
                    int started = lifecycleOwner.p;
                    if ((started == 0) && lifecycleOwner.r) {
                        lifecycleOwner.u.f(Lifecycle.Event.ON_STOP);
                        lifecycleOwner.s = true;
                    }
                    return;
                }

            case 10:
                androidx.profileinstaller.c_2.c((Context) this.payload, InlineExecutor.INSTANCE, androidx.profileinstaller.c_2.a, false);
                return;

            case 11:
                {
                    InstanceIdComponent client = (InstanceIdComponent) this.payload;
                    Intrinsics.checkNotNullParameter(client, "this$0");
                    Tracker tracker = client.tracker;
                    Tracker.Observer observer = client.observer;
                    // An unset observer reaches throwUninitializedPropertyAccessException before
                    // the tracker is touched.
                    if (observer == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("observer");
                        throw null;
                    }
                    Tracker.ObserverWrapper wrapper;
                    // The map lock is released before the counts lock is taken, so this branch
                    // never holds both at once.
                    synchronized (tracker.observerMap) {
                        wrapper = tracker.observerMap.remove(observer);
                    }
                    // An observer not in the map gives no wrapper, so a repeat run changes
                    // nothing.
                    if (wrapper != null) {
                        Tracker.Counts counts = tracker.counts;
                        int[] wrapperTableIds = wrapper.tableIds;
                        int[] tableIds = Arrays.copyOf(wrapperTableIds, wrapperTableIds.length);
                        Objects.requireNonNull(counts);
                        Intrinsics.checkNotNullParameter(tableIds, "tableIds");
                        boolean needSync;
                        synchronized (counts) {
                            needSync = false;
                            // Each table the observer watched loses one observer, and reaching 0
                            // marks the tracker invalidated. E.g. counts {2, 1} with ids [0, 1]
                            // become {1, 0}, so only table 1 asks for a sync.
                            for (int tableId : tableIds) {
                                long[] observers = counts.tableObservers;
                                long remaining = observers[tableId] - 1;
                                observers[tableId] = remaining;
                                if (remaining == 0) {
                                    counts.trackerInvalidated = true;
                                    needSync = true;
                                }
                            }
                        }
                        // sync runs once, after the counts lock is released, however many tables
                        // reached 0.
                        if (needSync) {
                            tracker.sync();
                        }
                    }
                    return;
                }

            case 12:
                {
                    ObserverTask observerTask = (ObserverTask) this.payload;
                    Intrinsics.checkNotNullParameter(observerTask, "this$0");
                    observerTask.task.run();
                    return;
                }

            case 13:
                androidx.work.impl.background.systemalarm.c_2.c((androidx.work.impl.background.systemalarm.c_2) this.payload);
                return;

            case 14:
                {
                    // Starts the delegate worker named in the input data once its constraints are met.
                    ConstraintTrackingWorker constraintTrackingWorker = (ConstraintTrackingWorker) this.payload;
                    Intrinsics.checkNotNullParameter(constraintTrackingWorker, "this$0");
                    // A future already holding a Cancelled result makes the whole branch a no-op.
                    if (!(constraintTrackingWorker.w.value instanceof BaseResult.Cancelled)) {
                        // A missing or non-String class name becomes null and, like an empty one,
                        // fails the future before anything is created.
                        Object classNameValue = constraintTrackingWorker.q.b.a.get("androidx.work.impl.workers.ConstraintTrackingWorker.ARGUMENT_CLASS_NAME");
                        String className = classNameValue instanceof String ? (String) classNameValue : null;
                        Config current = Config.current();
                        Intrinsics.checkNotNullExpressionValue(current, "get()");
                        if (className == null || className.length() == 0) {
                            String tag = Logger.TAG;
                            SettableResult<androidx.work.c_2.a_2> future = constraintTrackingWorker.w;
                            Intrinsics.checkNotNullExpressionValue(future, "future");
                            Logger.fail(future);
                            return;
                        }
                        // The object that q.e.a builds from p, the class name and t is kept in x
                        // and started further down; a null result fails the future.
                        constraintTrackingWorker.x = constraintTrackingWorker.q.e.a(constraintTrackingWorker.p, className, constraintTrackingWorker.t);
                        if (constraintTrackingWorker.x == null) {
                            String tag = Logger.TAG;
                            SettableResult<androidx.work.c_2.a_2> future = constraintTrackingWorker.w;
                            Intrinsics.checkNotNullExpressionValue(future, "future");
                            Logger.fail(future);
                            return;
                        }
                        WorkManagerImpl workManager = WorkManagerImpl.getInstance(constraintTrackingWorker.p);
                        Intrinsics.checkNotNullExpressionValue(workManager, "getInstance(applicationContext)");
                        WorkSpecDao workSpecDao = workManager.database.workSpecDao();
                        String uuid = constraintTrackingWorker.q.a.toString();
                        Intrinsics.checkNotNullExpressionValue(uuid, "id.toString()");
                        // The worker's own WorkSpec is looked up by its id; a missing row fails
                        // the future.
                        WorkSpec workSpec = workSpecDao.getWorkSpec(uuid);
                        if (workSpec == null) {
                            SettableResult<androidx.work.c_2.a_2> future = constraintTrackingWorker.w;
                            Intrinsics.checkNotNullExpressionValue(future, "future");
                            Logger.fail(future);
                            return;
                        }
                        Trackers trackers = workManager.trackers;
                        Intrinsics.checkNotNullExpressionValue(trackers, "workManagerImpl.trackers");
                        ConstraintsChecker constraintsChecker = new ConstraintsChecker(trackers);
                        Dispatcher dispatcher = workManager.workTaskExecutor.taskCoroutineDispatcher();
                        Intrinsics.checkNotNullExpressionValue(dispatcher, "workManagerImpl.workTask\u2026r.taskCoroutineDispatcher");
                        // The job returned by listen is cancelled by MultiTask kind 12 when the
                        // future w runs its listeners, so tracking stops once the work settles.
                        JobElement job = ConstraintTracking.listen(constraintsChecker, workSpec, dispatcher, constraintTrackingWorker);
                        constraintTrackingWorker.w.addListener(new MultiTask(job, 12), new DirectExecutor());
                        // Unmet constraints take the cancel path, not the fail path, and the
                        // delegate is never started.
                        if (!constraintsChecker.areAllConstraintsMet(workSpec)) {
                            String tag = Logger.TAG;
                            SettableResult<androidx.work.c_2.a_2> future = constraintTrackingWorker.w;
                            Intrinsics.checkNotNullExpressionValue(future, "future");
                            Logger.cancel(future);
                            return;
                        }
                        String tag = Logger.TAG;
                        try {
                            androidx.work.c_2 delegate = constraintTrackingWorker.x;
                            Intrinsics.checkNotNull(delegate);
                            // Starting the delegate returns a future that gets a PairedTask
                            // listener on executor q.c, which runs once that future completes;
                            // this branch returns without waiting.
                            PendingResult<androidx.work.c_2.a_2> startWorkFuture = delegate.c();
                            Intrinsics.checkNotNullExpressionValue(startWorkFuture, "delegate!!.startWork()");
                            startWorkFuture.addListener(new PairedTask(constraintTrackingWorker, startWorkFuture, 13), constraintTrackingWorker.q.c);
                            return;
                        } catch (Throwable throwable) {
                            String failureTag = Logger.TAG;
                            synchronized (constraintTrackingWorker.u) {
                                if (constraintTrackingWorker.v) {
                                    SettableResult<androidx.work.c_2.a_2> future = constraintTrackingWorker.w;
                                    Intrinsics.checkNotNullExpressionValue(future, "future");
                                    Logger.cancel(future);
                                } else {
                                    SettableResult<androidx.work.c_2.a_2> future = constraintTrackingWorker.w;
                                    Intrinsics.checkNotNullExpressionValue(future, "future");
                                    Logger.fail(future);
                                }
                            }
                            return;
                        }
                    } else {
                        return;
                    }
                }

            case 15:
                ((CarouselLayoutManager) this.payload).o1();
                return;

            case 16:
                ((Presenter) this.payload).setShowing(true);
                return;

            default:
                ((TextInputLayout) this.payload).s.requestLayout();
                return;
        }
    }
}
