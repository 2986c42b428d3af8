/*
 * Adapts the platform back-invoked callback to a no-argument Callback, so each back event
 * delivered to this object calls callback.invoke once.
 */
package app.tasks;

import android.window.OnBackInvokedCallback;

import functions.Callback;

import kotlin.jvm.internal.Intrinsics;

public final class BackInvokedForwarder implements OnBackInvokedCallback {

    public final Callback callback;

    public BackInvokedForwarder(Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void onBackInvoked() {
        // A null callback fails here with Kotlin's null-parameter exception before invoke is
        // reached.
        Intrinsics.checkNotNullParameter(this.callback, "$onBackInvoked");
        this.callback.invoke();
    }
}
