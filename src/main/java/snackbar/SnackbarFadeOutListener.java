/*
 * Counterpart of the fade-in listener: when the animation it is attached to starts, view p, and
 * view q when visible, fade from alpha 1 to 0 over b ms with no delay. At end, e() is called on
 * the bar.
 */
package snackbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.ViewPropertyAnimator;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.SnackbarContentLayout;

public final class SnackbarFadeOutListener extends AnimatorListenerAdapter {
    public final BaseTransientBottomBar bar;
    public final int duration;

    public SnackbarFadeOutListener(BaseTransientBottomBar baseTransientBottomBar, int i) {
        this.bar = baseTransientBottomBar;
        this.duration = i;
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public final void onAnimationEnd(Animator animator) {
        this.bar.e();
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public final void onAnimationStart(Animator animator) {
        BaseTransientBottomBar baseTransientBottomBar = this.bar;
        int fadeDuration = baseTransientBottomBar.b;
        SnackbarContentLayout layout = (SnackbarContentLayout) baseTransientBottomBar.j;
        // Alpha is reset to 1 first so the fade always runs the full range, even if the view was
        // still partly transparent.
        layout.p.setAlpha(1.0F);
        ViewPropertyAnimator messageAnimator = layout.p.animate().alpha(0.0F);
        long fadeMillis = fadeDuration;
        ViewPropertyAnimator timedAnimator = messageAnimator.setDuration(fadeMillis).setInterpolator(layout.r);
        // Zero delay makes both fades begin with the bar's own animation, unlike the fade-in,
        // which waits c - a ms.
        long startDelay = 0;
        timedAnimator.setStartDelay(startDelay).start();
        // Only a VISIBLE q is faded; otherwise it is left as is.
        if (layout.q.getVisibility() == 0) {
            layout.q.setAlpha(1.0F);
            layout.q.animate().alpha(0.0F).setDuration(fadeMillis).setInterpolator(layout.r).setStartDelay(startDelay).start();
        }
    }
}
