/*
 * Runnable form of the call the dismiss listeners make: run() calls e() on the stored bar, so it
 * can be posted or scheduled.
 */
package snackbar;

import com.google.android.material.snackbar.BaseTransientBottomBar;

public final class SnackbarHideRunnable implements Runnable {
    public final BaseTransientBottomBar bar;

    public SnackbarHideRunnable(BaseTransientBottomBar baseTransientBottomBar) {
        this.bar = baseTransientBottomBar;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.bar.e();
    }
}
