/*
 * Extends PointFactory and keeps the androidx.camera.view.b_2 instance passed to its constructor.
 */
package app.camera.preview;

import android.graphics.PointF;

import cameracore.PointFactory;

public final class PreviewController extends PointFactory {
    public final androidx.camera.view.b_2 previewController;

    static {
        new PointF(2.0F, 2.0F);
    }

    public PreviewController(androidx.camera.view.b_2 previewController) {
        this.previewController = previewController;
    }
}
