/*
 * Callback whose invoke calls reportFullyDrawn on the held activity and returns null, as the
 * Callback type needs an Object result.
 */
package app.tasks;

import functions.Callback;

public final class FullyDrawnAction implements Callback {
    public final HostActivity activity;

    public FullyDrawnAction(HostActivity hostActivity) {
        this.activity = hostActivity;
    }

    @Override // functions.Callback
    public final Object invoke() {
        this.activity.reportFullyDrawn();
        return null;
    }
}
