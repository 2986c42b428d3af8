/*
 * Animator listener for a BaseTransientBottomBar: when the animation it is registered on ends, it
 * calls e() on that bar. Cancelling an animator also reports an end, so e() runs then as well.
 */
package snackbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.snackbar.BaseTransientBottomBar;

public final class SnackbarDismissListener extends AnimatorListenerAdapter {
    public final BaseTransientBottomBar bar;
    public final int duration;

    public SnackbarDismissListener(BaseTransientBottomBar baseTransientBottomBar, int i) {
        this.bar = baseTransientBottomBar;
        this.duration = i;
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public final void onAnimationEnd(Animator animator) {
        this.bar.e();
    }
}
