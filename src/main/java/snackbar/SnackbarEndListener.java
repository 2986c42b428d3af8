/*
 * Animator listener that calls f() on the stored bar when its animation ends, including an end
 * that follows cancel(). It does nothing at animation start, because AnimatorListenerAdapter's
 * defaults are empty.
 */
package snackbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.snackbar.BaseTransientBottomBar;

public final class SnackbarEndListener extends AnimatorListenerAdapter {
    public final BaseTransientBottomBar bar;

    public SnackbarEndListener(BaseTransientBottomBar baseTransientBottomBar) {
        this.bar = baseTransientBottomBar;
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public final void onAnimationEnd(Animator animator) {
        this.bar.f();
    }
}
