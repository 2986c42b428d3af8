/*
 * One class serves three callback interfaces and reads its three stored objects differently for
 * each. Through a(), it detaches an a_2 object from the preview: it clears the view's u reference
 * if that still holds the object, cancels the object's pending future and removes its observer
 * entry from the camera state queue. Through accept and configure, it only forwards the stored
 * objects and the argument to static helpers of the Sentry Android integration.
 */
package app.camera.preview;

import android.content.Context;

import androidx.camera.view.PreviewView;
import androidx.camera.view.PreviewView$a;

import cameraimpl.CameraUnit;
import cameraimpl.EventQueue;

import executors.ResultLookup;

import io.sentry.ILogger;
import io.sentry.ITransaction;
import io.sentry.Scope;
import io.sentry.Sentry;
import io.sentry.SentryOptions;
import io.sentry.android.core.ActivityLifecycleIntegration;
import io.sentry.android.core.SentryAndroid;
import io.sentry.android.core.SentryAndroidOptions;

import java.util.concurrent.Future;

import tasks.IndexedTask;

// Shared callback holder: the interface being invoked decides how the three stored values are read.
public final class PreviewCleanupTask implements androidx.camera.view.c_2.a_2, Scope.IWithTransaction, Sentry.OptionsConfiguration {
    /**
     * This is a PreviewView$a for a(), an ActivityLifecycleIntegration for accept and a Context
     * for configure.
     */
    public final Object previewState;
    public final Object camera;
    public final Object cameraInfo;

    public final void a() {
        PreviewView$a previewStream = (PreviewView$a) previewState;
        androidx.camera.view.a_2 camera = (androidx.camera.view.a_2) this.camera;
        CameraUnit cameraInfo = (CameraUnit) this.cameraInfo;
        // compareAndSet clears u only if it still points at this object, so a newer one installed
        // meanwhile is neither cleared nor passed IDLE.
        if (previewStream.this$0.u.compareAndSet(camera, null)) {
            camera.a(PreviewView.g.IDLE);
        }
        Future pendingFuture = camera.e;
        if (pendingFuture != null) {
            // Passing false lets an already running task finish instead of interrupting it.
            pendingFuture.cancel(false);
            camera.e = null;
        }
        EventQueue eventQueue = (EventQueue) cameraInfo.getStateObservable();
        // Holding the observers lock makes the removal and the deactivation one step with respect
        // to other code that locks the same map.
        synchronized (eventQueue.observers) {
            EventQueue.Event event = (EventQueue.Event) eventQueue.observers.remove(camera);
            if (event != null) {
                event.active.set(false);
                ResultLookup.scheduledExecutor()
                        .execute(new IndexedTask(eventQueue, event, 9));
            }
        }
    }

    public PreviewCleanupTask(Object previewState, Object camera, Object cameraInfo) {
        this.previewState = previewState;
        this.camera = camera;
        this.cameraInfo = cameraInfo;
    }

    @Override
    public final void accept(ITransaction iTransaction) {
        ActivityLifecycleIntegration.d((ActivityLifecycleIntegration) previewState, (Scope) camera, (ITransaction) cameraInfo, iTransaction);
    }

    @Override
    public final void configure(SentryOptions sentryOptions) {
        SentryAndroid.b((Context) previewState, (ILogger) camera, (Sentry.OptionsConfiguration) cameraInfo, (SentryAndroidOptions) sentryOptions);
    }
}
