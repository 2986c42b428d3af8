/*
 * Routes view layout changes by kind. Kind 0 casts the target to PreviewView and calls its b and
 * then a, but only when the view's size changed. Every other kind hands all arguments unchanged to
 * CarouselLayoutManager.O0.
 */
package app.camera.preview;

import android.view.View;

import androidx.camera.view.PreviewView;

import com.google.android.material.carousel.CarouselLayoutManager;

public final class LayoutChangeListener implements View.OnLayoutChangeListener {

    // Selects which kind of target this listener forwards layout changes to.
    public final int kind;
    public final Object target;

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        switch (kind) {
            case 0: {
                PreviewView _this = (PreviewView) target;
                // Only size counts, not position: moving from left 0, right 100 to left 50, right
                // 150 keeps the width at 100, so with an equal height nothing is called.
                boolean newSizeDiffers = ((right - left) != (oldRight - oldLeft)) || (bottom - top) != (oldBottom - oldTop);
                if (newSizeDiffers) {
                    _this.b();
                    _this.a();
                }
            }
            break;
            default: {
                CarouselLayoutManager.O0((CarouselLayoutManager) target, view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
            }
            break;
        }
    }

    /**
     * Arguments come target first, then kind. A target of the wrong type for its kind fails with
     * ClassCastException at the first layout change.
     */
    public LayoutChangeListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}
