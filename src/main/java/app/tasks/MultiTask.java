/*
 * Groups unrelated one-shot actions behind one Runnable: the target is stored untyped next to an
 * int kind, and run switches on the kind, casts the target to that branch's type and performs one
 * action. Kind 1 does the most work, copying stored app locales to the system on API 33 and later
 * and recording the copy by enabling a component. The other kinds mostly forward a single call,
 * run a stored task or clear a flag. Kind 12 cancels a job and is the listener TaskRunner opcode
 * 14 attaches to a worker's future.
 */
package app.tasks;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.appcompat.widget.f1_2;

import com.elrilio.android.sdk.PasswordManagerComponentWithPin;

import delegates.AppDelegate;
import delegates.LocaleStorage;

import events.Listener;

import java.lang.ref.WeakReference;
import java.util.Iterator;

import localization.Locales;
import localization.VersionCheck;

import coroutines.JobElement;

import runtime.Intrinsics;

import sync.DatabaseSession;
import sync.ObserverTask;

/** Runnable that performs one of several small actions, chosen by the kind given at construction. */
public final class MultiTask implements Runnable {
    public final int kind;
    public final Object target;

    /**
     * There is no case 0, so kind 0 runs the default branch like any unknown kind. target must match
     * the chosen branch's cast.
     */
    public MultiTask(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 1:
                {
                    // Copies the stored app locales to the system once, then disables the metadata holder service.
                    Context context = (Context) this.target;
                    LocaleStorage.SerialExecutor serialExecutor = AppDelegate.serialExecutor;
                    // Below API 33 nothing is copied or enabled, yet storageSynced is still set at
                    // the end.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        ComponentName componentName = new ComponentName(context, "androidx.appcompat.app.AppLocalesMetadataHolderService");
                        // An enabled component means the copy already happened, so it is skipped.
                        if (context.getPackageManager().getComponentEnabledSetting(componentName) != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                            Locales locales;
                            // The current app locales are read from the locale service of the
                            // first delegate that is still referenced and has a context; cleared
                            // references and context-less delegates are skipped.
                            if (VersionCheck.isAtLeast33()) {
                                Object systemService = null;
                                Iterator<WeakReference<AppDelegate>> iterator = AppDelegate.activeDelegates.iterator();
                                while (iterator.hasNext()) {
                                    AppDelegate delegate = (AppDelegate) ((WeakReference) iterator.next()).get();
                                    if (delegate == null) {
                                        continue;
                                    }
                                    Context delegateContext = delegate.getContext();
                                    if (delegateContext == null) {
                                        continue;
                                    }
                                    systemService = delegateContext.getSystemService(Context.LOCALE_SERVICE);
                                    break;
                                }
                                // With no such delegate the locales count as empty, which lets the
                                // stored value be written below.
                                if (systemService != null) {
                                    locales = Locales.wrap(AppDelegate.Api33Helper.getApplicationLocales(systemService));
                                } else {
                                    locales = Locales.EMPTY;
                                }
                            }
                            else if (AppDelegate.requestedLocales == null) {
                                locales = Locales.EMPTY;
                            }
                            else {
                                locales = AppDelegate.requestedLocales;
                            }
                            // Stored locales are written only when no app locales are set, so an
                            // existing setting is left as is.
                            if (locales.isEmpty()) {
                                final String storedLocales = LocaleStorage.readStoredLocales(context);
                                final Object localeManager = context.getSystemService(Context.LOCALE_SERVICE);
                                // If the locale service is missing nothing is written, but the
                                // component below is still enabled, so the copy is not tried again
                                // on a later run.
                                if (localeManager != null) {
                                    AppDelegate.Api33Helper.setApplicationLocales(localeManager, AppDelegate.Api24Helper.forLanguageTags(storedLocales));
                                }
                            }
                            // DONT_KILL_APP keeps the process running while the component state
                            // changes.
                            context.getPackageManager().setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                        }
                    }
                    // Set on every normal path through kind 1, whatever the SDK level or outcome
                    // of the copy.
                    AppDelegate.storageSynced = true;
                    return;
                }
            case 2:
                ((f1_2) this.target).a();
                return;
            case 3:
                ((androidx.camera.core.n_2) this.target).c();
                return;
            case 4:
                {
                    androidx.camera.core.g owner = (androidx.camera.core.g) this.target;
                    // Both fields change under owner.u; v is nulled before f is called with its
                    // old value, so a repeat run finds nothing to pass on.
                    synchronized (owner.u) {
                        owner.w = null;
                        androidx.camera.core.j_2 pending = owner.v;
                        if (pending != null) {
                            owner.v = null;
                            owner.f(pending);
                        }
                    }
                    return;
                }
            case 5:
                ((androidx.camera.core.h_2.h_3) this.target).b();
                return;
            case 6:
                ((androidx.camera.core.q_2) this.target).e.cancel(true);
                return;
            case 7:
                {
                    androidx.camera.core.s_2 useCase = (androidx.camera.core.s_2) this.target;
                    // Static read that makes sure the class is initialized.
                    androidx.camera.core.s_2.d_2 defaults = androidx.camera.core.s_2.s;
                    useCase.D();
                    return;
                }
            case 8:
                ((Listener) this.target).release();
                return;
            case 9:
                {
                    DatabaseSession session = (DatabaseSession) this.target;
                    Intrinsics.checkNotNullParameter(session, "this$0");
                    session.task.run();
                    return;
                }
            case 10:
                {
                    // The observer task's runnable runs synchronously on the current thread.
                    ObserverTask observerTask = (ObserverTask) this.target;
                    Intrinsics.checkNotNullParameter(observerTask, "this$0");
                    observerTask.task.run();
                    return;
                }
            case 11:
                androidx.work.impl.background.systemalarm.c_2.c((androidx.work.impl.background.systemalarm.c_2) this.target);
                return;
            case 12:
                {
                    // TaskRunner opcode 14 registers this kind as a listener on the worker's
                    // future, so the constraint-tracking job is cancelled, with no cause, when
                    // that future runs its listeners.
                    JobElement job = (JobElement) this.target;
                    Intrinsics.checkNotNullParameter(job, "$job");
                    job.cancel(null);
                    return;
                }
            default:
                {
                    // Kinds outside 1 to 12 land here; the branch's only effect is setting
                    // exitPending to false.
                    PasswordManagerComponentWithPin passwordManagerComponentWithPin = (PasswordManagerComponentWithPin) this.target;
                    // Static read that makes sure the component class is initialized.
                    int flags = PasswordManagerComponentWithPin.STATE_FLAGS;
                    Intrinsics.checkNotNullParameter(passwordManagerComponentWithPin, "this$0");
                    passwordManagerComponentWithPin.exitPending = false;
                    return;
                }
        }
    }
}
