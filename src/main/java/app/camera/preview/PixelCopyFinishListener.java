/*
 * A shared PixelCopy completion listener that ignores the result code it receives.
 */
package app.camera.preview;

import android.view.PixelCopy;

public final class PixelCopyFinishListener implements PixelCopy.OnPixelCopyFinishedListener {
    public static final PixelCopyFinishListener INSTANCE = new PixelCopyFinishListener();

    @Override
    public final void onPixelCopyFinished(int copyResult) {}
}
