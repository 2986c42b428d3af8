/*
 * Pairs an animation on a bar with a fade-in of its SnackbarContentLayout. At start, view p, and
 * view q when visible, go from alpha 0 to 1 over a ms after a delay of c - a ms. At end, f() is
 * called on the bar.
 */
package snackbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.ViewPropertyAnimator;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.SnackbarContentLayout;

public final class SnackbarFadeInListener extends AnimatorListenerAdapter {
    public final BaseTransientBottomBar bar;

    public SnackbarFadeInListener(BaseTransientBottomBar baseTransientBottomBar) {
        this.bar = baseTransientBottomBar;
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public final void onAnimationEnd(Animator animator) {
        this.bar.f();
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public final void onAnimationStart(Animator animator) {
        BaseTransientBottomBar baseTransientBottomBar = this.bar;
        int totalDuration = baseTransientBottomBar.c;
        int fadeDuration = baseTransientBottomBar.a;
        SnackbarContentLayout layout = (SnackbarContentLayout) baseTransientBottomBar.j;
        // Alpha is forced to 0 first so the fade always starts from fully transparent, whatever
        // state the view was left in.
        layout.p.setAlpha(0.0F);
        ViewPropertyAnimator messageAnimator = layout.p.animate().alpha(1.0F);
        long duration = fadeDuration;
        ViewPropertyAnimator timedAnimator = messageAnimator.setDuration(duration).setInterpolator(layout.r);
        // The fade starts so that it ends together with the whole show animation
        long startDelay = totalDuration - fadeDuration;
        // With c = 250 and a = 180, the fade waits 70 ms and runs 180 ms, finishing 250 ms after
        // the start.
        timedAnimator.setStartDelay(startDelay).start();
        // 0 is View.VISIBLE; an invisible or gone q keeps its alpha and gets no animation.
        if (layout.q.getVisibility() == 0) {
            layout.q.setAlpha(0.0F);
            layout.q.animate().alpha(1.0F).setDuration(duration).setInterpolator(layout.r).setStartDelay(startDelay).start();
        }
    }
}
